/*
 * Shows strings as plain TextView rows in two styles chosen by a leading "#". Strings with that
 * mark become small gray headers, and the rest become larger bold entries on white.
 */
package com.calteren.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StringAdapter extends ArrayAdapter<String> {
	
	Activity ctx;
	private ArrayList<String> items;
	
    public StringAdapter(Activity context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
    		this.ctx = context;
    		this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            
            if(v == null) {
            	TextView tv = new TextView(ctx);
            	tv.setPadding(8,8,8,8);
             	tv.setTag("tv");
            	tv.setTextColor(Color.BLACK);
            	tv.setTextSize(18);
            	v = tv;
            }
            
            String o = items.get(position);
            if (o != null) {
                // The cast holds because every row this adapter builds is a bare TextView.
                TextView tv = (TextView)v;
                // The first character is always dropped, in either branch. "#Dairy" shows "Dairy"
                // as a header, "-Milk" shows "Milk" in bold, and an empty string makes
                // substring(1) throw.
                tv.setText(o.substring(1));
                if(o.startsWith("#")) {
                	// Each branch sets typeface, size, padding and background in full, because a
                	// recycled TextView keeps the previous row's style.
                	tv.setTypeface(Typeface.DEFAULT);
                	tv.setPadding(8,2,2,2);
                	tv.setTextSize(14);
                	tv.setBackgroundColor(Color.LTGRAY);
                } else {
                	tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                	tv.setTextSize(19);
                	tv.setPadding(15,15,15,15);
                	tv.setBackgroundColor(Color.WHITE);
                }
            }
            return v;
    }
}
