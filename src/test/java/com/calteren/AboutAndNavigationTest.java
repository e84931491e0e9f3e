package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calteren.entities.RecipeDetails;
import com.calteren.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

public class AboutAndNavigationTest extends AppTestCase {

	@Test
	public void aboutShowsTheLegalTextAndVisitsTheWebsite() {
		About a = start(About.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_ABOUT));
		String page = shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<a href=\"http://www.foodsite.example/services/privacypolicy\">Privacy Policy</a>"));
		a.findViewById(R.id.visitEpi).performClick();
		Intent site = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.foodsite.example", site.getDataString());
	}

	@Test
	public void theNavBarHighlightsTheScreenAndSwitchesScreens() {
		Favorites f = start(Favorites.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_FAVORITES));
		assertEquals(Color.WHITE, ((TextView) f.findViewById(R.id.nav_favorites_text)).getCurrentTextColor());
		assertEquals(Color.LTGRAY, ((TextView) f.findViewById(R.id.nav_home_text)).getCurrentTextColor());
		f.findViewById(R.id.nav_favorites).performClick();
		assertEquals(null, shadowOf(f).getNextStartedActivity());
		f.findViewById(R.id.nav_about).performClick();
		assertEquals(About.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		assertTrue(f.isFinishing());

		Favorites open = start(Favorites.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_FAVORITES));
		ShoppingIngredients i = start(ShoppingIngredients.class, new Intent().putExtra("recs", new ArrayList<RecipeDetails>()));
		About a = start(About.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_ABOUT));
		a.findViewById(R.id.nav_home).performClick();
		Intent home = nextStarted(a);
		// switching screens closes the others that are open
		assertTrue(open.isFinishing() && i.isFinishing());
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertFalse(home.getBooleanExtra("showsplash", true));
		assertEquals(3, Splash.categories.size());
	}

	@Test
	public void theSearchKeyOpensSearch() {
		ShoppingList s = start(ShoppingList.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_SHOPPING_LIST));
		s.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals(Search.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void altThenDWritesTheDeviceLogIntoTheAppsOwnFiles() {
		About a = start(About.class, new Intent());
		File log = new File(a.getFilesDir(), "calteren_log.txt");
		a.onKeyDown(KeyEvent.KEYCODE_ALT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT));
		a.onKeyDown(KeyEvent.KEYCODE_D, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
		waitFor(log::exists);
		waitFor(() -> StringUtils.readFile(log).contains("LOG INFORMATION"));
		log.delete();
	}
}
