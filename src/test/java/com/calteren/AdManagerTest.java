package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.StringUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdManagerTest extends AppTestCase {

	@Test
	public void theBundledRulesGiveOneActiveAdPerPlacementWithItsImage() {
		AdManager.loadAdConfig(RuntimeEnvironment.getApplication());
		assertTrue(AdManager.hasStartUpAds() && AdManager.hasSearchAds() && AdManager.hasBrowseSponsorAds()
				&& AdManager.hasBumperAds() && AdManager.hasInterstitialAds());
		assertEquals("Grill Masters' Picks", AdManager.getHomeButtonAds().get(0).getDesc());
		assertEquals("sponsor_recipes.xml", AdManager.getHomeButtonAds().get(0).getRecipeUrl());
		assertNotNull(AdManager.getStartupAd().getImage());
		assertNotNull(AdManager.getBumperAd());
		// loaded once per process
		AdManager.loadAdConfig(RuntimeEnvironment.getApplication());
		assertEquals(1, AdManager.getHomeButtonAds().size());
	}

	@Test
	public void downloadedRulesAreCachedForTheNextLoadAndAdsOutsideTheirWindowDropped() {
		File cached = new File(HttpConnectionUtils.CACHE_DIR + "rules.xml");
		AdManager.downloadAdConfig();
		waitFor(() -> cached.exists() && StringUtils.readFile(cached).contains("</rules>"));
		AdManager.loadAdConfig(RuntimeEnvironment.getApplication());
		assertEquals("Acme Summer Grilling", AdManager.getHomeButtonAds().get(0).getDesc());
		assertEquals(1, AdManager.startUp.size());
		assertEquals(1, AdManager.interstitial.size());
	}

	@Test
	public void noRulesLeaveEveryPlacementEmpty() {
		new File(HttpConnectionUtils.CACHE_DIR).mkdirs();
		StringUtils.writeToFile(HttpConnectionUtils.CACHE_DIR + "rules.xml", "<rules><start-up/></rules>");
		AdManager.loadAdConfig(RuntimeEnvironment.getApplication());
		assertFalse(AdManager.loaded);
		assertFalse(AdManager.hasHomeButtonAds() || AdManager.hasSearchAds() || AdManager.hasInterstitialAds());
		assertEquals(null, AdManager.getSearchAd());
	}
}
