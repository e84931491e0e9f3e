/*
 * Shows strings as padded, single-line, bold, white, size-18 text rows. A row is built in code
 * only when none is recycled, and its text is then set from the list by position. addItem appends
 * to the list that backs the superclass.
 */
package com.calteren.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PopupListAdapter extends ArrayAdapter<String> {
	
	static int i = 0;
	Activity ctx;
	private ArrayList<String> items;
	
    public PopupListAdapter(Activity context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
    		this.ctx = context;
    		this.items = items;
    }

    /**
     * Appends to the same list the superclass reads, and the view updates after
     * notifyDataSetChanged.
     */
    public void addItem(String it) {
    	items.add(it);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) {
            	LinearLayout ll = new LinearLayout(ctx);
            	ll.setPadding(10,10,10,10);
            	TextView tv = new TextView(ctx);
            	tv.setTag("text");
            	tv.setTextSize(18);
            	tv.setTextColor(Color.WHITE);
            	tv.setSingleLine();
            	tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            	ll.addView(tv, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
             	v = ll;
            }
            // Rows built here have no parent and no layout params, so full-width AbsListView
            // params are added once.
            LayoutParams lp = v.getLayoutParams();
            if(lp == null) {
        		v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        	}
            String o = items.get(position);
            // A null string leaves the recycled row's previous text in place.
            if (o != null) {
                TextView tv = (TextView)v.findViewWithTag("text");
                tv.setText(o);
            }
            return v;
    }
}
