/*
 * Builds a full recipe from the getRecipes XML and serves it to screens and to saved lists.
 * loadFromDocument walks the first recipe element, copying single fields through text and repeated
 * groups through children into ingredient, preparation and review objects. Identity is the id
 * alone, and equals, hashCode and compareTo all agree on it. The photo is fetched lazily by getBmp
 * and dropped by recycleBmp; because it is transient, it is never part of the serialized form.
 */
package com.calteren.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.Xml;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A whole recipe as the getRecipes feed gives it. Saved lists of these are stored serialized;
 * the thumbnail is not.
 */
public class RecipeDetails implements Serializable, Comparable<RecipeDetails> {
	private static final long serialVersionUID = 1L;
	static final String PHOTO_BASE_URL = "http://www.recipes.example/";

	private String id;
	private String title;
	private String url;
	private String introduction;
	private String source;
	private String publicationDate;
	private String author;
	private String servingSize;
	private String activeTime;
	private String totalTime;
	private ArrayList<IngredientGroup> ingredients = new ArrayList<IngredientGroup>();
	private ArrayList<PreparationGroup> preparationSteps = new ArrayList<PreparationGroup>();
	private String preparationNotes;
	private String preparationNotesTitle;
	private String imageCredit;
	private String imageFull;
	private ArrayList<Review> reviews = new ArrayList<Review>();
	/**
	 * Public and not transient, so a selection mark is stored along with saved lists.
	 */
	public boolean isChecked = false;
	private transient Bitmap bmp;

	public void loadFromDocument(Document doc) {
		// Takes the first recipe element anywhere in the document; a document with none leaves r
		// null, and the first text call throws.
		Node r = doc.getElementsByTagName("recipe").item(0);
		id = text(r, "recipe-id");
		title = text(r, "title");
		url = text(r, "url");
		introduction = text(r, "introduction");
		source = text(r, "source");
		publicationDate = text(r, "publication-date");
		author = text(r, "author");
		servingSize = text(r, "serving-size");
		activeTime = text(r, "active-time");
		totalTime = text(r, "total-time");
		preparationNotesTitle = text(r, "preparation-notes-title");
		preparationNotes = text(r, "preparation-notes");
		imageCredit = text(r, "image-credit");
		imageFull = text(r, "image-full");
		// The lists are appended to, not cleared, so each call adds its groups after any already
		// present.
		for (Node g : children(r, "ingredient-group")) {
			IngredientGroup group = new IngredientGroup();
			group.title = text(g, "title");
			for (Node i : children(g, "ingredient")) {
				Ingredient ing = new Ingredient();
				ing.description = text(i, "description");
				ing.name = text(i, "name");
				ing.quantity = text(i, "quantity");
				ing.alternateQuantity = text(i, "alternate-quantity");
				ing.unit = text(i, "unit");
				ing.grocerySection = text(i, "grocery-section");
				ing.checked = Boolean.parseBoolean(text(i, "checked"));
				group.ingredients.add(ing);
			}
			ingredients.add(group);
		}
		for (Node g : children(r, "preparation-group")) {
			PreparationGroup group = new PreparationGroup();
			group.title = text(g, "title");
			// Steps keep their raw text content, unlike the trimmed fields read through text.
			for (Node s : children(g, "step"))
				group.preparationStep.add(s.getTextContent());
			preparationSteps.add(group);
		}
		for (Node v : children(r, "review")) {
			Review review = new Review();
			review.rating = text(v, "rating");
			review.text = text(v, "text");
			review.reviewerInfo = text(v, "reviewer-info");
			review.creationDate = text(v, "creation-date");
			reviews.add(review);
		}
	}

	/**
	 * Reads the first direct child with this tag. A missing child gives an empty string instead of
	 * null, so callers can test the length without a null check.
	 */
	private static String text(Node parent, String tag) {
		String s = Xml.innerHtml(Xml.getChildByTagName(parent, tag));
		return s == null ? "" : s.trim();
	}

	/**
	 * Unlike getChildByTagName, collects every direct child with the tag, in document order;
	 * deeper descendants are not searched.
	 */
	private static ArrayList<Node> children(Node parent, String tag) {
		ArrayList<Node> res = new ArrayList<Node>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (tag.equals(nl.item(i).getNodeName()))
				res.add(nl.item(i));
		return res;
	}

	public Recipe toRecipe() {
		Recipe rec = new Recipe();
		rec.setId(id);
		rec.setTitle(title);
		rec.setSource(source);
		rec.setDescription(introduction);
		// Relies on loadFromDocument having set imageFull, which text never leaves null.
		rec.setPhotoed(imageFull.length() > 0);
		return rec;
	}

	public Bitmap getBmp() {
		// Downloads only when a photo name exists; a failed load leaves bmp null, so the next call
		// tries again.
		if (bmp == null && imageFull != null && imageFull.length() > 0) {
			try {
				bmp = BitmapFactory.decodeFile(HttpConnectionUtils.readUrlToFile(PHOTO_BASE_URL + imageFull));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	/**
	 * Frees the bitmap's pixels and clears the field, so a later getBmp fetches a fresh copy
	 * instead of returning a recycled bitmap.
	 */
	public void recycleBmp() {
		if (bmp != null)
			bmp.recycle();
		bmp = null;
	}

	@Override
	public int compareTo(RecipeDetails other) {
		// The same id means equal, matching equals. Otherwise titles compare case-insensitively in
		// reverse, because other is the receiver: this Apple against other Cake gives a positive
		// result, so Cake sorts first. Equal titles fall back to reversed id order.
		if (id.equals(other.id))
			return 0;
		int c = other.title.compareToIgnoreCase(title);
		return c != 0 ? c : other.id.compareTo(id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RecipeDetails && id.equals(((RecipeDetails) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getSource() {
		return source;
	}

	public String getPublicationDate() {
		return publicationDate;
	}

	public String getAuthor() {
		return author;
	}

	public String getServingSize() {
		return servingSize;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public ArrayList<IngredientGroup> getIngredients() {
		return ingredients;
	}

	public ArrayList<PreparationGroup> getPreparationSteps() {
		return preparationSteps;
	}

	public String getPreparationNotes() {
		return preparationNotes;
	}

	public String getPreparationNotesTitle() {
		return preparationNotesTitle;
	}

	public String getImageCredit() {
		return imageCredit;
	}

	public String getImageFull() {
		return imageFull;
	}

	public ArrayList<Review> getReviews() {
		return reviews;
	}
}
