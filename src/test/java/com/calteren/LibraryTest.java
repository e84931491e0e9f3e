/*
 * Tests the helpers directly: HttpConnectionUtils downloads and its file cache keyed by URL,
 * StringUtils text parsing, and Prefferences storage. serve starts a small local HTTP server that
 * sends one fixed raw response, used to send a body shorter than its Content-Length. within runs a
 * call on a daemon thread with a ten second limit, so a helper that never returns fails the test
 * instead of hanging it.
 */
package com.calteren;

import static org.junit.Assert.*;
import static com.calteren.utils.HttpConnectionUtils.*;
import static com.calteren.utils.StringUtils.*;
import static org.robolectric.Shadows.*;

import android.*;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.location.*;
import com.calteren.utils.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.robolectric.*;

public class LibraryTest extends AppTestCase {

	static final String SEARCH = "http://www.recipes.example/tools/searchresults/recipes/xml";

	@Test
	public void theFirstDownloadsIntoAFreshCacheFolderSucceed() throws Exception {
		// File.delete removes a folder only when it is empty, so the assertion also shows the
		// cache held no files.
		File cache = new File(CACHE_DIR);
		cache.delete();
		assertTrue(!cache.exists());
		String photo = "http://www.cookbook.example/photos/101_116.png";
		// The download recreates the cache folder and returns the path of a file that decodes as
		// an image.
		assertNotNull(BitmapFactory.decodeFile(readUrlToFile(photo)));
		// The photo is the folder's only file, so removing it lets the folder be deleted.
		cache.listFiles()[0].delete();
		cache.delete();
		String buttons = "http://feeds.example/feeds/iphone/home/buttons.xml";
		// With the folder gone, reading the entry's path (the md5 of the URL) gives empty text
		// instead of throwing.
		assertTrue(readFile(new File(cache, md5(buttons))).isEmpty());
		assertTrue(convertStreamToString(readFromUrlIS(buttons)).contains("Weeknight Chicken"));
	}

	@Test
	public void getsAreCachedAndPostsSendTheirFields() throws Exception {
		// A GET with its query in the URL, which is then cached under that URL.
		String url = SEARCH + "?search=&type=drink&resultOffset=0&pageSize=50&att=54";
		assertTrue(readFromUrl(url).contains("<number-of-recipes>1</number-of-recipes>"));
		assertTrue(isCached(url));
		// Overwriting the cached text changes what the next read returns, so reads are served from
		// the cache.
		putCache(url, "from the cache");
		assertEquals("from the cache", readFromUrl(url));

		// The same query built from a map; adding a search term narrows two results to one.
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("att", "161");
		assertTrue(readFromUrl(query, SEARCH).contains("<number-of-recipes>2</number-of-recipes>"));
		query.put("search", "garlic potatoes");
		assertTrue(readFromUrl(query, SEARCH).contains("<number-of-recipes>1</number-of-recipes>"));

		// A POST of form fields, read both as a string and as a stream.
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("search", "chicken");
		form.put("type", "simple");
		assertTrue(doPost(form, SEARCH).contains("<number-of-recipes>2</number-of-recipes>"));
		assertTrue(convertStreamToString(doPostIS(form, SEARCH))
				.contains("<title>Ginger Chicken Stir-Fry</title>"));
	}

	@Test
	public void aDownloadCutOffIsNotCachedAndTextIsReadAsUtf8() throws Exception {
		// The server claims 1000 bytes but sends 14, and each of the three readers must throw and
		// cache nothing.
		for (int i = 0; i < 3; i++) {
			String url = serve("HTTP/1.0 200 OK\r\nContent-Length: 1000\r\n\r\npart of a file");
			try {
				if (i == 0)
					readUrlToFile(url);
				else if (i == 1)
					readFromUrlIS(url);
				else
					readFromUrl(url);
				// fail throws AssertionError, which is not an Exception, so the catch below does
				// not take it.
				fail("a cut-off download counts as done");
			} catch (Exception e) {
				assertFalse(isCached(url));
			}
		}
		// "Crème" is 6 bytes in UTF-8, since è takes two bytes, so the length matches only when
		// the text is sent and read as UTF-8.
		String text = serve("HTTP/1.0 200 OK\r\nContent-Length: 6\r\n\r\nCrème");
		assertEquals("Crème", readFromUrl(text).trim());
	}

