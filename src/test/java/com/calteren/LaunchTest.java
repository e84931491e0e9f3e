package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;

import com.calteren.entities.Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestCase {

	@Test
	public void launchLoadsTheFeedsButtonsInTheirWindowAndOpensHome() throws Exception {
		ActivityController<Splash> launch = Robolectric.buildActivity(Splash.class, new Intent()).setup();
		Configuration turned = new Configuration(launch.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		launch.configurationChange(turned); // the phone is turned while the feed loads
		Splash splash = launch.get();
		Intent home = nextStarted(splash);
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		waitFor(splash::isFinishing);
		StringBuilder rows = new StringBuilder();
		for (Category c : Splash.categories)
			rows.append(c.getDescription()).append('|');
		// the feed's expired and future buttons are dropped
		assertEquals("Weeknight Chicken|Sweet Endings|Cocktail Hour|", rows.toString());
		assertEquals("205", Splash.categories.get(0).getId2());
		assertEquals(null, Splash.categories.get(1).getId2());
		Thread.sleep(500);
		idle();
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void launchFallsBackToTheBundledCategoriesWhenTheFeedFails() {
		breakFeed("http://feeds.example/feeds/iphone/home/buttons.xml");
		Splash splash = start(Splash.class, new Intent());
		Home home = start(Home.class, nextStarted(splash));
		ListView list = (ListView) home.findViewById(R.id.catlist);
		waitFor(() -> list.getAdapter() != null);
		String rows = texts(list);
		assertTrue(rows, rows.startsWith("Chicken Dinners||Vegetarian||Desserts||Italian Pasta||Summer Drinks||"));
	}
}
