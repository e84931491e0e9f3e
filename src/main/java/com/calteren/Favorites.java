/*
 * Shows the user's favorite recipes, read from preferences under the "favorites" key, in one of
 * three orders: stored order reversed, natural sort order reversed, or plain stored order. Each
 * tab handler rereads the whole list from storage, records the active tab in selected and installs
 * a fresh adapter. Deletions write the reduced list back to storage. An edit mode rebuilds the
 * adapter with checkboxes and turns the edit button into a cancel button by swapping its listener.
 * A static reference to the running instance lets other code close it through kill.
 */
package com.calteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.calteren.adapters.FavoritesAdapter;
import com.calteren.utils.Prefferences;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;

public class Favorites extends NavigationActivity
{
	/**
	 * Holds the most recently created instance so that kill can finish it from outside.
	 */
	public static Activity self = null;
	
	/**
	 * Finishes the held activity if there is one, and always leaves self null, so a second call
	 * does nothing.
	 */
	public static void kill()
	{
		if (self != null){
			self.finish();
		}
		self = null;
	}
	
	/**
	 * Tab codes stored in selected; the long-click delete uses them to choose which loader
	 * rebuilds the list.
	 */
	public static final int ADDED = 2;
	public static final int ALPHABETICAL = 3;
	public static final int ALL = 4;
	
	ListView list = null;
	// tabs
	Button justAdded = null;
	Button alphabetical = null;
	Button seeAll = null;
	// selected, by default - just added
	int selected = ADDED;
	/**
	 * Passed to every adapter the loaders build; edit mode passes true directly instead of reading
	 * this field.
	 */
	boolean showCheckboxes = false;
	ImageButton editButton = null;
	Button delete = null;
	
	/**
	 * Always the list as currently shown, so adapter positions index it directly.
	 */
	ArrayList<com.calteren.entities.RecipeDetails> recipes = null;
	FavoritesAdapter adapter = null;
	
