package com.calteren;

import android.widget.ImageView;

/**
 * One search filter: its label, the grid image that toggles it and whether it is selected.
 */
public class Filter {
	private String name;
	private ImageView img;
	private boolean selected = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ImageView getImg() {
		return img;
	}

	public void setImg(ImageView img) {
		this.img = img;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The id is not stored: each call looks the current name up in G.FILTER_IDS, so setName also
	 * changes what this returns.
	 */
	public String getNr() {
		return G.FILTER_IDS.get(name);
	}
}
