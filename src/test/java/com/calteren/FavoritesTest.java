package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.calteren.adapters.FavoritesAdapter;
import com.calteren.adapters.ShoppingListAdapter;
import com.calteren.entities.RecipeDetails;
import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.Prefferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoritesTest extends AppTestCase {

	static Favorites open(String... ids) throws Exception {
		Prefferences.put(RuntimeEnvironment.getApplication(), "favorites", saved(ids));
		return start(Favorites.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_FAVORITES));
	}

	static ArrayList<String> stored() {
		ArrayList<String> titles = new ArrayList<String>();
		for (Object r : (ArrayList<?>) Prefferences.getObject(RuntimeEnvironment.getApplication(), "favorites"))
			titles.add(((RecipeDetails) r).getTitle());
		return titles;
	}

	@Test
	public void favoritesListNewestFirstSortAndOpenTheSavedRecipe() throws Exception {
		Favorites f = open("103", "108", "101");
		ListView list = (ListView) f.findViewById(R.id.list);
		assertEquals(View.GONE, f.findViewById(R.id.tipNo).getVisibility());
		assertEquals(Arrays.asList("Lemon Roast Chicken|", "Apple Pie|", "Chocolate Layer Cake|"), rows(list));
		f.findViewById(R.id.alphabetical).performClick();
		assertEquals(Arrays.asList("Apple Pie|", "Chocolate Layer Cake|", "Lemon Roast Chicken|"), rows(list));
		f.findViewById(R.id.seeAll).performClick();
		assertEquals(Arrays.asList("Chocolate Layer Cake|", "Apple Pie|", "Lemon Roast Chicken|"), rows(list));
		f.findViewById(R.id.justAdded).performClick();

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(f).getNextStartedActivity();
		assertEquals("Apple Pie", ((RecipeDetails) open.getSerializableExtra("recd")).getTitle());
		assertTrue(open.getBooleanExtra("fromFav", false));
		com.calteren.RecipeDetails details = start(com.calteren.RecipeDetails.class, open);
		waitFor(() -> details.findViewById(R.id.pb).getVisibility() == View.GONE);
		assertEquals("Apple Pie", ((android.widget.TextView) details.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void longPressAsksAndRemovesAndEditDeletesTheChecked() throws Exception {
		Favorites f = open("103", "108", "101", "104");
		ListView list = (ListView) f.findViewById(R.id.list);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to remove this recipe from Favorites?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Lemon Roast Chicken|", "Apple Pie|", "Chocolate Layer Cake|"), rows(list));
		assertEquals(Arrays.asList("Chocolate Layer Cake", "Apple Pie", "Lemon Roast Chicken"), stored());

		f.findViewById(R.id.editButton).performClick();
		assertEquals(View.VISIBLE, f.findViewById(R.id.delete).getVisibility());
		assertEquals(View.INVISIBLE, f.findViewById(R.id.navBar).getVisibility());
		int apple = rows(list).indexOf("|Apple Pie|");
		((CheckBox) list.getAdapter().getView(apple, null, list).findViewWithTag("check")).setChecked(true);
		f.findViewById(R.id.editButton).performClick();
		assertEquals(View.GONE, f.findViewById(R.id.delete).getVisibility());
		assertEquals(3, stored().size());

		f.findViewById(R.id.editButton).performClick();
		View appleRow = list.getAdapter().getView(apple, null, list);
		assertTrue(((CheckBox) appleRow.findViewWithTag("check")).isChecked());
		// the row reused for another recipe shows that recipe's box
		assertFalse(((CheckBox) list.getAdapter().getView(0, appleRow, list).findViewWithTag("check")).isChecked());
		f.findViewById(R.id.delete).performClick();
		assertEquals(Arrays.asList("Lemon Roast Chicken|", "Chocolate Layer Cake|"), rows(list));
		assertEquals(Arrays.asList("Chocolate Layer Cake", "Lemon Roast Chicken"), stored());
		assertEquals(View.VISIBLE, f.findViewById(R.id.navBar).getVisibility());
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnRecipesPhoto() throws Exception {
		Favorites f = open();
		for (ArrayAdapter<RecipeDetails> a : Arrays.asList(new FavoritesAdapter(f, 0, saved("101", "102"), false),
				new ShoppingListAdapter(f, 0, saved("101", "102"), false))) {
			new File(HttpConnectionUtils.CACHE_DIR).listFiles(p -> p.delete());
			View row = a.getView(0, null, null);
			((ViewGroup) f.findViewById(android.R.id.content)).addView(row);
			// the photo takes a download, the recipe without one answers at once
			a.getView(1, row, null);
			waitFor(() -> HttpConnectionUtils.isCached("http://www.recipes.example/" + a.getItem(0).getImageFull()));
			Thread.sleep(300);
			idle();
			ImageView im = (ImageView) row.findViewWithTag("image");
			assertEquals(R.drawable.no_photo_120, shadowOf(im.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void noFavoritesShowsTheTip() {
		Favorites f = start(Favorites.class, new Intent());
		assertEquals(View.VISIBLE, f.findViewById(R.id.tipNo).getVisibility());
		assertEquals(0, ((ListView) f.findViewById(R.id.list)).getAdapter().getCount());
	}
}
