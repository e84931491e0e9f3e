/*
 * Loads advertising rules from an XML file into six static lists, one per placement, and hands out
 * random picks from them. downloadAdConfig fetches the rules on a background thread and writes
 * them into the cache directory. loadAdConfig later parses that cached copy, or the bundled asset
 * when the cache file is missing or won't open. It turns each child node of a placement section
 * into an Ad and keeps only the active ones. The get methods return null on an empty list, so
 * callers check the matching has method first. showInterstitialAd builds its view tree in code and
 * lays it over the activity's content.
 */
package com.calteren;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteren.entities.Ad;
import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.StringUtils;
import com.calteren.utils.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdManager {

	/**
	 * These lists are static, so they live for the whole process and are shared by every caller;
	 * loadAdConfig fills them and the getters read them.
	 */
	static ArrayList<Ad> startUp = new ArrayList<Ad>();
	static ArrayList<Ad> homeButtons = new ArrayList<Ad>();
	static ArrayList<Ad> homeSearch = new ArrayList<Ad>();
	static ArrayList<Ad> browseSponsor = new ArrayList<Ad>();
	static ArrayList<Ad> bumper = new ArrayList<Ad>();
	static ArrayList<Ad> interstitial = new ArrayList<Ad>();

	static int interstitialFrequency = 10;
	
	/**
	 * Set only after all six sections parse without an outer exception. A failed pass therefore
	 * runs again on the next call, and it appends to whatever lists were already filled.
	 */
	static boolean loaded = false;

	/**
	 * Runs on a new thread so the caller never waits on the network. Any failure is swallowed,
	 * which leaves the previous cached file in place. Because loadAdConfig stops once loaded is
	 * true, a download that finishes after loading only takes effect in a later process.
	 */
	public static void downloadAdConfig() {
		new Thread() {
			@Override
			public void run() {
				try {
					String ads_data = HttpConnectionUtils.readFromUrl("http://www.foodsite.example/feeds/iphone/ads/rules.xml");
					StringUtils.writeToFile(HttpConnectionUtils.CACHE_DIR + "rules.xml", ads_data);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public static void loadAdConfig(Context ctx) {
		if (loaded)
			return;

		// Let's load up some ads
		// start up ads
		InputStream docStream = null;

		// A cached download takes precedence over the rules bundled in assets.
		File adFile = new File(HttpConnectionUtils.CACHE_DIR + "rules.xml");
		if (adFile.exists()) {
			try {
				docStream = new FileInputStream(adFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				docStream = ctx.getAssets().open("rules.xml");
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		// fall back to the bundled rules if the cached file couldn't be opened
		if (docStream == null) {
			try {
				docStream = ctx.getAssets().open("rules.xml");
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		// Both sources failed; every list stays empty, so each has method returns false.
		if (docStream == null) {
			Log.d("AdManager problem", "couldn't find rules.xml in assets or downloaded");
			return;
		}

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the rules come from the network, so don't resolve external entities
			try {
				// Parsers that don't support these features throw here; the empty catch lets
				// parsing go on without them.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(docStream);

			// first process start-up
			Element r = (Element) doc.getElementsByTagName("start-up").item(0);

			NodeList nl = r.getChildNodes();
			// Child nodes include any whitespace text between elements. The per-node try drops a
			// node that fails and carries on with its siblings.
			for (int i = 0; i < nl.getLength(); i++) {
				try {
					Node n = nl.item(i);
					System.out.println("Node "+n.getNodeName());
					Ad ad = new Ad();
					ad.setId(Xml.getAttribute(n, "id"));
					ad.setUrl(Xml.getAttribute(n, "url"));
					ad.setCategoryCode(Xml.getAttribute(n, "category-code"));
					ad.setParentCode(Xml.getAttribute(n, "parent-code"));
					ad.setStarts(Xml.getAttribute(n, "starts"));
					ad.setEnds(Xml.getAttribute(n, "ends"));

					// Called before the active check, so an exception from it drops this entry
					// through the inner catch.
					ad.getImage();
					// Inactive entries are discarded here and never reach the list.
					if (ad.isActive()) {
						startUp.add(ad);
					}
				} catch (Exception e) {
				}

			}

			// now process home buttons
			r = (Element) doc.getElementsByTagName("home-buttons").item(0);

			// Home buttons are the only section that also reads desc, sponsor-name, recipeUrl and
			// index.
			nl = r.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				try {
					Node n = nl.item(i);
					Ad ad = new Ad();
					ad.setId(Xml.getAttribute(n, "id"));
					ad.setUrl(Xml.getAttribute(n, "url"));
					ad.setCategoryCode(Xml.getAttribute(n, "category-code"));
					ad.setDesc(Xml.getAttribute(n, "desc"));
					ad.setSponsorName(Xml.getAttribute(n, "sponsor-name"));
					ad.setRecipeUrl(Xml.getAttribute(n, "recipeUrl"));
					ad.setIndex(Xml.getAttribute(n, "index"));
					ad.setParentCode(Xml.getAttribute(n, "parent-code"));
					
					ad.setStarts(Xml.getAttribute(n, "starts"));
					ad.setEnds(Xml.getAttribute(n, "ends"));

					ad.getImage();
					if (ad.isActive()) {
						homeButtons.add(ad);
					}
				} catch (Exception e) {
				}
			}

			// Now process home search
			r = (Element) doc.getElementsByTagName("home-search").item(0);

			// Same shape as the start-up loop, filling homeSearch.
			nl = r.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				try {
					Node n = nl.item(i);
					Ad ad = new Ad();
					ad.setId(Xml.getAttribute(n, "id"));
					ad.setUrl(Xml.getAttribute(n, "url"));
					ad.setCategoryCode(Xml.getAttribute(n, "category-code"));
					ad.setParentCode(Xml.getAttribute(n, "parent-code"));
					
					ad.setStarts(Xml.getAttribute(n, "starts"));
					ad.setEnds(Xml.getAttribute(n, "ends"));

					ad.getImage();
					if (ad.isActive()) {
						homeSearch.add(ad);
					}
				} catch (Exception e) {
				}
			}

			// now process browser sponsor
			r = (Element) doc.getElementsByTagName("browse-sponsor").item(0);

			// Same shape as the start-up loop, filling browseSponsor.
			nl = r.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				try {
					Node n = nl.item(i);
					Ad ad = new Ad();
					ad.setId(Xml.getAttribute(n, "id"));
					ad.setUrl(Xml.getAttribute(n, "url"));
					ad.setCategoryCode(Xml.getAttribute(n, "category-code"));
					ad.setParentCode(Xml.getAttribute(n, "parent-code"));
					
					ad.setStarts(Xml.getAttribute(n, "starts"));
					ad.setEnds(Xml.getAttribute(n, "ends"));

					ad.getImage();
					if (ad.isActive()) {
						browseSponsor.add(ad);
					}
				} catch (Exception e) {
				}
			}

			// now process bumpers
			r = (Element) doc.getElementsByTagName("bumper").item(0);

			// Same shape as the start-up loop, filling bumper.
			nl = r.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				try {
					Node n = nl.item(i);
					Ad ad = new Ad();
					ad.setId(Xml.getAttribute(n, "id"));
					ad.setUrl(Xml.getAttribute(n, "url"));
					ad.setCategoryCode(Xml.getAttribute(n, "category-code"));
					ad.setParentCode(Xml.getAttribute(n, "parent-code"));
					
					ad.setStarts(Xml.getAttribute(n, "starts"));
					ad.setEnds(Xml.getAttribute(n, "ends"));

					ad.getImage();
					if (ad.isActive()) {
						bumper.add(ad);
					}
				} catch (Exception e) {
				}
			}

			// now process interstitial
			r = (Element) doc.getElementsByTagName("interstitial").item(0);

			// Same shape as the start-up loop, filling interstitial.
			nl = r.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				try {
					Node n = nl.item(i);
					Ad ad = new Ad();
					ad.setId(Xml.getAttribute(n, "id"));
					ad.setUrl(Xml.getAttribute(n, "url"));
					ad.setCategoryCode(Xml.getAttribute(n, "category-code"));
					ad.setParentCode(Xml.getAttribute(n, "parent-code"));
					
					ad.setStarts(Xml.getAttribute(n, "starts"));
					ad.setEnds(Xml.getAttribute(n, "ends"));

					ad.getImage();
					if (ad.isActive()) {
						interstitial.add(ad);
					}
				} catch (Exception e) {
				}
			}
			
			loaded = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean hasStartUpAds() {
		return startUp.size() > 0;
	}

	/**
	 * Picks uniformly at random; with three ads, nextInt(3) yields 0, 1 or 2. The other get
	 * methods follow the same rule.
	 */
	public static Ad getStartupAd() {
		if (startUp.size() < 1)
			return null;

		Random rand = new Random();

		return startUp.get(rand.nextInt(startUp.size()));
	}

	public static boolean hasHomeButtonAds() {
		return homeButtons.size() > 0;
	}

	/**
	 * Returns the shared list itself, so changes a caller makes show up for every later caller.
	 */
	public static ArrayList<Ad> getHomeButtonAds() {
		return homeButtons;
	}

	public static boolean hasSearchAds() {
		return homeSearch.size() > 0;
	}

	public static Ad getSearchAd(){
		if (homeSearch.size() < 1)
			return null;

		Random rand = new Random();

		return homeSearch.get(rand.nextInt(homeSearch.size()));
	}

	public static boolean hasBrowseSponsorAds() {
		return browseSponsor.size() > 0;
	}

	public static Ad getBrowseSponsorAd() {
		if (browseSponsor.size() < 1)
			return null;

		Random rand = new Random();

		return browseSponsor.get(rand.nextInt(browseSponsor.size()));
	}

	public static boolean hasBumperAds() {
		return bumper.size() > 0;
	}

	public static Ad getBumperAd() {
		if (bumper.size() < 1)
			return null;

		Random rand = new Random();
		return bumper.get(rand.nextInt(bumper.size()));
	}

	public static boolean hasInterstitialAds() {
		return interstitial.size() > 0;
	}

	public static Ad getInterstitialAd() {
		if (interstitial.size() < 1)
			return null;

		Random rand = new Random();

		return interstitial.get(rand.nextInt(interstitial.size()));
	}

	/**
	 * Expects at least one interstitial ad to be loaded, because the picked ad is used without a
	 * null check. The activity's layout must contain a RelativeLayout with id allContent. The tree
	 * is a backgrounded RelativeLayout wrapping a vertical LinearLayout: a bold header, then a
	 * black centered box holding the ad image.
	 */
	public static void showInterstitialAd(Activity ctx) {
		RelativeLayout add = new RelativeLayout(ctx);
		add.setBackgroundResource(R.drawable.bg_home);

		LinearLayout add2 = new LinearLayout(ctx);
		add2.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(ctx);
		tv.setTextSize(20);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(0,9,0,9);
		tv.setText("Advertisment");
		tv.setGravity(Gravity.CENTER);

		add2.addView(tv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout bgg = new LinearLayout(ctx);
		bgg.setOrientation(LinearLayout.VERTICAL);
		bgg.setGravity(Gravity.CENTER);
		bgg.setBackgroundColor(Color.BLACK);

		Ad ad = AdManager.getInterstitialAd();
		ImageView iv = new ImageView(ctx);
		iv.setImageBitmap(ad.getImage());
		// LayoutParams sizes are in pixels, so the image box is 300 by 300 pixels on every screen
		// density.
		bgg.addView(iv,new LinearLayout.LayoutParams(300,300));

		add2.addView(bgg,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		add.addView(add2,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));


		RelativeLayout rll = (RelativeLayout) ctx.findViewById(R.id.allContent);
		// Added as the last child so it draws above the existing content; this method never
		// removes it.
		rll.addView(add,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}
}
