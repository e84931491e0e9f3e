/*
 * Carries one ingredient line of a recipe. RecipeDetails.loadFromDocument, in the same package,
 * writes the package-private fields directly; outside the package only checked can be changed.
 */
package com.calteren.entities;

import java.io.Serializable;

public class Ingredient implements Serializable {
	private static final long serialVersionUID = 1L;

	String description;
	String name;
	String quantity;
	String alternateQuantity;
	String unit;
	String grocerySection;
	/**
	 * False unless the feed's checked text reads true, ignoring case.
	 */
	boolean checked;

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getAlternateQuantity() {
		return alternateQuantity;
	}

	public String getUnit() {
		return unit;
	}

	public String getGrocerySection() {
		return grocerySection;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
