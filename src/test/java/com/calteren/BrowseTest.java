/*
 * Drives the browse cards, the food and drink search screen and the recipe details activity
 * through Robolectric, checking the texts, intents, toasts and saved lists they produce for fixed
 * feed recipes. Helpers start an activity and then poll with waitFor until its data has arrived,
 * because loading runs on real background threads. An unqualified RecipeDetails here names the
 * activity in com.calteren, which wins over the wildcard entities import, so the entity is written
 * fully qualified.
 */
package com.calteren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.speech.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.calteren.entities.*;
import com.calteren.utils.*;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

public class BrowseTest extends AppTestCase {

	/**
	 * Sets only the description and the filter ids; pass null as id2 for a one-filter category, as
	 * the Desserts test does.
	 */
	static Category category(String description, String id1, String id2) {
		Category c = new Category();
		c.setDescription(description);
		c.setId1(id1);
		c.setId2(id2);
		return c;
	}

	/**
	 * Waits until the first card is added or the activity finishes; the null check lets polling
	 * start before scrollContainer is assigned.
	 */
	static Browse browse(Intent intent) {
		Browse browse = start(Browse.class, intent);
		waitFor(() -> browse.scrollContainer != null && browse.scrollContainer.getChildCount() > 0 || browse.isFinishing());
		return browse;
	}

	static String counter(Browse b) {
		return ((TextView) b.findViewById(R.id.photoCount)).getText().toString();
	}

