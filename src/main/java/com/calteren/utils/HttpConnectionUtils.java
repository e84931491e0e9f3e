/*
 * Fetches URL contents over HTTP with the Apache client and caches GET responses as files under
 * CACHE_DIR, each named by the MD5 hex of its URL. The GET readers first ask isCached. On a hit
 * they read the file; on a miss they download the body and store it, and any failure is rethrown
 * as a generic "No internet connection" exception. The POST helpers send UTF-8 form parameters and
 * never touch the cache. getClient runs before every request and tries to create the cache
 * directory, and md5 supplies the key that all cache methods share.
 */
package com.calteren.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Used to perform transactioning with the server
 * 
 */
public class HttpConnectionUtils {

	/**
	 * Holds the most recently built client; each getClient call overwrites it with a new instance.
	 */
	static DefaultHttpClient client;
	/**
	 * Every cache file path is this prefix plus md5(url), so the trailing slash is what separates
	 * folder and file name.
	 */
	public static final String CACHE_DIR = Environment
			.getExternalStorageDirectory() + "/calteren/";

	/**
	 * Because getClient is called before any FileOutputStream is opened in the download paths, the
	 * directory exists in time for the cache file to be created; a mkdirs failure is silently
	 * ignored.
	 */
	public static DefaultHttpClient getClient() {

		client = new DefaultHttpClient();
		try {
			File cache = new File(CACHE_DIR);
			if (!cache.exists())
				cache.mkdirs();
		} catch (Exception e) {
		}
		return client;
	}

