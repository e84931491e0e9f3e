package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.calteren.utils.GeoPoint;
import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.LocationUtils;
import com.calteren.utils.Prefferences;
import com.calteren.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LibraryTest extends AppTestCase {

	static final String SEARCH = "http://www.recipes.example/tools/searchresults/recipes/xml";

	@Test
	public void locationComesFromGpsThenNetworkThenZero() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		LocationListener ignore = location -> {
		};
		GeoPoint none = LocationUtils.getCurrentLocation(a, ignore);
		assertEquals(0.0, none.getLatitude() + none.getLongitude(), 0);

		Location cell = new Location(LocationManager.NETWORK_PROVIDER);
		cell.setLatitude(45.5);
		cell.setLongitude(-73.5);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, cell);
		assertEquals(45.5, LocationUtils.getCurrentLocation(a, ignore).getLatitude(), 0);

		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(40.7);
		gps.setLongitude(-74.0);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		GeoPoint p = LocationUtils.getCurrentLocation(a, ignore);
		assertEquals(40.7, p.getLatitude(), 0);
		assertEquals(-74.0, p.getLongitude(), 0);
	}

	@Test
	public void theFirstDownloadsIntoAFreshCacheFolderSucceed() throws Exception {
		File cache = new File(HttpConnectionUtils.CACHE_DIR);
		cache.delete();
		assertTrue(!cache.exists());
		String photo = "http://www.cookbook.example/photos/101_116.png";
		assertNotNull(BitmapFactory.decodeFile(HttpConnectionUtils.readUrlToFile(photo)));
		cache.listFiles()[0].delete();
		cache.delete();
		String buttons = "http://feeds.example/feeds/iphone/home/buttons.xml";
		assertTrue(StringUtils.readFile(new File(cache, HttpConnectionUtils.md5(buttons))).isEmpty());
		assertTrue(HttpConnectionUtils.convertStreamToString(HttpConnectionUtils.readFromUrlIS(buttons)).contains("Weeknight Chicken"));
	}

	@Test
	public void getsAreCachedAndPostsSendTheirFields() throws Exception {
		String url = SEARCH + "?search=&type=drink&resultOffset=0&pageSize=50&att=54";
		assertTrue(HttpConnectionUtils.readFromUrl(url).contains("<number-of-recipes>1</number-of-recipes>"));
		assertTrue(HttpConnectionUtils.isCached(url));
		HttpConnectionUtils.putCache(url, "from the cache");
		assertEquals("from the cache", HttpConnectionUtils.readFromUrl(url));

		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("att", "161");
		assertTrue(HttpConnectionUtils.readFromUrl(query, SEARCH).contains("<number-of-recipes>2</number-of-recipes>"));
		query.put("search", "garlic potatoes");
		assertTrue(HttpConnectionUtils.readFromUrl(query, SEARCH).contains("<number-of-recipes>1</number-of-recipes>"));

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("search", "chicken");
		form.put("type", "simple");
		assertTrue(HttpConnectionUtils.doPost(form, SEARCH).contains("<number-of-recipes>2</number-of-recipes>"));
		assertTrue(HttpConnectionUtils.convertStreamToString(HttpConnectionUtils.doPostIS(form, SEARCH))
				.contains("<title>Ginger Chicken Stir-Fry</title>"));
	}

	@Test
	public void aDownloadCutOffIsNotCachedAndTextIsReadAsUtf8() throws Exception {
		for (int i = 0; i < 3; i++) {
			String url = serve("HTTP/1.0 200 OK\r\nContent-Length: 1000\r\n\r\npart of a file");
			try {
				if (i == 0)
					HttpConnectionUtils.readUrlToFile(url);
				else if (i == 1)
					HttpConnectionUtils.readFromUrlIS(url);
				else
					HttpConnectionUtils.readFromUrl(url);
				fail("a cut-off download counts as done");
			} catch (Exception e) {
				assertFalse(HttpConnectionUtils.isCached(url));
			}
		}
		String text = serve("HTTP/1.0 200 OK\r\nContent-Length: 6\r\n\r\nCrème");
		assertEquals("Crème", HttpConnectionUtils.readFromUrl(text).trim());
	}

	/** An HTTP server on this machine that answers each request with the given raw response and hangs up. */
	static String serve(String response) throws IOException {
		ServerSocket server = new ServerSocket(0);
		Thread t = new Thread(() -> {
			while (true)
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write(response.getBytes("UTF-8"));
				} catch (IOException e) {
				}
		});
		t.setDaemon(true);
		t.start();
		return "http://localhost:" + server.getLocalPort() + "/";
	}

	/** Runs the call on its own thread and fails if it has not returned in time. */
	static <T> T within(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		return task.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void textHelpers() throws Exception {
		assertEquals("x", StringUtils.getTextBetweenTags("a[x]b", "[", "]"));
		assertEquals("", StringUtils.getTextBetweenTags("a x b", "[", "]"));
		assertEquals("hi", StringUtils.getTextBetweenTags("say \"hi\" now", "\"", "\""));
		assertEquals(3, (int) within(() -> StringUtils.countOccurences("a", "banana")));
		assertEquals("x", StringUtils.getTextWithStartingTag("<p a>x</p>", "<p a>"));
		assertEquals("<p b>x</p>", StringUtils.getTextWithStartingTag("<p a><p b>x</p></p><p c>y</p>", "<p a>"));
		assertEquals("x", within(() -> StringUtils.getTextWithStartingTag("<p o><p a>x</p></p>", "<p a>")));
		assertEquals(Arrays.asList("x", "y"), StringUtils.getTextsWithStartingTag("<p a>x</p><p a>y</p>", "<p a>"));
		assertEquals("Bold & 'plain' ", StringUtils.stripTags("<b>Bold</b> &amp; &quot;plain&quot;&nbsp;"));
		assertEquals("Stir Fry  ", StringUtils.removeSpecialChars("Stir-Fry!?"));
		assertEquals(2, StringUtils.countOccurences("aa", "aaaa"));
		assertEquals(0, StringUtils.countOccurences("", "aaaa"));
		assertEquals("a b", StringUtils.stripSpaces("a\t \t b"));
		assertEquals(Arrays.asList("1", "2"), StringUtils.getTextsBetweenTags("<i>1</i><i>2</i>", "<i>", "</i>"));
		assertEquals(123, StringUtils.getNumbers("a1b23"));
		assertEquals("one\ntwo", StringUtils.br2nl("one<BR />two"));
	}

	@Test
	public void objectsAreKeptInSqliteAndStringsInPreferences() {
		Context ctx = RuntimeEnvironment.getApplication();
		Prefferences.put(ctx, "favorites", (Object) new ArrayList<String>(Arrays.asList("a")));
		Prefferences.put(ctx, "favorites", (Object) new ArrayList<String>(Arrays.asList("a", "b")));
		assertEquals(Arrays.asList("a", "b"), Prefferences.getObject(ctx, "favorites"));
		assertEquals(null, Prefferences.getObject(ctx, "shopping"));
		Prefferences.put(ctx, "zip", "10001");
		assertEquals("10001", Prefferences.get(ctx, "zip"));
		assertEquals("none", Prefferences.get(ctx, "city", "none"));
		Prefferences.addImpression(ctx);
		Prefferences.listPrefs(ctx);
		Prefferences.resetAllPrefs(ctx);
		assertEquals("", Prefferences.get(ctx, "zip", "none"));
		Prefferences.addImpression(ctx);
		Prefferences.addImpression(ctx);
		assertEquals(2, Prefferences.getNrImpressions(ctx));
	}
}
