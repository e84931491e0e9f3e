/*
 * Holds one user review as text fields that RecipeDetails.loadFromDocument sets directly, each
 * trimmed and empty when the feed omits its tag.
 */
package com.calteren.entities;

import java.io.Serializable;

public class Review implements Serializable {
	private static final long serialVersionUID = 1L;

	String rating;
	String text;
	String reviewerInfo;
	String creationDate;

	public String getRating() {
		return rating;
	}

	public String getText() {
		return text;
	}

	public String getReviewerInfo() {
		return reviewerInfo;
	}

	public String getCreationDate() {
		return creationDate;
	}
}
