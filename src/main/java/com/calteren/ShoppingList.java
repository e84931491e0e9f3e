/*
 * Shows the recipes stored under the "shopping" preference and lets the user open ingredient
 * checklists or remove recipes. The create-list button sends every recipe to ShoppingIngredients,
 * while tapping one row sends just that recipe with the single flag. Recipes are removed either by
 * a long-press confirmation or through an edit mode, where the adapter shows checkboxes and the
 * delete button drops the checked ones. Both paths write the shortened list back to storage.
 * onResume reloads from storage through loadAll, so changes saved by ShoppingIngredients when it
 * pauses appear on return.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.calteren.adapters.ShoppingListAdapter;
import com.calteren.utils.Prefferences;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ShoppingList extends NavigationActivity
{
   /**
    * Holds the most recently created instance so kill() can finish it from other code; kill()
    * clears it.
    */
   public static Activity self = null;
   
   ListView list = null;
   Button createList = null;

   /**
    * Holds the list last read from or written to storage; adapter positions index straight into
    * it.
    */
   ArrayList<com.calteren.entities.RecipeDetails> recipes = null;

   ImageButton editButton = null;
   
   Button delete = null;
   
   ShoppingListAdapter adapter = null;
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
      setContentView(R.layout.shopping);
      initNavigation();
      swapToShoppinglist();
      FlurryAgent.onEvent("ShoppingListListView", null);
      
      list = (ListView)findViewById(R.id.list);
      createList = (Button)findViewById(R.id.createList);
      editButton = (ImageButton)findViewById(R.id.editButton);
      delete = (Button)findViewById(R.id.delete);
      
      editButton.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View arg0)
         {
            showCheckboxes();
         }
      });
      
      
      // A failed read and a missing value both end as an empty list, so later code never sees
      // null.
      try
      {
         recipes = (ArrayList<com.calteren.entities.RecipeDetails>)Prefferences.getObject(this, "shopping");
      }catch(Exception e)
      {
         recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
      }
    
      if(recipes == null) recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
      
      // The no-recipes tip and the greyed create-list colour track whether the list is empty.
      if(recipes.size()>0)
      {
         findViewById(R.id.tipNo).setVisibility(View.GONE);
         
         createList.setTextColor(0xff444444);
      }
      else
      {
         createList.setTextColor(0xffcccccc);
         findViewById(R.id.tipNo).setVisibility(View.VISIBLE);
      }
      
      createList.setOnClickListener(new OnClickListener()
      {
         
         @Override
         public void onClick(View v)
         {
            // Taps are ignored while the list is empty, which matches the greyed button colour.
            if(recipes.size() == 0) return;
            Intent i = new Intent(ShoppingList.this, ShoppingIngredients.class);
            i.putExtra("recs", recipes);
            startActivity(i);
         }
      });
      
      adapter = new ShoppingListAdapter(this, 0, recipes,false);
      list.setCacheColorHint(0x00000000);
      list.setDividerHeight(1);
      list.setDivider(getResources().getDrawable(R.drawable.div_gray));
      list.setAdapter(adapter);
      list.setOnItemClickListener(new OnItemClickListener()
      {
         public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
         {
            ArrayList<com.calteren.entities.RecipeDetails>recs = new ArrayList<com.calteren.entities.RecipeDetails>();
            // arg2 is the tapped row's position, which indexes recipes because the adapter is
            // always built from that same list.
            recs.add(recipes.get(arg2));
            Intent i = new Intent(ShoppingList.this, ShoppingIngredients.class);
            i.putExtra("recs", recs);
            i.putExtra("single", true);
            startActivity(i);
         }
      });
    
      list.setOnItemLongClickListener(new OnItemLongClickListener()
      {
         
         @Override
         public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3)
         {
            new AlertDialog.Builder(ShoppingList.this)
            .setTitle("Warning")
            .setMessage("Are you sure you want to remove this recipe from the Shopping List?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int wich)
               {
                  // arg2 is an int, so this removes by index; the shorter list is then stored, and
                  // loadAll re-reads it and rebuilds the adapter.
                  recipes.remove(arg2);
                  Prefferences.put(ShoppingList.this, "shopping", recipes);
                  loadAll();
               }
            }).setNegativeButton("No", new DialogInterface.OnClickListener()
            {
               
               @Override
               public void onClick(DialogInterface dialog, int wich)
               {
                  
               }
            }).create().show();
            
            return true;
         }
      });
   }
   
   /**
    * Enters edit mode: a new adapter with the checkbox flag set, the navBar hidden, delete shown
    * and the edit button drawn as cancel. Both exit paths below restore the normal adapter and
    * reattach a listener that calls showCheckboxes again, so the button alternates between the two
    * modes.
    */
   void showCheckboxes()
   {
      editButton.setBackgroundResource(R.drawable.btn_cancel);
      
      adapter = new ShoppingListAdapter(ShoppingList.this, 0, recipes,true);
      list.setAdapter(adapter);

      findViewById(R.id.navBar).setVisibility(View.INVISIBLE);
      
      delete.setVisibility(View.VISIBLE);
      
      list.invalidate();
      
      delete.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View arg0)
         {
            ArrayList<com.calteren.entities.RecipeDetails>recs = new ArrayList<com.calteren.entities.RecipeDetails>();
            
            for(com.calteren.entities.RecipeDetails rec:recipes)
            {
               // Recipes whose isChecked flag is set are dropped, and the rest form the new stored
               // list.
               if(!rec.isChecked)
                  recs.add(rec);
            }
            
            recipes = recs;
            
            Prefferences.put(ShoppingList.this, "shopping", recipes);
            findViewById(R.id.tipNo).setVisibility(recipes.size() > 0 ? View.GONE : View.VISIBLE);
            createList.setTextColor(recipes.size() > 0 ? 0xff444444 : 0xffcccccc);
            
            editButton.setBackgroundResource(R.drawable.btn_edit);
            adapter = new ShoppingListAdapter(ShoppingList.this, 0, recipes,false);
            list.setAdapter(adapter);
            
            findViewById(R.id.navBar).setVisibility(View.VISIBLE);
            
            delete.setVisibility(View.GONE);
            
            list.invalidate();
            
            editButton.setOnClickListener(new OnClickListener()
            {
               @Override
               public void onClick(View arg0)
               {
                  showCheckboxes();
               }
            });
         }
      });
      
      // Cancel leaves edit mode without touching recipes or storage.
      editButton.setOnClickListener(new OnClickListener()
      {
         
         @Override
         public void onClick(View arg0)
         {
            editButton.setBackgroundResource(R.drawable.btn_edit);
            adapter = new ShoppingListAdapter(ShoppingList.this, 0, recipes,false);
            list.setAdapter(adapter);
            
            findViewById(R.id.navBar).setVisibility(View.VISIBLE);
            
            delete.setVisibility(View.GONE);
            
            list.invalidate();
            
            editButton.setOnClickListener(new OnClickListener()
            {
               @Override
               public void onClick(View arg0)
               {
                  showCheckboxes();
               }
            });
         }
      });
      }
   
   @Override
   public void onResume()
   {
      super.onResume();
      loadAll();
   }

   /**
    * Re-reads the stored list with the same null and failure fallback as onCreate, then rebuilds
    * the adapter and the empty-state views.
    */
   void loadAll()
   {
      try
      {
         recipes = (ArrayList<com.calteren.entities.RecipeDetails>)Prefferences.getObject(this, "shopping");
      }catch(Exception e)
      {
         recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
      }
      
      
      if(recipes == null) recipes = new ArrayList<com.calteren.entities.RecipeDetails>();
      
      // edit mode stays on when the screen comes back
      adapter = new ShoppingListAdapter(this, 0, recipes, delete.getVisibility() == View.VISIBLE);
      list.setCacheColorHint(0x00000000);
      list.setDividerHeight(1);

      list.setAdapter(adapter);
      
      if(recipes.size()>0)
      {
         findViewById(R.id.tipNo).setVisibility(View.GONE);
         createList.setTextColor(0xff444444);
      }
      else
      {
         createList.setTextColor(0xffcccccc);
         findViewById(R.id.tipNo).setVisibility(View.VISIBLE);
      }
   }
   
   @Override
   public void onDestroy()
   {
      super.onDestroy();
      
      // recycleBmp is called on each recipe in the current list before the screen goes away.
      for(com.calteren.entities.RecipeDetails rec:recipes)
         rec.recycleBmp();
      
      G.gc();
   }
}