	/**
	 * A cache hit is served with no age check. On a miss, any exception from the request, the body
	 * read or putCache is replaced by a generic one, so callers cannot tell the causes apart.
	 */
	public static String readFromUrl(String url) throws Exception {
		String response = "";
		if (isCached(url))
			response = StringUtils.readFile(CACHE_DIR + HttpConnectionUtils.md5(url));
		else {
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse resp = getClient().execute(httpGet);
				// convertStreamToString rebuilds the body line by line with the platform
				// separator, so the cached text can differ byte for byte from what the server
				// sent.
				response = convertStreamToString(resp.getEntity().getContent());
				putCache(url, response);
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("No internet connection");
			}
		}
		return response;
	}

	/**
	 * Returns the cache file path instead of the content. It copies raw bytes, so unlike
	 * readFromUrl it keeps binary bodies intact.
	 */
	public static String readUrlToFile(String url) throws Exception {
		if (isCached(url))
			return CACHE_DIR + HttpConnectionUtils.md5(url);
		else {
			HttpGet httpGet = new HttpGet(url);
			File outputFile = new File(CACHE_DIR
					+ HttpConnectionUtils.md5(url));

			try {
				HttpResponse resp = getClient().execute(httpGet);
				FileOutputStream out = new FileOutputStream(outputFile);
				InputStream fis = resp.getEntity().getContent();

				int len;
				byte[] buf = new byte[1024];
				// Copies in 1024-byte chunks until read reports no more data.
				while ((len = fis.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				out.close();
				fis.close();

			} catch (Exception e) {
				e.printStackTrace();
				// The partial file must go, because isCached checks only existence and would
				// otherwise serve a truncated download as a hit.
				outputFile.delete();
				throw new Exception("No internet connection");
			}
		}
		return CACHE_DIR + HttpConnectionUtils.md5(url);

	}

	/**
	 * If the cached file exists but cannot be opened, the exception is swallowed and execution
	 * falls through to a fresh download that overwrites it.
	 */
	public static InputStream readFromUrlIS(String url) throws Exception {
		InputStream is;
		if (isCached(url)) {
			try {
				is = getCacheIS(url);
				return is;
			} catch (Exception e) {
			}
		} 

		
			HttpGet httpGet = new HttpGet(url);
			File outputFile = new File(CACHE_DIR + HttpConnectionUtils.md5(url));

			try {
				HttpResponse resp = getClient().execute(httpGet);
				FileOutputStream out = new FileOutputStream(outputFile);
				InputStream fis = resp.getEntity().getContent();

				int len;
				byte[] buf = new byte[1024];
				while ((len = fis.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				out.close();
				fis.close();
				is = new FileInputStream(outputFile);

			} catch (Exception e) {
				e.printStackTrace();
				outputFile.delete();
				throw new Exception("No internet connection");
			}
		
		return is;

	}

	/**
	 * Appends the params to the URL as a query string and returns the contents
	 * 
	 * @param params
	 * @param uploadUrl
	 * @return
	 * @throws Exception
	 */
	public static String readFromUrl(HashMap<String, Object> params,
			String uploadUrl) throws Exception {
		Set<Entry<String, Object>> entryset = params.entrySet();
		Iterator<Entry<String, Object>> iterator = entryset.iterator();
		String prms = "";
		if (!uploadUrl.contains("?"))
			prms = "?sent=sa";
		while (iterator.hasNext()) {
			Entry<String, Object> mapentry = iterator.next();
			String key = mapentry.getKey().toString();
			Object value = mapentry.getValue();
			prms += "&" + key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		return readFromUrl(uploadUrl + prms);
	}

	/**
	 * Returns null on any failure. The URL and every parameter, values included, are written to
	 * the debug log.
	 */
	public static String doPost(HashMap<String, String> params, String url) {
		HttpPost httpost = new HttpPost(url);
		String result = null;
		try {
			httpost.setURI(new URI(url));
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		Set<Entry<String, String>> entryset = params.entrySet();
		Iterator<Entry<String, String>> iterator = entryset.iterator();
		Log.d("Posted URL: ", url + " ");
		while (iterator.hasNext()) {
			Entry<String, String> mapentry = iterator.next();
			String key = mapentry.getKey().toString();
			String value = mapentry.getValue();
			nvps.add(new BasicNameValuePair(key, value));
			Log.d("Posted param: ", key + " = " + value);
		}

		try {
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			try {
				httpost.setURI(new URI(url));
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
			HttpResponse resp = getClient().execute(httpost);
			HttpEntity entity = resp.getEntity();
			result = convertStreamToString(entity.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Adds a "hash" entry with the current time in milliseconds to the caller's own map before
	 * sending. Returns the live response stream, which the caller must read and close, or null on
	 * failure.
	 */
	public static InputStream doPostIS(HashMap<String, String> params, String url) {
		HttpPost httpost = new HttpPost(url);
		params.put("hash", System.currentTimeMillis() + "");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		Set<Entry<String, String>> entryset = params.entrySet();
		Iterator<Entry<String, String>> iterator = entryset.iterator();
		while (iterator.hasNext()) {
			Entry<String, String> mapentry = iterator.next();
			String key = mapentry.getKey().toString();
			String value = mapentry.getValue();
			nvps.add(new BasicNameValuePair(key, value));
			
		}
		InputStream result = null;
		try {
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse resp = getClient().execute(httpost);
			HttpEntity entity = resp.getEntity();
			result = entity.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Decodes as UTF-8 and appends the separator after every line, including the last, so "a\r\nb"
	 * becomes "a"+sep+"b"+sep. The input stream is closed in all cases, and read errors surface as
	 * RuntimeException.
	 */
	public static String convertStreamToString(InputStream is) {

        
        BufferedReader   din = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        StringBuffer sb = new StringBuffer();
        String separator = System.getProperty("line.separator");
        try {           
            String line;
            while ((line = din.readLine()) != null) {
             sb.append(line).append(separator);
            }
        } catch (Exception ex) {
        	throw new RuntimeException(ex);
        } finally {
            try {
            	is.close();
            } catch (Exception ex) { }
        }
         
        return sb.toString();
	}

	/**
	 * The resulting hex string is the cache file name for a URL.
	 */
	public static String md5(String s) {
		final String MD5 = "MD5";
		MessageDigest digest = null;
		try {
			// Create MD5 Hash
			digest = MessageDigest.getInstance(MD5);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		digest.update(s.getBytes());
		// Signum 1 keeps the value non-negative, so toString(16) gives no minus sign. Leading zero
		// digits are dropped, so a name can be shorter than 32 characters.
		BigInteger bi = new BigInteger(1, digest.digest());
		return bi.toString(16);
	}

	/**
	 * Existence is the only test; there is no expiry.
	 */
	public static boolean isCached(String url) {
		File f = new File(CACHE_DIR + md5(url));
		return f.exists();
	}
	
	public static String getCache(String url) {
		return StringUtils.readFile(CACHE_DIR + HttpConnectionUtils.md5(url));
	}

	/**
	 * Throws if the file is missing. The caller owns and must close the returned stream.
	 */
	public static InputStream getCacheIS(String url)
			throws FileNotFoundException {
		File f = new File(CACHE_DIR + HttpConnectionUtils.md5(url));
		InputStream file = new FileInputStream(f);
		return file;
	}

	public static void putCache(String url, String data) {
		StringUtils.writeToFile(CACHE_DIR + HttpConnectionUtils.md5(url), data);
	}

	/**
	 * Encodes with the platform default charset, unlike the UTF-8 decoding in
	 * convertStreamToString.
	 */
	public static InputStream convertStringToStream(String data) {
		return new ByteArrayInputStream(data.getBytes());
	}

}