	@Test
	public void aCategoryShowsItsCardsWithCounterOptionsAndStepsToTheRecipe() {
		Browse b = browse(new Intent().putExtra("category", category("Weeknight Chicken", "85", "205")));
		assertEquals("Weeknight Chicken", ((TextView) b.findViewById(R.id.title)).getText().toString());
		// texts joins every visible TextView under a view, each followed by a bar, so each field
		// of a card becomes one bar-separated piece.
		String card = texts(b.scrollContainer.getChildAt(0));
		assertTrue(card, card.startsWith("Lemon Roast Chicken|Kitchen Journal, March 2009|3 forks|"
				+ "100% would make it again\n(based on 2 user reviews)|"));
		// The second card ends after a two-space piece, where the first card shows its forks and
		// review share.
		assertEquals("Ginger Chicken Stir Fry|Quick Cooking, May 2010|  |", texts(b.scrollContainer.getChildAt(1)));
		assertEquals("1 of 2", counter(b));

		// The counter changes as soon as an arrow is clicked; the scroll is then awaited, so the
		// next click starts from the settled position.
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

		// The first child of the card's third child opens the recipe, and the Intent carries the
		// card's Recipe, id 101, as the rec extra.
		ViewGroup card0 = (ViewGroup) b.scrollContainer.getChildAt(0);
		((ViewGroup) card0.getChildAt(2)).getChildAt(0).performClick();
		Intent details = shadowOf(b).getNextStartedActivity();
		assertEquals(RecipeDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("101", ((Recipe) details.getSerializableExtra("rec")).getId());

		ViewGroup top = (ViewGroup) ((ViewGroup) b.scrollContainer.getChildAt(0)).getChildAt(0);
		// The dialog rows are the title, a blank row, then the actions, so list position 2 saves
		// to favorites, 3 saves to the shopping list and 4, used below, sends e-mail.
		for (int item = 2; item <= 3; item++) {
			top.getChildAt(1).performClick();
			ListView options = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals(Arrays.asList("Recipe Options|", "|", "Add to Favorites|", "Add to Shopping List|", "E-mail|"), rows(options));
			options.performItemClick(null, item, item);
			String saved = item == 2 ? "Saved to Favorites" : "Saved to Shopping List";
			// The toast is polled for instead of asserted at once, since saving may finish after
			// the click returns.
			waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		}
		// Prefferences returns each list by its key: favorites starts with entity recipe 101, and
		// shopping holds one entry.
		ArrayList<?> favorites = (ArrayList<?>) Prefferences.getObject(b, "favorites");
		assertEquals("101", ((com.calteren.entities.RecipeDetails) favorites.get(0)).getId());
		assertEquals(1, ((ArrayList<?>) Prefferences.getObject(b, "shopping")).size());

		top.getChildAt(1).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 4, 4);
		// E-mail goes through a chooser whose EXTRA_INTENT is an ACTION_SEND intent carrying the
		// title, ingredients and steps as text, one per line.
		Intent chooser = nextStarted(b);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("This recipesite.example recipe: Lemon Roast Chicken\n"));
		assertTrue(text, text.contains("2 lemons, halved\n") && text.contains("Roast 1 hour, until the juices run clear.\n"));
	}

	@Test
	public void rotatingShowsTheLandscapePager() {
		ActivityController<Browse> c = Robolectric.buildActivity(Browse.class,
				new Intent().putExtra("category", category("Desserts", "119", null))).setup();
		Browse b = c.get();
		waitFor(() -> b.scrollContainer.getChildCount() == 2);
		// The qualifiers switch resources to landscape layouts, and configurationChange delivers
		// the matching Configuration, so both agree on the orientation.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = new Configuration(b.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		// In landscape the pager is the first child of the content view and shows the recipes as
		// pages.
		HorizontalScrollView pager = (HorizontalScrollView) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
		String pages = texts(pager);
		assertTrue(pages, pages.startsWith("Chocolate Layer Cake|Baking Monthly, December 2008|4 forks|"));
		assertTrue(pages, pages.contains("|Apple Pie|"));

		// the options menu saves the recipe shown, also while the portrait cards are off screen
		RoboMenu menu = new RoboMenu(b);
		// RoboMenu lets the test fill the options menu and click its first item; the favorite
		// saved is the recipe on screen, id 103.
		b.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		waitFor(() -> "Saved to Favorites".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("103", ((com.calteren.entities.RecipeDetails) ((ArrayList<?>) Prefferences.getObject(b, "favorites")).get(0)).getId());

		// Turning back must rebuild the two portrait cards, while items still holds exactly two
		// recipes.
		RuntimeEnvironment.setQualifiers("+port");
		Configuration port = new Configuration(b.getResources().getConfiguration());
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		c.configurationChange(port);
		waitFor(() -> b.scrollContainer.getChildCount() == 2);
		assertEquals(2, b.items.getRecipes().size());
	}


	static Search search() {
		return start(Search.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_SEARCH));
	}

	/**
	 * Result counts arrive asynchronously, so the button label is polled until it reads the
	 * expected count.
	 */
	static void waitForCount(Search s, String label) {
		waitFor(() -> label.equals(((Button) s.findViewById(R.id.viewResults)).getText().toString()));
	}

	/**
	 * Finds a filter image by the label's index in the given G list, which works only while
	 * buttons are added in list order. A missing label gives index -1, getChildAt returns null and
	 * the click throws.
	 */
	static ImageView filter(Search s, int group, String label, ArrayList<String> labels) {
		return (ImageView) ((LinearLayout) s.findViewById(group)).getChildAt(labels.indexOf(label));
	}

	@Test
	public void foodSearchTogglesFiltersAsChipsCountsAndOpensTheResults() {
		Search s = search();
		LinearLayout main = (LinearLayout) s.findViewById(R.id.mainIngredientButtons);
		assertEquals(G.SEARCH_MAIN_INGREDIENTS.size(), main.getChildCount());
		assertNotNull(((ImageView) main.getChildAt(0)).getDrawable());
		assertEquals(View.VISIBLE, s.findViewById(R.id.mainIngredientContainer).getVisibility());
		// Choosing cuisine hides the main ingredient grid and shows the cuisine grid.
		s.findViewById(R.id.cuisine).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.mainIngredientContainer).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.cuisineContainer).getVisibility());

		// Each selected filter adds a chip, with a plus between chips, and the title hides once a
		// chip exists.
		filter(s, R.id.mainIngredientButtons, "Chicken", G.SEARCH_MAIN_INGREDIENTS).performClick();
		LinearLayout chips = (LinearLayout) s.findViewById(R.id.addedFilters);
		assertEquals("Chicken|", texts(chips));
		assertEquals(View.GONE, s.findViewById(R.id.title).getVisibility());
		waitForCount(s, "View 2 Recipe Results");
		filter(s, R.id.mealCourseButtons, "Main Course", G.SEARCH_MEAL_COURSE).performClick();
		assertEquals("Chicken|+|Main Course|", texts(chips));
		waitForCount(s, "View 1 Recipe Results");
		// Clicking chip child 1 drops Main Course, and the count goes back from 1 to 2.
		chips.getChildAt(1).performClick();
		assertEquals("Chicken|", texts(chips));
		waitForCount(s, "View 2 Recipe Results");
		((EditText) s.findViewById(R.id.edit)).setText("ginger");
		waitForCount(s, "View 1 Recipe Results");

		// The results URL carries the typed words as search, pages from offset 0 in pages of 50,
		// and has one att per selected filter, here 85 for Chicken.
		s.findViewById(R.id.viewResults).performClick();
		Intent results = shadowOf(s).getNextStartedActivity();
		assertEquals(Browse.class.getName(), results.getComponent().getClassName());
		assertEquals("http://www.calteren.com/tools/searchresults/recipes/xml?search=ginger&type=simple&sort=0"
				+ "&resultOffset=0&pageSize=50&mbid=android&att=85", results.getStringExtra("url"));
		Browse b = browse(results);
		assertEquals("Search Results|", texts(b.findViewById(R.id.title)));
		assertTrue(texts(b.scrollContainer).startsWith("Ginger Chicken Stir Fry|"));
	}

	@Test
	public void drinkSearchUsesTheDrinkFiltersAndTypeAndFoodGoesBack() {
		Search s = search();
		// goToDrinks switches the screen to drink mode, with a new title, the G.SEARCH_ALCOHOL
		// filters in the main grid and no season tab.
		s.findViewById(R.id.goToDrinks).performClick();
		assertEquals("Drink Search", texts(s.findViewById(R.id.title)).replace("|", ""));
		assertEquals(G.SEARCH_ALCOHOL.size(), ((LinearLayout) s.findViewById(R.id.mainIngredientButtons)).getChildCount());
		assertEquals(View.GONE, s.findViewById(R.id.season).getVisibility());
		filter(s, R.id.mainIngredientButtons, "Tequila", G.SEARCH_ALCOHOL).performClick();
		waitForCount(s, "View 1 Recipe Results");
		filter(s, R.id.mainIngredientButtons, "Kahlúa", G.SEARCH_ALCOHOL).performClick();
		s.findViewById(R.id.viewResults).performClick();
		String url = shadowOf(s).getNextStartedActivity().getStringExtra("url");
		// Drink searches send type=drink and one att per selected drink filter.
		assertTrue(url, url.contains("type=drink") && url.endsWith("&att=560&att=54"));

		// In drink mode the same button goes back by starting a new Search and finishing this one.
		s.findViewById(R.id.goToDrinks).performClick();
		assertEquals(Search.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void voiceSearchNeedsARecognizerThenTurnsTheWordsIntoTheSearchAndOpensTheResults() {
		Search s = search();
		// With no activity resolving ACTION_RECOGNIZE_SPEECH, the click only shows a toast and
		// starts nothing.
		s.findViewById(R.id.voiceSearch).performClick();
		assertEquals("Voice search is not supported on your phone", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(s).getNextStartedActivity());
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "speech";
		recognizer.activityInfo.name = "speech.Recognizer";
		// Registering a resolver makes the recognizer available. The reply offers two candidates,
		// and only the first fills the edit box and becomes the search.
		shadowOf(s.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		s.findViewById(R.id.voiceSearch).performClick();
		Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent words = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("pasta primavera", "pasta prima vera")));
		shadowOf(s).receiveResult(asked, Activity.RESULT_OK, words);
		assertEquals("pasta primavera", ((EditText) s.findViewById(R.id.edit)).getText().toString());
		String url = shadowOf(s).getNextStartedActivity().getStringExtra("url");
		// Spaces are form-encoded as +, and with no filter chosen the URL has no att parameter.
		assertEquals("http://www.calteren.com/tools/searchresults/recipes/xml?search=pasta+primavera&type=simple&sort=0"
				+ "&resultOffset=0&pageSize=50&mbid=android", url);
	}


	/**
	 * Opens the details activity with a bare Recipe titled Recipe plus the id. It then waits until
	 * the progress bar is gone and the recipe tab has its background, or until the activity
	 * finishes for an unknown id.
	 */
	static RecipeDetails details(String id) {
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
	public void aRecipeShowsItsTextsLinksTabsAndReviews() {
		RecipeDetails d = details("101");
		// The title comes from the Recipe passed in, not from the feed; the subtitle is the source
		// followed by the author.
		assertEquals("Recipe 101", text(d, R.id.title));
		assertEquals("Kitchen Journal, March 2009 Ann Baker", text(d, R.id.subtitle));
		assertEquals("Makes 4 servings", text(d, R.id.nrServes));
		assertEquals("20 min", text(d, R.id.activeTime));
		assertEquals(View.VISIBLE, d.findViewById(R.id.totalTimeContainer).getVisibility());
		String content = texts(d.recipeContent);
		assertTrue(content, content.startsWith("Ingredients|Preparation|Cooks' note|"));
		assertTrue(content, content.endsWith("Photo By: Sam Lens|   |"));
		WebView intro = (WebView) d.recipeContent.getChildAt(0);
		// The WebViewClient routes intro links. A recipe view link opens that recipe with the full
		// details as the recd extra. An unknown id gives the download toast and opens nothing. An
		// outside address opens ACTION_VIEW.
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

		// Each review shows its text, then a by line with reviewer info and creation date; idle
		// lets pending main-thread work run before the tab is read.
		d.btn_reviews.performClick();
		idle();
		assertEquals("Juicy and simple.|by Pat from Ohio on 2010-02-01|Needed more salt.|by Lee from Maine on 2010-03-11|",
				texts(d.recipeContent));
		d.btn_photo.performClick();
		idle();
		assertNotNull(((ImageView) d.recipeContent.getChildAt(0)).getDrawable());
	}

	@Test
	public void anUnknownRecipeSaysSoAndCloses() {
		Recipe unknown = new Recipe();
		unknown.setId("999");
		ActivityController<RecipeDetails> c = Robolectric.buildActivity(RecipeDetails.class, new Intent().putExtra("rec", unknown)).setup();
		Configuration land = new Configuration(c.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land); // turned before the recipe is in
		// configurationChange may recreate the activity, so the instance is fetched again after
		// the change; the failed download still ends with the toast and a finish.
		RecipeDetails d = c.get();
		waitFor(() -> "Could not download recipe. Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isFinishing());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void wideScreensGetTheMainIngredientsAndPreparationView() throws Exception {
		RecipeDetails d = details("103");
		// Under the w800dp-h480dp qualifiers the vertical content is hidden, and d.view holds the
		// wide layout, whose list shows group titles such as For the cake.
		waitFor(() -> d.view != null);
		assertEquals(View.GONE, d.findViewById(R.id.verticalContent).getVisibility());
		String wide = texts(d.view);
		assertTrue(wide, wide.contains("Chocolate Layer Cake|Baking Monthly, December 2008 Dee Sweet|"));
		assertTrue(wide, wide.contains("Bake the layers 30 minutes at 350F.|"));
		assertTrue(wide, wide.endsWith("Main|Ingredients|Preparation|"));
		assertEquals("For the cake", texts(d.listView.getAdapter().getView(0, null, d.listView)).replace("|", ""));

		// A recipe with every preparation group removed is passed ready-made as recd, and the wide
		// view must still build with its three tab labels.
		com.calteren.entities.RecipeDetails noSteps = recipe("102");
		noSteps.getPreparationSteps().clear();
		Recipe rec = new Recipe();
		rec.setTitle(noSteps.getTitle());
		RecipeDetails none = start(RecipeDetails.class, new Intent().putExtra("rec", rec).putExtra("recd", noSteps));
		waitFor(() -> none.view != null);
		assertTrue(texts(none.view).endsWith("Main|Ingredients|Preparation|"));
	}
}
