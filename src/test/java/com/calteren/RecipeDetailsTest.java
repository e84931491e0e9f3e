package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.entities.Recipe;
import com.calteren.utils.Prefferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RecipeDetailsTest extends AppTestCase {

	static RecipeDetails open(String id) {
		Recipe rec = new Recipe();
		rec.setId(id);
		rec.setTitle("Recipe " + id);
		RecipeDetails d = start(RecipeDetails.class, new Intent().putExtra("rec", rec));
		waitFor(() -> d.findViewById(R.id.pb).getVisibility() == View.GONE && d.btn_recipe.getBackground() != null || d.isFinishing());
		return d;
	}

	static String text(RecipeDetails d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void aRecipeShowsItsTextsTabsAndReviews() {
		RecipeDetails d = open("101");
		assertEquals("Recipe 101", text(d, R.id.title));
		assertEquals("Kitchen Journal, March 2009 Ann Baker", text(d, R.id.subtitle));
		assertEquals("Makes 4 servings", text(d, R.id.nrServes));
		assertEquals("20 min", text(d, R.id.activeTime));
		assertEquals(View.VISIBLE, d.findViewById(R.id.totalTimeContainer).getVisibility());
		String content = texts(d.recipeContent);
		assertTrue(content, content.startsWith("Ingredients|Preparation|Cooks' note|"));
		assertTrue(content, content.endsWith("Photo By: Sam Lens|   |"));
		assertEquals(View.VISIBLE, d.btn_photo.getVisibility());
		assertEquals(View.VISIBLE, d.btn_reviews.getVisibility());

		d.btn_reviews.performClick();
		idle();
		assertEquals("Juicy and simple.|by Pat from Ohio on 2010-02-01|Needed more salt.|by Lee from Maine on 2010-03-11|",
				texts(d.recipeContent));
		d.btn_photo.performClick();
		idle();
		assertNotNull(((ImageView) d.recipeContent.getChildAt(0)).getDrawable());
	}

	@Test
	public void aRecipeWithNoPhotoAndNoReviewsHidesThoseTabs() {
		RecipeDetails d = open("102");
		assertEquals(View.GONE, d.btn_photo.getVisibility());
		assertEquals(View.GONE, d.btn_reviews.getVisibility());
		assertEquals(shadowOf(d.getResources().getDrawable(R.drawable.tab_single_sel)).getCreatedFromResId(),
				shadowOf(d.btn_recipe.getBackground()).getCreatedFromResId());
	}

	@Test
	public void anUnknownRecipeSaysSoAndCloses() {
		Recipe unknown = new Recipe();
		unknown.setId("999");
		ActivityController<RecipeDetails> c = Robolectric.buildActivity(RecipeDetails.class, new Intent().putExtra("rec", unknown)).setup();
		Configuration land = new Configuration(c.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land); // turned before the recipe is in
		RecipeDetails d = c.get();
		waitFor(() -> "Could not download recipe. Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isFinishing());
	}

	@Test
	public void everyTenthViewShowsTheInterstitialAd() {
		AdManager.loadAdConfig(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 9; i++)
			Prefferences.addImpression(RuntimeEnvironment.getApplication());
		RecipeDetails tenth = start(RecipeDetails.class, new Intent().putExtra("rec", new Recipe()));
		ViewGroup all = (ViewGroup) tenth.findViewById(R.id.allContent);
		assertEquals(2, all.getChildCount());
		assertEquals("Advertisment|", texts(all.getChildAt(1)));
		RecipeDetails eleventh = start(RecipeDetails.class, new Intent().putExtra("rec", new Recipe()));
		assertEquals(1, ((ViewGroup) eleventh.findViewById(R.id.allContent)).getChildCount());
	}

	@Test
	public void aRecipeLinkOpensThatRecipeAndOtherLinksTheBrowser() {
		RecipeDetails d = open("101");
		WebView intro = (WebView) d.recipeContent.getChildAt(0);
		assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("views/104\">Garlic Mashed Potatoes</a>"));
		shadowOf(intro).getWebViewClient().shouldOverrideUrlLoading(intro, "http://www.recipes.example/recipes/food/views/104");
		Intent linked = nextStarted(d);
		assertEquals(RecipeDetails.class.getName(), linked.getComponent().getClassName());
		assertEquals("Garlic Mashed Potatoes",
				((com.calteren.entities.RecipeDetails) linked.getSerializableExtra("recd")).getTitle());
		shadowOf(intro).getWebViewClient().shouldOverrideUrlLoading(intro, "http://www.recipes.example/recipes/food/views/999");
		waitFor(() -> "Could not download recipe. Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		shadowOf(intro).getWebViewClient().shouldOverrideUrlLoading(intro, "http://www.foodsite.example/services/useragreement");
		Intent browser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.foodsite.example/services/useragreement", browser.getDataString());
	}

	@Test
	public void theAddButtonSavesToTheShoppingList() {
		RecipeDetails d = open("103");
		d.add.performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 3, 3);
		waitFor(() -> "Saved to Shopping List".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Chocolate Layer Cake", ((com.calteren.entities.RecipeDetails) ((java.util.ArrayList<?>) Prefferences
				.getObject(d, "shopping")).get(0)).getTitle());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void wideScreensGetTheMainIngredientsAndPreparationView() throws Exception {
		RecipeDetails d = open("103");
		waitFor(() -> d.view != null);
		assertEquals(View.GONE, d.findViewById(R.id.verticalContent).getVisibility());
		String wide = texts(d.view);
		assertTrue(wide, wide.contains("Chocolate Layer Cake|Baking Monthly, December 2008 Dee Sweet|"));
		assertTrue(wide, wide.contains("Bake the layers 30 minutes at 350F.|"));
		assertTrue(wide, wide.endsWith("Main|Ingredients|Preparation|"));
		assertEquals("For the cake", texts(d.listView.getAdapter().getView(0, null, d.listView)).replace("|", ""));

		com.calteren.entities.RecipeDetails noSteps = recipe("102");
		noSteps.getPreparationSteps().clear();
		Recipe rec = new Recipe();
		rec.setTitle(noSteps.getTitle());
		RecipeDetails none = start(RecipeDetails.class, new Intent().putExtra("rec", rec).putExtra("recd", noSteps));
		waitFor(() -> none.view != null);
		assertTrue(texts(none.view).endsWith("Main|Ingredients|Preparation|"));
	}
}
