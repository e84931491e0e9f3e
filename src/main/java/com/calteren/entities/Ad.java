/*
 * Holds one ad read from rules.xml and decides, from its start and end text, whether it runs now.
 * Setters fill the fields. getImage fetches and decodes the picture on its first call and keeps
 * it, while isActive compares the current time with both bounds on every call.
 */
package com.calteren.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calteren.G;
import com.calteren.utils.HttpConnectionUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One ad of rules.xml; its image lies in the ads folder of the feed.
 */
public class Ad {
	private String id;
	private String url;
	private String categoryCode;
	private String parentCode;
	private String starts;
	private String ends;
	private String desc;
	private String sponsorName;
	private String recipeUrl;
	private String index;
	private Bitmap image;

	public Bitmap getImage() {
		// If the download or decode fails, image stays null and a later call tries again;
		// BitmapFactory.decodeFile also yields null for a file it cannot decode.
		if (image == null) {
			try {
				image = BitmapFactory.decodeFile(HttpConnectionUtils.readUrlToFile(G.ADS_BASE_URL + url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	public boolean isActive() {
		// The ParsePosition overload of parse returns null instead of throwing when text does not
		// match this pattern, and a null bound counts as open. Both bounds are inclusive, so an ad
		// is active at exactly its start or end instant, read in the device's default time zone.
		SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date today = new Date();
		Date from = dateParser.parse(starts, new ParsePosition(0));
		Date to = dateParser.parse(ends, new ParsePosition(0));
		return (from == null || !today.before(from)) && (to == null || !today.after(to));
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public void setStarts(String starts) {
		this.starts = starts;
	}

	public String getEnds() {
		return ends;
	}

	public void setEnds(String ends) {
		this.ends = ends;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSponsorName() {
		return sponsorName;
	}

	public void setSponsorName(String sponsorName) {
		this.sponsorName = sponsorName;
	}

	public String getRecipeUrl() {
		return recipeUrl;
	}

	public void setRecipeUrl(String recipeUrl) {
		this.recipeUrl = recipeUrl;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
