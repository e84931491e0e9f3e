package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.entities.Category;
import com.calteren.entities.Recipe;
import com.calteren.utils.Prefferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestCase {

	static Category category(String description, String id1, String id2) {
		Category c = new Category();
		c.setDescription(description);
		c.setId1(id1);
		c.setId2(id2);
		return c;
	}

	static Browse browse(Intent intent) {
		Browse browse = start(Browse.class, intent);
		waitFor(() -> browse.scrollContainer != null && browse.scrollContainer.getChildCount() > 0 || browse.isFinishing());
		return browse;
	}

	static String counter(Browse b) {
		return ((TextView) b.findViewById(R.id.photoCount)).getText().toString();
	}

	@Test
	public void aCategoryShowsItsCardsWithCounterAndStepsToTheRecipe() {
		Browse b = browse(new Intent().putExtra("category", category("Weeknight Chicken", "85", "205")));
		assertEquals(2, b.scrollContainer.getChildCount());
		assertEquals("Weeknight Chicken", ((TextView) b.findViewById(R.id.title)).getText().toString());
		String card = texts(b.scrollContainer.getChildAt(0));
		assertTrue(card, card.startsWith("Lemon Roast Chicken|Kitchen Journal, March 2009|3 forks|"
				+ "100% would make it again\n(based on 2 user reviews)|"));
		assertEquals("Ginger Chicken Stir Fry|Quick Cooking, May 2010|  |", texts(b.scrollContainer.getChildAt(1)));
		assertEquals("1 of 2", counter(b));

		b.findViewById(R.id.arrow_next).performClick();
		assertEquals("2 of 2", counter(b));
		HorizontalScrollView scroller = (HorizontalScrollView) b.findViewById(R.id.scroller);
		waitFor(() -> scroller.getScrollX() == b.W);
		b.findViewById(R.id.arrow_next).performClick(); // already on the last card
		assertEquals("2 of 2", counter(b));
		b.findViewById(R.id.arrow_prev).performClick();
		assertEquals("1 of 2", counter(b));
		waitFor(() -> scroller.getScrollX() == 0);
		b.findViewById(R.id.arrow_prev).performClick(); // already on the first card
		assertEquals("1 of 2", counter(b));

		ViewGroup card0 = (ViewGroup) b.scrollContainer.getChildAt(0);
		((ViewGroup) card0.getChildAt(2)).getChildAt(0).performClick();
		Intent details = shadowOf(b).getNextStartedActivity();
		assertEquals(RecipeDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("101", ((Recipe) details.getSerializableExtra("rec")).getId());
	}

	@Test
	public void aSponsorRowListsTheSponsorsRecipes() {
		Category sponsor = category("Grill Masters' Picks", null, null);
		sponsor.setAd(true);
		sponsor.setSponsorUrl("sponsor_recipes.xml");
		Browse b = browse(new Intent().putExtra("category", sponsor));
		assertTrue(texts(b.scrollContainer).startsWith("Grilled Salmon with Herbs|"));
		assertTrue(texts(b.scrollContainer).contains("|Classic Beef Burgers|"));
		assertEquals("1 of 2", counter(b));
	}

	@Test
	public void noResultsToastAndClose() {
		Browse b = browse(new Intent().putExtra("url", G.SEARCH_FULL_URL.replace("search=", "search=zzz")));
		waitFor(() -> "There were no recipes to show".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(b.isFinishing());
	}

	@Test
	public void rotatingShowsTheLandscapePager() {
		ActivityController<Browse> c = Robolectric.buildActivity(Browse.class,
				new Intent().putExtra("category", category("Desserts", "119", null))).setup();
		Browse b = c.get();
		waitFor(() -> b.scrollContainer.getChildCount() == 2);
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = new Configuration(b.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		HorizontalScrollView pager = (HorizontalScrollView) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
		String pages = texts(pager);
		assertTrue(pages, pages.startsWith("Chocolate Layer Cake|Baking Monthly, December 2008|4 forks|"));
		assertTrue(pages, pages.contains("|Apple Pie|"));

		// the options menu saves the recipe shown, also while the portrait cards are off screen
		RoboMenu menu = new RoboMenu(b);
		b.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		waitFor(() -> "Saved to Favorites".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("103", ((com.calteren.entities.RecipeDetails) ((ArrayList<?>) Prefferences.getObject(b, "favorites")).get(0)).getId());

		RuntimeEnvironment.setQualifiers("+port");
		Configuration port = new Configuration(b.getResources().getConfiguration());
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		c.configurationChange(port);
		waitFor(() -> b.scrollContainer.getChildCount() == 2);
		assertEquals(2, b.items.getRecipes().size());
	}

	@Test
	public void recipeOptionsSaveToFavoritesAndShoppingListAndEmail() {
		Browse b = browse(new Intent().putExtra("category", category("Weeknight Chicken", "85", "205")));
		ViewGroup top = (ViewGroup) ((ViewGroup) b.scrollContainer.getChildAt(0)).getChildAt(0);
		for (int item = 2; item <= 3; item++) {
			top.getChildAt(1).performClick();
			ListView options = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals(Arrays.asList("Recipe Options|", "|", "Add to Favorites|", "Add to Shopping List|", "E-mail|"), rows(options));
			options.performItemClick(null, item, item);
			String saved = item == 2 ? "Saved to Favorites" : "Saved to Shopping List";
			waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		}
		ArrayList<?> favorites = (ArrayList<?>) Prefferences.getObject(b, "favorites");
		assertEquals("101", ((com.calteren.entities.RecipeDetails) favorites.get(0)).getId());
		assertEquals(1, ((ArrayList<?>) Prefferences.getObject(b, "shopping")).size());

		top.getChildAt(1).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 4, 4);
		Intent chooser = nextStarted(b);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("This recipesite.example recipe: Lemon Roast Chicken\n"));
		assertTrue(text, text.contains("2 lemons, halved\n") && text.contains("Roast 1 hour, until the juices run clear.\n"));
	}
}
