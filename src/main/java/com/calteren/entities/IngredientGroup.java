/*
 * Groups a titled run of ingredients; loadFromDocument fills the list in feed order, and
 * getIngredients hands out the live list.
 */
package com.calteren.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class IngredientGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	String title;
	ArrayList<Ingredient> ingredients = new ArrayList<Ingredient>();

	public String getTitle() {
		return title;
	}

	public ArrayList<Ingredient> getIngredients() {
		return ingredients;
	}
}
