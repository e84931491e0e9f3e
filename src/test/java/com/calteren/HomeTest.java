package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calteren.entities.Category;

import java.util.Arrays;

import org.junit.Test;

public class HomeTest extends AppTestCase {

	Home openHome() {
		Home home = start(Home.class, nextStarted(start(Splash.class, new Intent())));
		waitFor(() -> ((ListView) home.findViewById(R.id.catlist)).getAdapter() != null);
		return home;
	}

	@Test
	public void homeShowsCategoryAndSponsorRowsAdsAndOpensSearchAndBrowse() {
		Home home = openHome();
		ListView list = (ListView) home.findViewById(R.id.catlist);
		assertEquals(Arrays.asList("Weeknight Chicken||", "Sweet Endings||", "Cocktail Hour||",
				"Grill Masters' Picks|sponsored by Acme Grills|"), rows(list));
		assertEquals(View.VISIBLE, home.findViewById(R.id.adContainer).getVisibility());
		assertNotNull(((ImageView) home.findViewById(R.id.ad)).getDrawable());

		home.findViewById(R.id.findrecipe).performClick();
		assertEquals(Search.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		Intent browse = shadowOf(home).getNextStartedActivity();
		assertEquals(Browse.class.getName(), browse.getComponent().getClassName());
		assertEquals("Sweet Endings", ((Category) browse.getSerializableExtra("category")).getDescription());

		list.performItemClick(null, 2, 2);
		Browse drinks = BrowseTest.browse(shadowOf(home).getNextStartedActivity());
		assertEquals("1 of 2", BrowseTest.counter(drinks));
		assertTrue(texts(drinks.scrollContainer).contains("Classic Margarita|"));
	}

	@Test
	public void openingHomeAgainAddsNoSecondSponsorRow() {
		openHome();
		Home again = start(Home.class, new Intent().putExtra("showsplash", false));
		ListView list = (ListView) again.findViewById(R.id.catlist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.GONE, again.findViewById(R.id.splashScr).getVisibility());
	}
}
