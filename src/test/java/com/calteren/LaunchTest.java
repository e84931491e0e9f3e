/*
 * Covers the start-up path and the fixed screens: Splash loading the button feed and starting
 * Home, Home's rows and ad, the cached ad rules, About, the nav bar and the key press that writes
 * a log file. Two tests go from Splash to Home by taking Splash's next started intent and starting
 * Home with it, so Home gets what Splash passed on. Splash.categories and the AdManager lists are
 * static, so the values checked here are whatever the last load left in them.
 */
package com.calteren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.content.res.*;
import android.graphics.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.calteren.entities.*;
import com.calteren.entities.RecipeDetails;
import com.calteren.utils.*;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;

public class LaunchTest extends AppTestCase {

	@Test
	public void launchLoadsTheFeedsButtonsInTheirWindowAndOpensHome() throws Exception {
		// setup runs Splash up to resume; launch.get() is read after the configuration change
		// because the activity may be a new instance by then.
		ActivityController<Splash> launch = Robolectric.buildActivity(Splash.class, new Intent()).setup();
		Configuration turned = new Configuration(launch.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		launch.configurationChange(turned); // the phone is turned while the feed loads
		Splash splash = launch.get();
		Intent home = nextStarted(splash);
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// Splash finishes itself after starting Home.
		waitFor(splash::isFinishing);
		StringBuilder rows = new StringBuilder();
		// Joins descriptions with '|', so three kept buttons give three fields.
		for (Category c : Splash.categories)
			rows.append(c.getDescription()).append('|');
		// the feed's expired and future buttons are dropped
		assertEquals("Weeknight Chicken|Sweet Endings|Cocktail Hour|", rows.toString());
		// Only the first category carries a second id.
		assertEquals("205", Splash.categories.get(0).getId2());
		assertEquals(null, Splash.categories.get(1).getId2());
		// After a pause and idle, no other activity has been started, so turning the phone did not
		// start Home a second time.
		Thread.sleep(500);
		idle();
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void homeShowsCategoryAndSponsorRowsAdsAndOpensSearchAndBrowse() {
		// Home is started with the intent that Splash sent.
		Home home = start(Home.class, nextStarted(start(Splash.class, new Intent())));
		ListView list = (ListView) home.findViewById(R.id.catlist);
		// The list is filled later, so the test waits for the adapter before reading rows.
		waitFor(() -> list.getAdapter() != null);
		// Each row has two text parts, and only the sponsor row fills the second one.
		assertEquals(Arrays.asList("Weeknight Chicken||", "Sweet Endings||", "Cocktail Hour||",
				"Grill Masters' Picks|sponsored by Acme Grills|"), rows(list));
		assertEquals(View.VISIBLE, home.findViewById(R.id.adContainer).getVisibility());
		assertNotNull(((ImageView) home.findViewById(R.id.ad)).getDrawable());

		home.findViewById(R.id.findrecipe).performClick();
		assertEquals(Search.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Position 2 is Cocktail Hour, whose Browse screen shows page 1 of 2 with Classic
		// Margarita on it.
		list.performItemClick(null, 2, 2);
		Browse drinks = BrowseTest.browse(shadowOf(home).getNextStartedActivity());
		assertEquals("1 of 2", BrowseTest.counter(drinks));
		assertTrue(texts(drinks.scrollContainer).contains("Classic Margarita|"));
	}

	@Test
	public void downloadedRulesAreCachedForTheNextLoadAndAdsOutsideTheirWindowDropped() {
		// The rules file is kept in the download cache folder.
		File cached = new File(HttpConnectionUtils.CACHE_DIR + "rules.xml");
		AdManager.downloadAdConfig();
		// Waits for the closing tag as well as the file, so a partly written file is not loaded.
		waitFor(() -> cached.exists() && StringUtils.readFile(cached).contains("</rules>"));
		AdManager.loadAdConfig(RuntimeEnvironment.getApplication());
		// After loading, one start-up ad and one interstitial ad are expected.
		assertEquals("Acme Summer Grilling", AdManager.getHomeButtonAds().get(0).getDesc());
		assertEquals(1, AdManager.startUp.size());
		assertEquals(1, AdManager.interstitial.size());
	}


	@Test
	public void aboutShowsTheLegalTextAndVisitsTheWebsite() {
		About a = start(About.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_ABOUT));
		// About loads its page as HTML data with a base URL, so the page text is read from the
		// shadow WebView.
		String page = shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<a href=\"http://www.foodsite.example/services/privacypolicy\">Privacy Policy</a>"));
		// The visit button opens the site with an ACTION_VIEW intent.
		a.findViewById(R.id.visitEpi).performClick();
		Intent site = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.foodsite.example", site.getDataString());
	}

	@Test
	public void theNavBarHighlightsTheScreenAndSwitchesScreens() {
		Favorites f = start(Favorites.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_FAVORITES));
		// The current screen's label is white and the others are light gray.
		assertEquals(Color.WHITE, ((TextView) f.findViewById(R.id.nav_favorites_text)).getCurrentTextColor());
		assertEquals(Color.LTGRAY, ((TextView) f.findViewById(R.id.nav_home_text)).getCurrentTextColor());
		// Pressing the current screen's button starts nothing.
		f.findViewById(R.id.nav_favorites).performClick();
		assertEquals(null, shadowOf(f).getNextStartedActivity());
		// Going to another screen starts it and finishes this one.
		f.findViewById(R.id.nav_about).performClick();
		assertEquals(About.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		assertTrue(f.isFinishing());

		// Three screens are open before Home is chosen from About.
		Favorites open = start(Favorites.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_FAVORITES));
		ShoppingIngredients i = start(ShoppingIngredients.class, new Intent().putExtra("recs", new ArrayList<RecipeDetails>()));
		About a = start(About.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_ABOUT));
		a.findViewById(R.id.nav_home).performClick();
		Intent home = nextStarted(a);
		// switching screens closes the others that are open
		assertTrue(open.isFinishing() && i.isFinishing());
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// Home is told not to show the splash; the default of true makes a missing extra fail.
		assertFalse(home.getBooleanExtra("showsplash", true));
		assertEquals(3, Splash.categories.size());
	}

	@Test
	public void altThenDWritesTheDeviceLogIntoTheAppsOwnFiles() {
		// About is started without an "scr" extra here.
		About a = start(About.class, new Intent());
		File log = new File(a.getFilesDir(), "calteren_log.txt");
		// Alt, then D, each sent as a key down.
		a.onKeyDown(KeyEvent.KEYCODE_ALT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT));
		a.onKeyDown(KeyEvent.KEYCODE_D, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
		// Waits for the file, then for its content, since the log is written after the file
		// appears.
		waitFor(log::exists);
		waitFor(() -> StringUtils.readFile(log).contains("LOG INFORMATION"));
		// Deleted so that a later run starts without it.
		log.delete();
	}

	/** The README's start: the manifest's launcher as the host starts it, then Home's rows printed. */
	@Test
	public void startsTheLauncherAndPrintsHomesRows() throws Exception {
		// The launcher comes from the manifest; asSubclass throws if that class is not an
		// Activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calteren");
		Activity launcher = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		Home home = start(Home.class, nextStarted(launcher));
		ListView list = (ListView) home.findViewById(R.id.catlist);
		waitFor(() -> list.getAdapter() != null);
		System.out.println("Home shows:");
		// Runs of '|' become two spaces, so empty parts leave no marks.
		for (String row : rows(list))
			System.out.println("  " + row.replaceAll("\\|+", "  ").trim());
	}
}
