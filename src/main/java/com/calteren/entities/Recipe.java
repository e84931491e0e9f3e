/*
 * Carries the summary of one recipe, as lists show it, and moves between screens as the
 * Serializable rec extra. Setters fill every field. Rating, review count and the would-make-again
 * share are kept as feed text, not numbers. RecipeDetails.toRecipe builds one from a full recipe,
 * filling only id, title, source, description and photoed.
 */
package com.calteren.entities;

import android.widget.ImageView;

import java.io.Serializable;

/**
 * A recipe as a search result or feed item lists it.
 */
public class Recipe implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	private String source;
	private String rating;
	private String willprepareagain;
	private String reviewcount;
	/**
	 * True when the recipe has a photo; toRecipe sets it from a non-empty imageFull.
	 */
	private boolean photoed;
	private boolean winepaired;
	private boolean quicked;
	private boolean partofmenu;
	private String link;
	private String photo;
	/**
	 * Transient because a view cannot be serialized, so a Recipe read back from an extra has a
	 * null image until setImage is called.
	 */
	private transient ImageView image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getWillprepareagain() {
		return willprepareagain;
	}

	public void setWillprepareagain(String willprepareagain) {
		this.willprepareagain = willprepareagain;
	}

	public String getReviewcount() {
		return reviewcount;
	}

	public void setReviewcount(String reviewcount) {
		this.reviewcount = reviewcount;
	}

	public boolean isPhotoed() {
		return photoed;
	}

	public void setPhotoed(boolean photoed) {
		this.photoed = photoed;
	}

	public void setWinepaired(boolean winepaired) {
		this.winepaired = winepaired;
	}

	public void setQuicked(boolean quicked) {
		this.quicked = quicked;
	}

	public void setPartofmenu(boolean partofmenu) {
		this.partofmenu = partofmenu;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}
}
