/*
 * Holds a titled run of preparation steps as plain untrimmed strings, filled in feed order by
 * RecipeDetails.loadFromDocument.
 */
package com.calteren.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class PreparationGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	String title;
	ArrayList<String> preparationStep = new ArrayList<String>();

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getPreparationStep() {
		return preparationStep;
	}
}
