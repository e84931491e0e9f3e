/*
 * Builds a checklist of ingredients for the recipes passed in the "recs" intent extra, grouping
 * rows under one header per grocery section. Each ingredient with a non-blank name gets a row with
 * a checkbox. The checkbox state is written back onto the Ingredient object and greys the row
 * text. Tapping the row toggles the box, and the clear button unchecks every box. Section blocks
 * are placed in the order given by G.INGREDIENTS, with unmatched sections after them. On pause and
 * on destroy, saveData merges these recipes, with their check state, into the list stored under
 * "shopping".
 */
package com.calteren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteren.entities.Ingredient;
import com.calteren.entities.IngredientGroup;
import com.calteren.utils.Prefferences;
import com.calteren.utils.StringUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class ShoppingIngredients extends NavigationActivity
{
   /**
    * Holds the most recently created instance so kill() can close this screen from other code;
    * each onCreate overwrites it.
    */
   public static Activity self = null;
   
   LinearLayout content = null;
   Button back = null;
   Button clear = null;
   /**
    * These are the same recipe objects the checkboxes mutate, and saveData merges them into
    * storage.
    */
   ArrayList<com.calteren.entities.RecipeDetails> recipes = null;
   ArrayList<Ingredient> ingredients = new ArrayList<Ingredient>();
   /**
    * Every checkbox built in onCreate is kept here so the clear button can reach all of them.
    */
   ArrayList<CheckBox> checkboxes = new ArrayList<CheckBox>();
   
   /**
    * Finishes the instance held in self, if there is one, then clears the reference so a second
    * call does nothing.
    */
   public static void kill()
   {
      if(self != null)
         self.finish();
      
      self = null;
   }
   
   @Override
   public void onStart()
   {
      super.onStart();
      // The analytics session is opened here and closed in onStop, and each start also logs a
      // UserView event.
      FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
      FlurryAgent.onEvent("UserView", null);
   }
   
   @Override
   public void onStop()
   {
      super.onStop();
      FlurryAgent.onEndSession(this);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      self = this;
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.shopping_ingredients);
      initNavigation();
      swapToShoppinglist();

      back = (Button)findViewById(R.id.back);
      clear = (Button)findViewById(R.id.clear);
      content = (LinearLayout)findViewById(R.id.content);
      
      back.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            finish();
         }
      });

      clear.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Unchecking fires each box's change listener, so the text turns black again and each
            // ingredient's checked flag is reset as well.
            for(CheckBox cb:checkboxes)
             cb.setChecked(false);
         }
      });
      
      // This is the list built by ShoppingList; it holds exactly one recipe when the single extra
      // is set.
      recipes =  (ArrayList<com.calteren.entities.RecipeDetails>)getIntent().getSerializableExtra("recs");
      
      Log.d("STEP ","1");
      
      // Only the single-recipe view gets a title line, and tapping it opens the recipe screen for
      // recipes.get(0) with fromShop set.
      if(getIntent().getBooleanExtra("single", false))
      {
         Log.d("STEP ","2");
         TextView tv = new TextView(this);
         tv.setPadding(10, 8, 10, 6);
         tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
         tv.setText(recipes.get(0).getTitle());
         tv.setTextColor(0xff000000);
         tv.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               com.calteren.entities.RecipeDetails recd = recipes.get(0);
               FlurryAgent.onEvent("ShoppingListDetailView", null);
               // RecipeDetails here is the screen class in this package, not the entity type,
               // which this file always writes with its full package name.
               Intent i = new Intent(ShoppingIngredients.this, RecipeDetails.class);
               i.putExtra("recd", recd);
               i.putExtra("fromShop", true);
               startActivity(i);
            }
         });

         content.addView(tv);
      }
      
      // Maps a grocery section name to the vertical block that collects its rows; the first
      // ingredient of a section creates the block and its upper-cased header.
      HashMap<String,LinearLayout> sections = new HashMap<String, LinearLayout>();
      
      for(com.calteren.entities.RecipeDetails details:recipes)
      {
         for(IngredientGroup g1:details.getIngredients())
         {
            for(Ingredient ing:g1.getIngredients())
            {
               // Ingredients with a missing or blank name produce no row and no checkbox.
               if(ing.getName()==null || ing.getName().trim().length() == 0) continue;
               
               LinearLayout ll = null;
               
               if(sections.get(ing.getGrocerySection()) != null)
                  ll = sections.get(ing.getGrocerySection());
               else
               {
                  ll = new LinearLayout(this);
                  ll.setOrientation(LinearLayout.VERTICAL);
                  sections.put(ing.getGrocerySection(), ll);

                  TextView header = new TextView(this);
                  header.setText(ing.getGrocerySection().toUpperCase());
                  header.setPadding(10, 5, 0, 5);
                  header.setTextSize(12);
                  header.setTextColor(0xff444444);
                  header.setBackgroundResource(R.drawable.header_bg);
                  ll.addView(header, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
               }
               
               LinearLayout row = new LinearLayout(this);
               row.setPadding(5, 4, 5, 4);
               row.setGravity(Gravity.CENTER_VERTICAL);
               
               final CheckBox ck = new CheckBox(this);
               
               row.addView(ck);
               checkboxes.add(ck);
               
               final TextView title = new TextView(this);
               title.setTextColor(0xff000000);
               title.setTextSize(15);
               title.setTypeface(Typeface.DEFAULT_BOLD);
               
               String str = "";
               
               // Quantity wins over the alternate quantity, and the unit is added only if present.
               // Example: quantity empty, alternate "1/2" and unit "cup" give "1/2 cup " followed
               // by the stripped name.
               if(ing.getQuantity()!=null && ing.getQuantity().length()>0)
               {
                  str = str + ing.getQuantity() + " ";
               }else if(ing.getAlternateQuantity() != null && ing.getAlternateQuantity().length()>0)
               {
                  str = str + ing.getAlternateQuantity() + " ";
               }
               
               
               if(ing.getUnit()!=null && ing.getUnit().length()>0)
               {
                  str = str + ing.getUnit() + " ";
               }
               str = str +  StringUtils.stripTags(ing.getName());
               
               title.setText(str);
               
               title.setPadding(8, 0, 0, 0);
               row.addView(title);
               
               ImageView sep = new ImageView(this);
               sep.setImageResource(R.drawable.separationline);
               
               ll.addView(row);
               ll.addView(sep);
               
               // A tap anywhere on the row flips the checkbox, which then runs the change listener
               // below.
               row.setOnClickListener(new OnClickListener()
               {
                  @Override
                  public void onClick(View v)
                  {
                     if(ck.isChecked())
                        ck.setChecked(false);
                     else
                        ck.setChecked(true);
                  }
               });
               
               ck.setOnCheckedChangeListener(new OnCheckedChangeListener()
               {
                  @Override
                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                  {
                     // Checked rows turn grey and unchecked rows black; the flag is stored on the
                     // Ingredient so that saveData persists it.
                     if(isChecked)
                        title.setTextColor(0xffcccccc);
                     else
                        title.setTextColor(0xff000000);
                     
                     ing.setChecked(isChecked);
                  }
               });
               
               // This runs after the listener is attached, so a checked state loaded from storage
               // also greys the title on first display.
               ck.setChecked(ing.isChecked());
            }
         }
      }
      
      // Known sections go into their slot from G.INGREDIENTS; unknown ones are appended after them
      ArrayList<LinearLayout> ls = new ArrayList<LinearLayout>();
      // One empty placeholder is made per G.INGREDIENTS entry, so each section lands in its fixed
      // slot whatever order the HashMap iterates in.
      for(int i=0;i<G.INGREDIENTS.size();i++)
         ls.add(new LinearLayout(this));
      
      for(String key:sections.keySet())
      {
         LinearLayout ll = sections.get(key);
         // Lookup uses the upper-cased key, and -1 means the section has no slot and goes after
         // all slotted ones.
         int pos = G.INGREDIENTS.indexOf(key.toUpperCase());
         
         Log.d("POS", pos + " " + key);
         
         if(pos > -1)
         {
            ls.get(pos).addView(ll);
         }else
         {
            LinearLayout xx = new LinearLayout(this);
            xx.addView(ll);
            ls.add(ll);
         }
      }
      
      // Placeholders have no parent, so getParent() returns null and the resulting exception is
      // swallowed. A block already inside another layout is detached first, because a view with a
      // parent cannot be added to content.
      for(LinearLayout ll:ls)
      {
         try
         {
            ((ViewGroup)ll.getParent()).removeView(ll);
         }catch(Exception e){}
            content.addView(ll);
      }
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // Data is saved on destroy as well as on pause; each save rewrites the same merged list.
      saveData();
   }
   
   @Override
   public void onPause()
   {
      super.onPause();
      saveData();
   }
   
   /**
    * Reads the stored "shopping" list, merges the recipes on this screen into it through a TreeSet
    * ordered by RecipeDetails' natural ordering, and writes the result back.
    */
   void saveData()
   {
      ArrayList<com.calteren.entities.RecipeDetails> prefRecipes = (ArrayList<com.calteren.entities.RecipeDetails>)Prefferences.getObject(this, "shopping");
      
      TreeSet<com.calteren.entities.RecipeDetails>setPref = new TreeSet<com.calteren.entities.RecipeDetails>();
      
      // add returns false when an equal recipe is already present; removing and re-adding then
      // swaps in the later object. Example: stored [A, B] and on-screen [B2], where B2 equals B,
      // give {A, B2}, so the on-screen copy with its checks wins.
      for(com.calteren.entities.RecipeDetails rec:prefRecipes)
         if(!setPref.add(rec))
         {
            setPref.remove(rec);
            setPref.add(rec);
         }
      
      for(com.calteren.entities.RecipeDetails rec:recipes)
         if(!setPref.add(rec))
         {
            setPref.remove(rec);
            setPref.add(rec);
         }
   
      // The list is rebuilt in the set's sort order, which is the order ShoppingList shows after
      // it reloads.
      prefRecipes = new ArrayList<com.calteren.entities.RecipeDetails>();
      
      for(com.calteren.entities.RecipeDetails rec:setPref)
       prefRecipes.add(rec);
      
      Prefferences.put(this, "shopping", prefRecipes);
   }
}
