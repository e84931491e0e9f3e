/*
 * Describes one row of the home list: either a recipe category carrying one or two filter ids, or
 * a sponsor row flagged by ad. It is Serializable so it can travel as an Intent extra, but its
 * icon bitmap is transient and fetched lazily from the home feed folder. Equality uses only the
 * fields that identify a row.
 */
package com.calteren.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calteren.G;
import com.calteren.utils.HttpConnectionUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * A row of the home list: a recipe category with one or two filter ids, or a sponsor's row.
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	private String icon;
	private String ends;
	private String searchType;
	private String id1;
	private String name1;
	private String id2;
	private String name2;
	private boolean ad = false;
	private String sponsor;
	private String sponsorUrl;
	/**
	 * Transient, so a deserialized Category starts with no bitmap and getBitmapIcon downloads it
	 * again.
	 */
	private transient Bitmap bitmapIcon;

	public Bitmap getBitmapIcon(Context ctx) {
		// On a failed download the field stays null, and the next call retries.
		if (bitmapIcon == null) {
			try {
				bitmapIcon = BitmapFactory.decodeFile(HttpConnectionUtils.readUrlToFile(G.BASE_URL + "feeds/iphone/home/" + icon));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmapIcon;
	}

	/**
	 * Compares ad, description, icon, both ids and sponsorUrl; the names, ends, searchType and
	 * sponsor are ignored, so two rows differing only in those are equal. hashCode hashes the same
	 * six fields, which keeps equal objects hashing alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Category))
			return false;
		Category c = (Category) o;
		return ad == c.ad && Objects.equals(description, c.description) && Objects.equals(icon, c.icon)
				&& Objects.equals(id1, c.id1) && Objects.equals(id2, c.id2) && Objects.equals(sponsorUrl, c.sponsorUrl);
	}

	@Override
	public int hashCode() {
		return Objects.hash(description, icon, id1, id2, sponsorUrl, ad);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setEnds(String ends) {
		this.ends = ends;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getId1() {
		return id1;
	}

	public void setId1(String id1) {
		this.id1 = id1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getId2() {
		return id2;
	}

	public void setId2(String id2) {
		this.id2 = id2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public boolean isAd() {
		return ad;
	}

	public void setAd(boolean ad) {
		this.ad = ad;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getSponsorUrl() {
		return sponsorUrl;
	}

	public void setSponsorUrl(String sponsorUrl) {
		this.sponsorUrl = sponsorUrl;
	}
}
