/*
 * Drives the Favorites and Shopping List screens under Robolectric: each test seeds a stored
 * recipe list in preferences, starts the activity, clicks its views, then checks the rows on
 * screen and what was saved back. open and shopping write the list under "favorites" or "shopping"
 * before the screen starts, so the screen has it to show, and stored reads the favorites back as
 * titles. Confirm dialogs from long presses are reached through ShadowAlertDialog. idle is called
 * after confirming so that queued work runs before rows or storage are read.
 */
package com.calteren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.calteren.adapters.*;
import com.calteren.entities.RecipeDetails;
import com.calteren.utils.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

public class FavoritesTest extends AppTestCase {

	/**
	 * Stores the details for the given ids under "favorites", then starts the Favorites screen
	 * with the "scr" extra that the nav bar uses to pick the screen.
	 */
	static Favorites open(String... ids) throws Exception {
		Prefferences.put(RuntimeEnvironment.getApplication(), "favorites", saved(ids));
		return start(Favorites.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_FAVORITES));
	}

	/**
	 * Lists the stored favorites as titles in their saved order; the loop throws if nothing is
	 * stored under the key, since getObject then gives null.
	 */
	static ArrayList<String> stored() {
		ArrayList<String> titles = new ArrayList<String>();
		for (Object r : (ArrayList<?>) Prefferences.getObject(RuntimeEnvironment.getApplication(), "favorites"))
			titles.add(((RecipeDetails) r).getTitle());
		return titles;
	}

	@Test
	public void favoritesListNewestFirstSortAndOpenTheSavedRecipe() throws Exception {
		// Saved in order 103, 108, 101, the default view shows the newest first: 101 Lemon Roast
		// Chicken, 108 Apple Pie, 103 Chocolate Layer Cake.
		Favorites f = open("103", "108", "101");
		ListView list = (ListView) f.findViewById(R.id.list);
		// The no-favorites tip stays hidden while the list has recipes.
		assertEquals(View.GONE, f.findViewById(R.id.tipNo).getVisibility());
		assertEquals(Arrays.asList("Lemon Roast Chicken|", "Apple Pie|", "Chocolate Layer Cake|"), rows(list));
		f.findViewById(R.id.alphabetical).performClick();
		assertEquals(Arrays.asList("Apple Pie|", "Chocolate Layer Cake|", "Lemon Roast Chicken|"), rows(list));
		// See All shows the saved order, the reverse of the default view.
		f.findViewById(R.id.seeAll).performClick();
		assertEquals(Arrays.asList("Chocolate Layer Cake|", "Apple Pie|", "Lemon Roast Chicken|"), rows(list));
		// This returns to newest first, so position 1 below is Apple Pie.
		f.findViewById(R.id.justAdded).performClick();

		// The opened details must carry the recipe under "recd" and "fromFav" set; the default of
		// false makes a missing flag fail.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(f).getNextStartedActivity();
		assertEquals("Apple Pie", ((RecipeDetails) open.getSerializableExtra("recd")).getTitle());
		assertTrue(open.getBooleanExtra("fromFav", false));
	}

	@Test
	public void longPressAsksAndRemovesAndEditDeletesTheChecked() throws Exception {
		Favorites f = open("103", "108", "101", "104");
		ListView list = (ListView) f.findViewById(R.id.list);
		// Position 0 is 104, the newest, and the listener must return true to consume the long
		// press.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to remove this recipe from Favorites?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Lemon Roast Chicken|", "Apple Pie|", "Chocolate Layer Cake|"), rows(list));
		// Storage keeps oldest-first order, the reverse of what the screen shows.
		assertEquals(Arrays.asList("Chocolate Layer Cake", "Apple Pie", "Lemon Roast Chicken"), stored());

		// The first press enters edit mode: the delete button shows and the nav bar is hidden.
		f.findViewById(R.id.editButton).performClick();
		assertEquals(View.VISIBLE, f.findViewById(R.id.delete).getVisibility());
		assertEquals(View.INVISIBLE, f.findViewById(R.id.navBar).getVisibility());
		// In edit mode each expected row string starts with '|', so the row is looked up as
		// "|Apple Pie|".
		int apple = rows(list).indexOf("|Apple Pie|");
		((CheckBox) list.getAdapter().getView(apple, null, list).findViewWithTag("check")).setChecked(true);
		// A second press leaves edit mode without deleting the ticked row, so all three recipes
		// stay stored.
		f.findViewById(R.id.editButton).performClick();
		assertEquals(View.GONE, f.findViewById(R.id.delete).getVisibility());
		assertEquals(3, stored().size());

		// Back in edit mode, the earlier tick on Apple Pie must still be shown.
		f.findViewById(R.id.editButton).performClick();
		View appleRow = list.getAdapter().getView(apple, null, list);
		assertTrue(((CheckBox) appleRow.findViewWithTag("check")).isChecked());
		// the row reused for another recipe shows that recipe's box
		assertFalse(((CheckBox) list.getAdapter().getView(0, appleRow, list).findViewWithTag("check")).isChecked());
		// Delete removes only the ticked recipe, leaves edit mode and brings back the nav bar.
		f.findViewById(R.id.delete).performClick();
		assertEquals(Arrays.asList("Lemon Roast Chicken|", "Chocolate Layer Cake|"), rows(list));
		assertEquals(Arrays.asList("Chocolate Layer Cake", "Lemon Roast Chicken"), stored());
		assertEquals(View.VISIBLE, f.findViewById(R.id.navBar).getVisibility());
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnRecipesPhoto() throws Exception {
		// Both adapters get the same two recipes, 101 and 102, with an empty Favorites screen as
		// their context.
		Favorites f = open();
		for (ArrayAdapter<RecipeDetails> a : Arrays.asList(new FavoritesAdapter(f, 0, saved("101", "102"), false),
				new ShoppingListAdapter(f, 0, saved("101", "102"), false))) {
			// Emptying the cache makes row 0's photo a real download, so it completes after the
			// same view has been rebound to recipe 102.
			new File(HttpConnectionUtils.CACHE_DIR).listFiles(p -> p.delete());
			View row = a.getView(0, null, null);
			((ViewGroup) f.findViewById(android.R.id.content)).addView(row);
			// the photo takes a download, the recipe without one answers at once
			a.getView(1, row, null);
			// Once the photo is cached, the sleep and idle let any late result reach the view; the
			// row must still show 102's no-photo image.
			waitFor(() -> HttpConnectionUtils.isCached("http://www.recipes.example/" + a.getItem(0).getImageFull()));
			Thread.sleep(300);
			idle();
			ImageView im = (ImageView) row.findViewWithTag("image");
			assertEquals(R.drawable.no_photo_120, shadowOf(im.getDrawable()).getCreatedFromResId());
		}
	}


	/**
	 * Same as open, but for the "shopping" key and the Shopping List screen.
	 */
	static ShoppingList shopping(String... ids) throws Exception {
		Prefferences.put(RuntimeEnvironment.getApplication(), "shopping", saved(ids));
		return start(ShoppingList.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_SHOPPING_LIST));
	}

	/** The ingredient rows of each section, in screen order. */
	static ArrayList<CheckBox> boxes(ViewGroup v, ArrayList<CheckBox> found) {
		// Walks the view tree depth first, so boxes are collected in child order; found is filled
		// in place and also returned.
		for (int i = 0; i < v.getChildCount(); i++)
			if (v.getChildAt(i) instanceof CheckBox)
				found.add((CheckBox) v.getChildAt(i));
			else if (v.getChildAt(i) instanceof ViewGroup)
				boxes((ViewGroup) v.getChildAt(i), found);
		return found;
	}

	@Test
	public void createListGroupsAllIngredientsBySectionAndKeepsTheTicks() throws Exception {
		ShoppingList s = shopping("101", "102");
		assertEquals(Arrays.asList("Lemon Roast Chicken|", "Ginger Chicken Stir-Fry|"), rows((ListView) s.findViewById(R.id.list)));
		// Create List starts ShoppingIngredients; the intent is then built with setup so the
		// activity runs through resume.
		s.findViewById(R.id.createList).performClick();
		Intent all = shadowOf(s).getNextStartedActivity();
		ActivityController<ShoppingIngredients> c = Robolectric.buildActivity(ShoppingIngredients.class, all).setup();
		LinearLayout content = (LinearLayout) c.get().findViewById(R.id.content);
		// each row: its check box, then its text
		assertEquals("FRESH PRODUCE||2 lemons||1 tablespoon ginger|MEAT/POULTRY||1 whole chicken||1 lb chicken thighs|"
				+ "DAIRY||2 tablespoons unsalted butter|ASIAN MARKET||2 tablespoons oyster sauce|", texts(content));

		// Six ingredients in screen order: index 0 is 2 lemons, 2 is 1 whole chicken and 5 is the
		// oyster sauce.
		ArrayList<CheckBox> ticks = boxes(content, new ArrayList<CheckBox>());
		((ViewGroup) ticks.get(0).getParent()).performClick();
		// Tapping the row rather than the box ticks the box and greys its text.
		TextView lemons = (TextView) ((ViewGroup) ticks.get(0).getParent()).getChildAt(1);
		assertTrue(ticks.get(0).isChecked());
		assertEquals(0xffcccccc, lemons.getCurrentTextColor());
		ticks.get(5).setChecked(true);
		// Clear unticks every box and turns the text black again.
		c.get().findViewById(R.id.clear).performClick();
		assertEquals(false, ticks.get(5).isChecked());
		assertEquals(0xff000000, lemons.getCurrentTextColor());
		// Only 1 whole chicken is ticked before the activity is destroyed; the reopened screen
		// must show that single tick, so ticks outlive the activity.
		ticks.get(2).setChecked(true);
		c.pause().stop().destroy();

		// Reopens with the stored shopping recipes passed as "recs".
		ShoppingIngredients again = start(ShoppingIngredients.class, new Intent().putExtra("recs",
				(ArrayList<?>) Prefferences.getObject(s, "shopping")));
		ArrayList<CheckBox> kept = boxes((ViewGroup) again.findViewById(R.id.content), new ArrayList<CheckBox>());
		for (int i = 0; i < 6; i++)
			assertEquals(i == 2, kept.get(i).isChecked());
	}

	@Test
	public void removedRecipesGoAndCanBeAddedAgain() throws Exception {
		ShoppingList s = shopping("101", "102", "103");
		ListView list = (ListView) s.findViewById(R.id.list);
		// Shopping keeps saved order, so position 0 is 101 and confirming removes it, leaving
		// Ginger Chicken Stir-Fry and Chocolate Layer Cake.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Ginger Chicken Stir-Fry|", "Chocolate Layer Cake|"), rows(list));
		// Edit mode, then position 1 (Chocolate Layer Cake) is ticked and deleted.
		s.findViewById(R.id.editButton).performClick();
		((CheckBox) list.getAdapter().getView(1, null, list).findViewWithTag("check")).setChecked(true);
		s.findViewById(R.id.delete).performClick();
		assertEquals(Arrays.asList("Ginger Chicken Stir-Fry|"), rows(list));

		// Adds 101 from its details screen twice, through the fourth entry of the dialog; both
		// times the stored list must be two long, so the second add does not duplicate it.
		com.calteren.RecipeDetails d = BrowseTest.details("101");
		for (int twice = 0; twice < 2; twice++) {
			d.add.performClick();
			((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 3, 3);
			waitFor(() -> ((ArrayList<?>) Prefferences.getObject(s, "shopping")).size() == 2);
		}
		// onResume is called directly so the screen reloads the stored list, with 101 now after
		// Ginger Chicken Stir-Fry.
		s.onResume();
		assertEquals(Arrays.asList("Ginger Chicken Stir-Fry|", "Lemon Roast Chicken|"), rows(list));
	}
}
