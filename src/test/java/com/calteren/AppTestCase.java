package com.calteren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.calteren.entities.RecipeDetails;
import com.calteren.utils.*;
import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.function.*;
import javax.xml.parsers.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/**
 * Runs against the feed server stand-in (stubs/feed/with-feed.sh). Robolectric keeps the app's
 * statics between tests, so each test starts from a fresh process state here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void freshProcess() throws Exception {
		// Statics outlive each test here, so every cache the app keeps is emptied by hand.
		Splash.categories.clear();
		for (ArrayList<?> l : new ArrayList[] { AdManager.startUp, AdManager.homeButtons, AdManager.homeSearch,
				AdManager.browseSponsor, AdManager.bumper, AdManager.interstitial })
			l.clear();
		AdManager.loaded = false;
		EpiWidget.recipes.clear();
		EpiWidget.current = 0;
		// Prefferences.db is private; nulling it by reflection makes the next use reopen it.
		Field db = Prefferences.class.getDeclaredField("db");
		db.setAccessible(true);
		db.set(null, null);
		// Deleting cached downloads makes each test read the feed anew.
		File[] cached = new File(HttpConnectionUtils.CACHE_DIR).listFiles();
		if (cached != null)
			for (File f : cached)
				f.delete();
	}

	/** Runs the main looper until the condition holds; background threads are real. */
	static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 20 s, running posted main-thread work each round; the final
		// idle runs whatever the last round posted.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A recipe as the app reads it from the feed. */
	static RecipeDetails recipe(String id) throws Exception {
		// Uses the same parse path as the app, so expected values match what the screens show.
		RecipeDetails recd = new RecipeDetails();
		recd.loadFromDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				HttpConnectionUtils.readFromUrlIS("http://www.recipes.example/tools/api/getRecipes?recipeId=" + id + "&mbid=android")));
		return recd;
	}

	static ArrayList<RecipeDetails> saved(String... ids) throws Exception {
		ArrayList<RecipeDetails> list = new ArrayList<RecipeDetails>();
		for (String id : ids)
			list.add(recipe(id));
		return list;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent nextStarted(Activity a) {
		// An array lets the lambda hand the intent out; the start may only happen after background
		// work.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts of each row of a list. */
	static ArrayList<String> rows(ListView list) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** Every text shown below the view, in order. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Only visible TextViews count, each followed by '|'; groups are walked whatever their
		// visibility. Example: "Chicken|+|Main Course|".
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
