package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestCase {

	static Search search() {
		return start(Search.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_SEARCH));
	}

	static void waitForCount(Search s, String label) {
		waitFor(() -> label.equals(((Button) s.findViewById(R.id.viewResults)).getText().toString()));
	}

	static ImageView filter(Search s, int group, String label, ArrayList<String> labels) {
		return (ImageView) ((LinearLayout) s.findViewById(group)).getChildAt(labels.indexOf(label));
	}

	@Test
	public void foodSearchTogglesFiltersAsChipsCountsAndOpensTheResults() {
		Search s = search();
		LinearLayout main = (LinearLayout) s.findViewById(R.id.mainIngredientButtons);
		assertEquals(G.SEARCH_MAIN_INGREDIENTS.size(), main.getChildCount());
		assertEquals(G.SEARCH_SEASON.size(), ((LinearLayout) s.findViewById(R.id.seasonButtons)).getChildCount());
		assertNotNull(((ImageView) main.getChildAt(0)).getDrawable());
		assertEquals(View.VISIBLE, s.findViewById(R.id.mainIngredientContainer).getVisibility());
		s.findViewById(R.id.cuisine).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.mainIngredientContainer).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.cuisineContainer).getVisibility());

		filter(s, R.id.mainIngredientButtons, "Chicken", G.SEARCH_MAIN_INGREDIENTS).performClick();
		LinearLayout chips = (LinearLayout) s.findViewById(R.id.addedFilters);
		assertEquals("Chicken|", texts(chips));
		assertEquals(View.GONE, s.findViewById(R.id.title).getVisibility());
		waitForCount(s, "View 2 Recipe Results");
		filter(s, R.id.mealCourseButtons, "Main Course", G.SEARCH_MEAL_COURSE).performClick();
		assertEquals("Chicken|+|Main Course|", texts(chips));
		waitForCount(s, "View 1 Recipe Results");
		chips.getChildAt(1).performClick();
		assertEquals("Chicken|", texts(chips));
		waitForCount(s, "View 2 Recipe Results");
		((EditText) s.findViewById(R.id.edit)).setText("ginger");
		waitForCount(s, "View 1 Recipe Results");

		s.findViewById(R.id.viewResults).performClick();
		Intent results = shadowOf(s).getNextStartedActivity();
		assertEquals(Browse.class.getName(), results.getComponent().getClassName());
		assertEquals("http://www.calteren.com/tools/searchresults/recipes/xml?search=ginger&type=simple&sort=0"
				+ "&resultOffset=0&pageSize=50&mbid=android&att=85", results.getStringExtra("url"));
		Browse b = BrowseTest.browse(results);
		assertEquals("Search Results|", texts(b.findViewById(R.id.title)));
		assertTrue(texts(b.scrollContainer).startsWith("Ginger Chicken Stir Fry|"));
	}

	@Test
	public void drinkSearchUsesTheDrinkFiltersAndTypeAndFoodGoesBack() {
		Search s = search();
		s.findViewById(R.id.goToDrinks).performClick();
		assertEquals("Drink Search", texts(s.findViewById(R.id.title)).replace("|", ""));
		assertEquals(G.SEARCH_ALCOHOL.size(), ((LinearLayout) s.findViewById(R.id.mainIngredientButtons)).getChildCount());
		assertEquals(View.GONE, s.findViewById(R.id.season).getVisibility());
		filter(s, R.id.mainIngredientButtons, "Tequila", G.SEARCH_ALCOHOL).performClick();
		waitForCount(s, "View 1 Recipe Results");
		filter(s, R.id.mainIngredientButtons, "Kahlúa", G.SEARCH_ALCOHOL).performClick();
		s.findViewById(R.id.viewResults).performClick();
		String url = shadowOf(s).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.contains("type=drink") && url.endsWith("&att=560&att=54"));

		s.findViewById(R.id.goToDrinks).performClick();
		assertEquals(Search.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void voiceSearchWithoutARecognizerSaysSo() {
		Search s = search();
		s.findViewById(R.id.voiceSearch).performClick();
		assertEquals("Voice search is not supported on your phone", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void voiceSearchTurnsTheWordsIntoTheSearchAndOpensTheResults() {
		Search s = search();
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "speech";
		recognizer.activityInfo.name = "speech.Recognizer";
		shadowOf(s.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		s.findViewById(R.id.voiceSearch).performClick();
		Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent words = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("pasta primavera", "pasta prima vera")));
		shadowOf(s).receiveResult(asked, Activity.RESULT_OK, words);
		assertEquals("pasta primavera", ((EditText) s.findViewById(R.id.edit)).getText().toString());
		String url = shadowOf(s).getNextStartedActivity().getStringExtra("url");
		assertEquals("http://www.calteren.com/tools/searchresults/recipes/xml?search=pasta+primavera&type=simple&sort=0"
				+ "&resultOffset=0&pageSize=50&mbid=android", url);
	}
}
