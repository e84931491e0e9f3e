package com.calteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.entities.RecipeDetails;
import com.calteren.utils.Prefferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShoppingTest extends AppTestCase {

	static ShoppingList open(String... ids) throws Exception {
		Prefferences.put(RuntimeEnvironment.getApplication(), "shopping", saved(ids));
		return start(ShoppingList.class, new Intent().putExtra("scr", NavigationActivity.SCREEN_SHOPPING_LIST));
	}

	/** The ingredient rows of each section, in screen order. */
	static ArrayList<CheckBox> boxes(ViewGroup v, ArrayList<CheckBox> found) {
		for (int i = 0; i < v.getChildCount(); i++)
			if (v.getChildAt(i) instanceof CheckBox)
				found.add((CheckBox) v.getChildAt(i));
			else if (v.getChildAt(i) instanceof ViewGroup)
				boxes((ViewGroup) v.getChildAt(i), found);
		return found;
	}

	@Test
	public void createListGroupsAllIngredientsBySectionAndKeepsTheTicks() throws Exception {
		ShoppingList s = open("101", "102");
		assertEquals(Arrays.asList("Lemon Roast Chicken|", "Ginger Chicken Stir-Fry|"), rows((ListView) s.findViewById(R.id.list)));
		s.findViewById(R.id.createList).performClick();
		Intent all = shadowOf(s).getNextStartedActivity();
		ActivityController<ShoppingIngredients> c = Robolectric.buildActivity(ShoppingIngredients.class, all).setup();
		LinearLayout content = (LinearLayout) c.get().findViewById(R.id.content);
		// each row: its check box, then its text
		assertEquals("FRESH PRODUCE||2 lemons||1 tablespoon ginger|MEAT/POULTRY||1 whole chicken||1 lb chicken thighs|"
				+ "DAIRY||2 tablespoons unsalted butter|ASIAN MARKET||2 tablespoons oyster sauce|", texts(content));

		ArrayList<CheckBox> ticks = boxes(content, new ArrayList<CheckBox>());
		((ViewGroup) ticks.get(0).getParent()).performClick();
		TextView lemons = (TextView) ((ViewGroup) ticks.get(0).getParent()).getChildAt(1);
		assertTrue(ticks.get(0).isChecked());
		assertEquals(0xffcccccc, lemons.getCurrentTextColor());
		ticks.get(5).setChecked(true);
		c.get().findViewById(R.id.clear).performClick();
		assertEquals(false, ticks.get(5).isChecked());
		assertEquals(0xff000000, lemons.getCurrentTextColor());
		ticks.get(2).setChecked(true);
		c.pause().stop().destroy();

		ShoppingIngredients again = start(ShoppingIngredients.class, new Intent().putExtra("recs",
				(ArrayList<?>) Prefferences.getObject(s, "shopping")));
		ArrayList<CheckBox> kept = boxes((ViewGroup) again.findViewById(R.id.content), new ArrayList<CheckBox>());
		assertEquals(Arrays.asList(false, false, true, false, false, false),
				Arrays.asList(kept.get(0).isChecked(), kept.get(1).isChecked(), kept.get(2).isChecked(),
						kept.get(3).isChecked(), kept.get(4).isChecked(), kept.get(5).isChecked()));
	}

	@Test
	public void aTappedRecipeShowsItsIngredientsUnderAHeaderThatOpensIt() throws Exception {
		ShoppingList s = open("101", "104");
		((ListView) s.findViewById(R.id.list)).performItemClick(null, 1, 1);
		ShoppingIngredients one = start(ShoppingIngredients.class, shadowOf(s).getNextStartedActivity());
		LinearLayout content = (LinearLayout) one.findViewById(R.id.content);
		// the nameless "salt to taste" gets no row
		assertEquals("Garlic Mashed Potatoes|FRESH PRODUCE||3 lb russet potatoes||6 garlic cloves|", texts(content));
		content.getChildAt(0).performClick();
		Intent details = shadowOf(one).getNextStartedActivity();
		assertEquals("104", ((RecipeDetails) details.getSerializableExtra("recd")).getId());
	}

	@Test
	public void removedRecipesGoAndCanBeAddedAgain() throws Exception {
		ShoppingList s = open("101", "102", "103");
		ListView list = (ListView) s.findViewById(R.id.list);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Ginger Chicken Stir-Fry|", "Chocolate Layer Cake|"), rows(list));
		s.findViewById(R.id.editButton).performClick();
		((CheckBox) list.getAdapter().getView(1, null, list).findViewWithTag("check")).setChecked(true);
		s.findViewById(R.id.delete).performClick();
		assertEquals(Arrays.asList("Ginger Chicken Stir-Fry|"), rows(list));

		com.calteren.RecipeDetails d = RecipeDetailsTest.open("101");
		for (int twice = 0; twice < 2; twice++) {
			d.addToShoppingList();
			waitFor(() -> ((ArrayList<?>) Prefferences.getObject(s, "shopping")).size() == 2);
		}
		s.onResume();
		assertEquals(Arrays.asList("Ginger Chicken Stir-Fry|", "Lemon Roast Chicken|"), rows(list));
	}
}
