package com.calteren.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calteren.utils.Html;
import com.calteren.utils.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class EntityRulesTest {

	static Document doc(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	static RecipeDetails recipe(String id, String title) throws Exception {
		RecipeDetails r = new RecipeDetails();
		r.loadFromDocument(doc("<recipes><recipe><recipe-id>" + id + "</recipe-id><title>" + title + "</title></recipe></recipes>"));
		return r;
	}

	@Test
	public void aRecipeDocumentIsReadWhole() throws Exception {
		RecipeDetails r = new RecipeDetails();
		r.loadFromDocument(doc("<recipes><recipe><recipe-id>7</recipe-id><title>Soup</title><url>/r/7</url>"
				+ "<introduction><![CDATA[Try <a href=\"/r/8\">bread</a>]]></introduction><source>Mag</source>"
				+ "<publication-date>May 2001</publication-date><author>Al</author><serving-size>4</serving-size>"
				+ "<active-time>10 min</active-time><total-time>1 hr</total-time>"
				+ "<ingredient-group><title>Base</title><ingredient><description>2 cups stock</description><name>stock</name>"
				+ "<quantity>2</quantity><alternate-quantity>a pint</alternate-quantity><unit>cups</unit>"
				+ "<grocery-section>Canned/Tinned Items</grocery-section><checked>true</checked></ingredient></ingredient-group>"
				+ "<preparation-group><title>Cook</title><step>Boil.</step><step>Serve.</step></preparation-group>"
				+ "<preparation-notes-title>Note</preparation-notes-title><preparation-notes>Freezes well</preparation-notes>"
				+ "<image-credit>Jo</image-credit><image-full>photos/7_full.png</image-full>"
				+ "<review><rating>3</rating><text>Good</text><reviewer-info>Bo</reviewer-info><creation-date>2002-01-01</creation-date>"
				+ "</review></recipe></recipes>"));
		assertEquals(Arrays.asList("7", "Soup", "/r/7", "Try <a href=\"/r/8\">bread</a>", "Mag", "May 2001", "Al", "4", "10 min",
				"1 hr", "Note", "Freezes well", "Jo", "photos/7_full.png"),
				Arrays.asList(r.getId(), r.getTitle(), r.getUrl(), r.getIntroduction(), r.getSource(), r.getPublicationDate(),
						r.getAuthor(), r.getServingSize(), r.getActiveTime(), r.getTotalTime(), r.getPreparationNotesTitle(),
						r.getPreparationNotes(), r.getImageCredit(), r.getImageFull()));
		Ingredient i = r.getIngredients().get(0).getIngredients().get(0);
		assertEquals("Base", r.getIngredients().get(0).getTitle());
		assertEquals(Arrays.asList("2 cups stock", "stock", "2", "a pint", "cups", "Canned/Tinned Items"),
				Arrays.asList(i.getDescription(), i.getName(), i.getQuantity(), i.getAlternateQuantity(), i.getUnit(),
						i.getGrocerySection()));
		assertTrue(i.isChecked());
		assertEquals(Arrays.asList("Boil.", "Serve."), r.getPreparationSteps().get(0).getPreparationStep());
		Review v = r.getReviews().get(0);
		assertEquals(Arrays.asList("3", "Good", "Bo", "2002-01-01"),
				Arrays.asList(v.getRating(), v.getText(), v.getReviewerInfo(), v.getCreationDate()));
		assertTrue(r.toRecipe().isPhotoed());
	}

	@Test
	public void aRecipeWithoutPhotoOrReviewsReadsEmpty() throws Exception {
		RecipeDetails r = recipe("8", "Bread");
		assertEquals("", r.getImageFull());
		assertEquals(0, r.getReviews().size());
		assertEquals("", r.getIntroduction());
		assertFalse(r.toRecipe().isPhotoed());
		assertEquals(null, r.getBmp());
	}

	@Test
	public void recipesSortZToAAndAreEqualOnlyBySameId() throws Exception {
		ArrayList<RecipeDetails> list = new ArrayList<RecipeDetails>(
				Arrays.asList(recipe("1", "banana bread"), recipe("2", "Apple pie"), recipe("3", "Cherry tart")));
		Collections.sort(list);
		Collections.reverse(list);
		assertEquals("Apple pie|banana bread|Cherry tart|", list.get(0).getTitle() + "|" + list.get(1).getTitle() + "|"
				+ list.get(2).getTitle() + "|");

		TreeSet<RecipeDetails> set = new TreeSet<RecipeDetails>(list);
		assertTrue(set.add(recipe("4", "Apple pie")));
		assertFalse(set.add(recipe("2", "Apple pie")));
		assertEquals(4, set.size());
		assertEquals(recipe("2", "x"), recipe("2", "y"));
		assertNotEquals(recipe("2", "x"), recipe("5", "x"));
	}

	static Ad ad(String starts, String ends) {
		Ad ad = new Ad();
		ad.setStarts(starts);
		ad.setEnds(ends);
		return ad;
	}

	@Test
	public void anAdIsActiveOnlyInsideItsWindow() {
		assertTrue(ad("2020-01-01 00:00:00", "2099-12-31 23:59:59").isActive());
		assertFalse(ad("2098-01-01 00:00:00", "2099-12-31 23:59:59").isActive());
		assertFalse(ad("2019-01-01 00:00:00", "2019-12-31 23:59:59").isActive());
		assertTrue(ad("", "soon").isActive());
	}

	@Test
	public void categoriesForTheSameRowAreEqual() {
		Category a = new Category();
		a.setDescription("Picks");
		a.setIcon("p.png");
		a.setAd(true);
		a.setSponsorUrl("s.xml");
		Category b = new Category();
		b.setDescription("Picks");
		b.setIcon("p.png");
		b.setAd(true);
		b.setSponsorUrl("s.xml");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		b.setSponsorUrl("t.xml");
		assertNotEquals(a, b);
	}

	@Test
	public void xmlAndHtmlHelpers() throws Exception {
		Document d = doc("<a x=\"1\">\n<b>t<i/></b></a>");
		assertEquals("1", Xml.getAttribute(d.getDocumentElement(), "x"));
		assertEquals("", Xml.getAttribute(d.getDocumentElement(), "y"));
		assertEquals("t", Xml.innerHtml(Xml.getChildByTagName(d.getDocumentElement(), "b")));
		assertEquals(null, Xml.getChildByTagName(d.getDocumentElement(), "c"));
		try {
			Xml.getAttribute(d.getDocumentElement().getFirstChild(), "x");
			assertTrue("a text node has no attributes", false);
		} catch (NullPointerException expected) {
		}
		assertEquals("5 < 6 & \"7\" \u2014 A &lt;", Html.replaceHtmlEntities("5 &lt; 6 &amp; &quot;7&quot; &#8212; &#65; &amp;lt;"));
	}
}
