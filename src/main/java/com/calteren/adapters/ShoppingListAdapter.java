/*
 * Lays out recipe rows like the favourites list: a checkbox the public checkboxes flag can hide, a
 * framed 50-pixel thumbnail and a two-line bold title with 40 pixels of right padding. Rows are
 * built in code when none is recycled and found again through their string tags. Checking a box
 * writes isChecked on the item bound at that moment. Each bind starts a thread that fetches the
 * thumbnail from the item and posts it to the image, and the row's tag decides whether the result
 * still applies.
 */
package com.calteren.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteren.R;
import com.calteren.entities.RecipeDetails;

import java.util.ArrayList;

public class ShoppingListAdapter extends ArrayAdapter<RecipeDetails> {
	
	static int i = 0;
	
	/**
	 * Consulted when building a row and again on each bind.
	 */
	public boolean checkboxes = false;
	Activity ctx;
	private ArrayList<RecipeDetails> items;
	
    public ShoppingListAdapter(Activity context, int textViewResourceId, ArrayList<RecipeDetails> items, boolean ck) {
            super(context, textViewResourceId, items);
    		this.ctx = context;
    		this.items = items;
    		this.checkboxes = ck;
    }

    /**
     * Appends to the list shared with the superclass, and the list view notices it only after
     * notifyDataSetChanged.
     */
    public void addItem(RecipeDetails it) {
    	items.add(it);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) {
            	LinearLayout ll = new LinearLayout(ctx);
            	ll.setPadding(4, 10, 0, 10);
            	CheckBox chk = new CheckBox(ctx);
            	chk.setChecked(false);
            	if(!checkboxes) {
            		chk.setVisibility(View.GONE);
            	}
            	chk.setTag("check");
            	chk.setPadding(4, 17, 12, 3);
            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 40);
            	lp.topMargin = 4;
            	lp.rightMargin = 4;
            	ll.addView(chk, lp);
            	ImageView im = new ImageView(ctx);
            	im.setTag("image");
            	im.setBackgroundResource(R.drawable.outline46);
            	im.setPadding(2, 2, 2, 2);
            	ll.addView(im, new LinearLayout.LayoutParams(50, 50));
            	TextView tv = new TextView(ctx);
            	tv.setTag("text");
            	tv.setTextSize(16);
            	tv.setTextColor(Color.BLACK);
            	tv.setLines(2);
            	// The 40-pixel right padding keeps the title's second line short of the row's end.
            	tv.setPadding(5, 0, 40, 0);
            	tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            	LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            	// Pulls the title up when the box shows, and each bind replaces this margin
            	// anyway.
            	if(checkboxes) {
            		lp2.topMargin = -10;
            	} else {
            		lp2.topMargin = 0;
            	}
            	ll.addView(tv, lp2);
             	v = ll;
            }

            // Rows made here have no parent and so no layout params, and a ListView child needs
            // AbsListView params.
            LayoutParams lp = v.getLayoutParams();
            if(lp == null) {
        		v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        	}
            final RecipeDetails o = items.get(position);
            if (o != null) {
            	CheckBox chk = (CheckBox)v.findViewWithTag("check");
                if(checkboxes) {
            		chk.setVisibility(View.VISIBLE);
            	} else {
            		chk.setVisibility(View.GONE);
            	}
            	// Replacing the listener on every bind keeps a recycled checkbox tied to the
            	// current item, and the box then shows that item's isChecked.
            	chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
						o.isChecked = checked;
					}
                }); 
                // The listener is replaced before this call, so it writes the item's own value
                // back to it. The other order would let the previous item's listener take this
                // item's state.
                chk.setChecked(o.isChecked);
                TextView tv = (TextView)v.findViewWithTag("text");
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)tv.getLayoutParams();
            	// This margin is reapplied on each bind so recycled rows match the flag. With
            	// boxes shown, the title ends at -13.
            	if(checkboxes) {
            		lp2.topMargin = -13;
            	} else {
            		lp2.topMargin = 0;
            	}
                tv.setText(o.getTitle());
                final ImageView im = (ImageView)v.findViewWithTag("image");
                final View row = v;
                // Marks the row with its current recipe for the callback's identity check.
                row.setTag(o);
                Thread thread = new Thread() {
                	public void run() {
                		// The thumbnail is fetched on a background thread started for this bind
                		// alone.
                		final Bitmap bmp = o.getBmp();
						im.post(new Runnable() {
							public void run() {
								// A row rebound to a different recipe meanwhile has another tag,
								// so this stale bitmap is discarded.
								if(row.getTag() != o) {
									return;
								}
								// Without a bitmap the bundled no-photo image replaces whatever
								// the row showed before.
								if(bmp != null) {
									im.setImageBitmap(bmp);
								} else {
									im.setImageResource(R.drawable.no_photo_120);
								}
							}
						});
                	}
                };
                thread.start();
            }
            return v;
    }
}