	/** An HTTP server on this machine that answers each request with the given raw response and hangs up. */
	static String serve(String response) throws IOException {
		// Port 0 lets the system pick a free port.
		ServerSocket server = new ServerSocket(0);
		Thread t = new Thread(() -> {
			while (true)
				try (Socket s = server.accept()) {
					// Reads at most one 4096-byte chunk of the request without parsing it, then
					// sends the response; the try closes the socket, which hangs up.
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write(response.getBytes("UTF-8"));
				} catch (IOException e) {
				}
		});
		// A daemon thread, so its endless accept loop does not keep the JVM running.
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
		// get throws TimeoutException after ten seconds; the daemon thread may keep running.
		return task.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void textHelpers() throws Exception {
		assertEquals("x", getTextBetweenTags("a[x]b", "[", "]"));
		// With no start tag present the result is empty.
		assertEquals("", getTextBetweenTags("a x b", "[", "]"));
		assertEquals("hi", getTextBetweenTags("say \"hi\" now", "\"", "\""));
		// "a" occurs 3 times in "banana"; within guards against a loop that never ends.
		assertEquals(3, (int) within(() -> countOccurences("a", "banana")));
		assertEquals("x", getTextWithStartingTag("<p a>x</p>", "<p a>"));
		// With nested tags the text runs to the close tag that matches the start, keeping the
		// inner tags.
		assertEquals("<p b>x</p>", getTextWithStartingTag("<p a><p b>x</p></p><p c>y</p>", "<p a>"));
		// The start tag here is not at the front of the text.
		assertEquals("x", within(() -> getTextWithStartingTag("<p o><p a>x</p></p>", "<p a>")));
		assertEquals(Arrays.asList("x", "y"), getTextsWithStartingTag("<p a>x</p><p a>y</p>", "<p a>"));
		// &amp; becomes &, &quot; becomes ' and &nbsp; becomes a space.
		assertEquals("Bold & 'plain' ", stripTags("<b>Bold</b> &amp; &quot;plain&quot;&nbsp;"));
		// '-', '!' and '?' each become a space.
		assertEquals("Stir Fry  ", removeSpecialChars("Stir-Fry!?"));
		// Counting does not overlap: "aa" is found twice in "aaaa", and an empty pattern counts 0.
		assertEquals(2, countOccurences("aa", "aaaa"));
		assertEquals(0, countOccurences("", "aaaa"));
		assertEquals("a b", stripSpaces("a\t \t b"));
		assertEquals(Arrays.asList("1", "2"), getTextsBetweenTags("<i>1</i><i>2</i>", "<i>", "</i>"));
		// The digits are joined in order, 1 then 23, giving 123.
		assertEquals(123, getNumbers("a1b23"));
		assertEquals("one\ntwo", br2nl("one<BR />two"));
	}

	@Test
	public void objectsAreKeptInSqliteAndStringsInPreferences() {
		Context ctx = RuntimeEnvironment.getApplication();
		// A second put on the same key replaces the first list.
		Prefferences.put(ctx, "favorites", (Object) new ArrayList<String>(Arrays.asList("a")));
		Prefferences.put(ctx, "favorites", (Object) new ArrayList<String>(Arrays.asList("a", "b")));
		assertEquals(Arrays.asList("a", "b"), Prefferences.getObject(ctx, "favorites"));
		// A key that was never stored gives null.
		assertEquals(null, Prefferences.getObject(ctx, "shopping"));
		Prefferences.put(ctx, "zip", "10001");
		assertEquals("10001", Prefferences.get(ctx, "zip"));
		assertEquals("none", Prefferences.get(ctx, "city", "none"));
		Prefferences.addImpression(ctx);
		Prefferences.listPrefs(ctx);
		// After reset the zip reads as an empty string, not the default, and the impression count
		// starts again from zero, so two adds give 2.
		Prefferences.resetAllPrefs(ctx);
		assertEquals("", Prefferences.get(ctx, "zip", "none"));
		Prefferences.addImpression(ctx);
		Prefferences.addImpression(ctx);
		assertEquals(2, Prefferences.getNrImpressions(ctx));
	}
}
