package com.calteren.entities;

import java.util.ArrayList;

/**
 * The recipes loaded so far for one search, and how many the server has in all.
 */
public class SearchResults {
	/**
	 * Not derived from recipes: it is set from the server's total and can exceed recipes.size()
	 * while pages remain.
	 */
	private int totalResults = 0;
	private ArrayList<Recipe> recipes = new ArrayList<Recipe>();

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public ArrayList<Recipe> getRecipes() {
		return recipes;
	}

	public void addRecipe(Recipe recipe) {
		recipes.add(recipe);
	}

	public void addRecipes(ArrayList<Recipe> more) {
		recipes.addAll(more);
	}
}