	//Flurry
	public void onStart()
	{
		// The analytics session is started here and ended in onStop.
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onEvent("UserView", null);
	}
	
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		// Set first so that kill can reach this instance once it exists.
		self = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorites);
		
		initNavigation();
		swapToFavorites();
		// tabs
		justAdded = (Button) findViewById(R.id.justAdded);
		alphabetical = (Button) findViewById(R.id.alphabetical);
		seeAll = (Button) findViewById(R.id.seeAll);
		
		list = (ListView) findViewById(R.id.list);
		
		editButton = (ImageButton) findViewById(R.id.editButton);
		delete = (Button) findViewById(R.id.delete);
		
		editButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				showCheckboxes();
			}});
		
		//Flurry
		FlurryAgent.onEvent("FavoritesListView", null);
		
		// A failed read or a failed cast gives an empty list, and the null check below covers a
		// missing entry, so recipes is never null afterwards.
		try{
			recipes = (ArrayList<com.calteren.entities.RecipeDetails>) Prefferences.getObject(this, 
					"favorites");
		}catch(Exception e){
			recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
		}
		if (recipes == null){
			recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
		}
		if (recipes.size() > 0){
			findViewById(R.id.tipNo).setVisibility(View.GONE);
		}else{
			findViewById(R.id.tipNo).setVisibility(View.VISIBLE);
		}
		// Reverses the stored order to match the default ADDED tab; for example, stored [A, B, C]
		// is shown as [C, B, A].
		ArrayList<com.calteren.entities.RecipeDetails> recipes2 = new ArrayList<com.calteren.entities.RecipeDetails>();
		for (int i = recipes.size() -1; i > -1; i--){
			recipes2.add(recipes.get(i));
		}
		recipes = recipes2;
		
		adapter = new FavoritesAdapter(this, 0, recipes, showCheckboxes);
		// A zero (transparent) cache color hint keeps the list from painting a solid background
		// while it scrolls.
		list.setCacheColorHint(0);
		list.setDividerHeight(1);
		list.setDivider(getResources().getDrawable(R.drawable.div_gray));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				// position indexes recipes as displayed, so the tapped row's recipe is passed as
				// the "recd" extra.
				com.calteren.entities.RecipeDetails recd = recipes.get(position);
				
				//Flurry
				FlurryAgent.onEvent("FavoriteDetailView", null);
				
				Intent i = new Intent(Favorites.this, RecipeDetails.class);
				i.putExtra("recd", recd);
				i.putExtra("fromFav", true);
				startActivity(i);
			}});
		
		list.setOnItemLongClickListener(new OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, final int position, long arg3) 
			{
				new AlertDialog.Builder(Favorites.this)
				.setTitle("Warning")
				.setMessage("Are you sure you want to remove this recipe from Favorites?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int wich) 
					{
						// The position indexes the list as currently shown, which may be reversed
						// or sorted, so removing by it removes the row the user pressed. That
						// recipe is then taken out of the stored list, which stays oldest first.
						ArrayList<com.calteren.entities.RecipeDetails> stored = (ArrayList<com.calteren.entities.RecipeDetails>) Prefferences.getObject(Favorites.this, "favorites");
						// ArrayList.remove(Object) finds the recipe in stored by equals, so the
						// shown copy must compare equal to its stored counterpart.
						stored.remove(recipes.remove(position));
						Prefferences.put(Favorites.this, "favorites", stored);
						// Reloads whichever tab is active so the list is rebuilt from storage in
						// that tab's order.
						if (selected == ALL){
							loadAll();
						}else if (selected == ALPHABETICAL){
							loadAlphabetical();
						}else{
							loadJustAdded();
						}
					}})
					.setNegativeButton("No", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int wich) 
						{
						}})
					.create().show();
				// The long click is consumed, so the regular item click does not fire as well.
				return true;
			}});
		
		justAdded.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				loadJustAdded();
				// Only two tab backgrounds are swapped; the seeAll button never shows a selected
				// state.
				justAdded.setBackgroundResource(R.drawable.tab_left_sel);
				alphabetical.setBackgroundResource(R.drawable.tab_right);
			}});
		
		alphabetical.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				loadAlphabetical();
				justAdded.setBackgroundResource(R.drawable.tab_left);
				alphabetical.setBackgroundResource(R.drawable.tab_right_sel);
			}});
		
		seeAll.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				loadAll();
			}});
	}
	
	/**
	 * Enters edit mode: it rebuilds the adapter with checkboxes, hides the nav bar, shows delete
	 * and rebinds the edit button to cancel.
	 */
	void showCheckboxes()
	{
		editButton.setBackgroundResource(R.drawable.btn_cancel);
		adapter = new FavoritesAdapter(this, 0, recipes, true);
		list.setAdapter(adapter);
		findViewById(R.id.navBar).setVisibility(View.INVISIBLE);
		delete.setVisibility(View.VISIBLE);
		list.invalidate();
		
		// A new delete listener is set on every entry into edit mode and replaces the previous
		// one.
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View view) 
			{
				// Keeps only unchecked rows; deleting with nothing checked saves the same list
				// back. The stored list keeps its own oldest-first order.
				ArrayList<com.calteren.entities.RecipeDetails> recs = new ArrayList<com.calteren.entities.RecipeDetails>();
				for (com.calteren.entities.RecipeDetails rec : recipes)
				{
					if (rec.isChecked  == false){
						recs.add(rec);
					}
				}
				recipes = recs;
				ArrayList<com.calteren.entities.RecipeDetails> stored = (ArrayList<com.calteren.entities.RecipeDetails>) Prefferences.getObject(Favorites.this, "favorites");
				// retainAll keeps each stored entry that equals some unchecked shown entry, and it
				// keeps the stored order.
				stored.retainAll(recipes);
				Prefferences.put(Favorites.this, "favorites", stored);
				findViewById(R.id.tipNo).setVisibility(recipes.size() > 0 ? View.GONE : View.VISIBLE);
				
				editButton.setBackgroundResource(R.drawable.btn_edit);
				// The list is not reloaded after a delete, so the remaining rows keep the order of
				// the current tab.
				adapter = new FavoritesAdapter(Favorites.this, 0, recipes, false);
				list.setAdapter(adapter);
				findViewById(R.id.navBar).setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
				list.invalidate();
				
				// Rebinds the edit button so that the next press enters edit mode again; the
				// button toggles by swapping listeners.
				editButton.setOnClickListener(new OnClickListener(){
					public void onClick(View view) {
						showCheckboxes();
					}});
			}
		});
		
		// Cancel leaves edit mode without touching storage.
		editButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) 
			{
				editButton.setBackgroundResource(R.drawable.btn_edit);
				adapter = new FavoritesAdapter(Favorites.this, 0, recipes, false);
				list.setAdapter(adapter);
				findViewById(R.id.navBar).setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
				list.invalidate();
				
				editButton.setOnClickListener(new OnClickListener(){
					public void onClick(View view) {
						showCheckboxes();
					}});
			}});
	}
	
	/**
	 * Rereads storage and shows it newest-added first, as onCreate does; the same fallback makes a
	 * failed or missing read an empty list.
	 */
	void loadJustAdded()
	{
		selected = ADDED;
		try{
			recipes = (ArrayList<com.calteren.entities.RecipeDetails>) Prefferences.getObject(this, 
					"favorites");
		}catch(Exception e){
			recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
		}
		if (recipes == null){
			recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
		}
		ArrayList<com.calteren.entities.RecipeDetails> recipes2 = new ArrayList<com.calteren.entities.RecipeDetails>();
		for (int i = recipes.size() -1; i > -1; i--){
			recipes2.add(recipes.get(i));
		}
		recipes = recipes2;
		adapter = new FavoritesAdapter(this, 0, recipes, showCheckboxes);
		list.setCacheColorHint(0);
		list.setDividerHeight(1);
		list.setAdapter(adapter);
		if (recipes.size() > 0){
			findViewById(R.id.tipNo).setVisibility(View.GONE);
		}else{
			findViewById(R.id.tipNo).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rereads storage, sorts by RecipeDetails' natural ordering, then reverses; for example,
	 * sorted [A, B, C] is shown as [C, B, A].
	 */
	void loadAlphabetical()
	{
		selected = ALPHABETICAL;
		try{
			recipes = (ArrayList<com.calteren.entities.RecipeDetails>) Prefferences.getObject(this, 
					"favorites");
		}catch(Exception e){
			recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
		}
		if (recipes == null){
			recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
		}
		// Sorting the freshly read list in place is fine because it is replaced by the reversed
		// copy below.
		Collections.sort(recipes);
		ArrayList<com.calteren.entities.RecipeDetails> recipes2 = new ArrayList<com.calteren.entities.RecipeDetails>();
		for (int i = recipes.size() -1; i > -1; i--){
			recipes2.add(recipes.get(i));
		}
		recipes = recipes2;
		adapter = new FavoritesAdapter(this, 0, recipes, showCheckboxes);
		list.setCacheColorHint(0);
		list.setDividerHeight(1);
		list.setAdapter(adapter);
		if (recipes.size() > 0){
			findViewById(R.id.tipNo).setVisibility(View.GONE);
		}else{
			findViewById(R.id.tipNo).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rereads storage and shows it in stored order with no reversing, so on a layout with no
	 * sorting this is the oldest-first view.
	 */
	void loadAll()
	{
		selected = ALL;
		try{
			recipes = (ArrayList<com.calteren.entities.RecipeDetails>) Prefferences.getObject(this, 
					"favorites");
		}catch(Exception e){
			recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
		}
		if (recipes == null){
			recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
		}
		adapter = new FavoritesAdapter(this, 0, recipes, showCheckboxes);
		list.setCacheColorHint(0);
		list.setDividerHeight(1);
		list.setAdapter(adapter);
		if (recipes.size() > 0){
			findViewById(R.id.tipNo).setVisibility(View.GONE);
		}else{
			findViewById(R.id.tipNo).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Releases the bitmaps of the recipes in the current list only; recipes removed earlier
		// are no longer in it.
		for (com.calteren.entities.RecipeDetails rec : recipes)
		{
			rec.recycleBmp();
		}
		G.gc();
	}
}
