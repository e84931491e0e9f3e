/*
 * Builds list rows in code for Category items and reuses rows the list hands back. Each row is a
 * bar holding an icon, a bold title and a small right-aligned sponsor label. The children are
 * found again by string tags. isAd decides the row's look. Ad rows get a sponsor background, a
 * sponsor line and an icon downloaded on a new thread. Category rows get the plain bar, an empty
 * sponsor line and the item's own icon. The row's own tag holds the bound Category, so a late
 * download can tell whether the row still shows its ad.
 */
package com.calteren.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteren.R;
import com.calteren.entities.Category;
import com.calteren.utils.HttpConnectionUtils;

import java.util.ArrayList;

/**
 * This List View Adapter displays 2 different types of elements.
 * First is a category from the category list coming from the main site.
 * Second is a sponsored ad.
 *
 */
public class CategoriesAdapter extends ArrayAdapter<Category> {
	
	static int i = 0;
	
	Activity ctx;
	private ArrayList<Category> items;
	
    /**
     * Keeps the activity for building views and the same list passed to the superclass, which
     * getView reads by position.
     */
    public CategoriesAdapter(Activity context, int textViewResourceId, ArrayList<Category> items) {
            super(context, textViewResourceId, items);
    		this.ctx = context;
    		this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            
            // Designing every element in the list
            if(v == null) {
            	// A row is built only when there is none to reuse, and each child gets a string
            	// tag so later binds can find it with findViewWithTag.
            	LinearLayout ll = new LinearLayout(ctx);
            	LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            	pr.leftMargin = 9;
            	pr.rightMargin = 9;
            	pr.topMargin = 0;
            	pr.bottomMargin = 0;
            	LinearLayout lx = new LinearLayout(ctx);
            	lx.setTag("lx");
            	lx.setBackgroundResource(R.drawable.bar_full);
            	lx.setGravity(Gravity.CENTER_VERTICAL);
            	lx.setPadding(11, 3, 0, 3);
            	ImageView icon = new ImageView(ctx);
            	icon.setTag("icon");
            	lx.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            	TextView tv = new TextView(ctx);
            	tv.setTag("tv");
            	tv.setPadding(8, 0, 0, 0);
            	tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            	tv.setTextColor(Color.WHITE);
            	lx.addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            	TextView tv2 = new TextView(ctx);
            	tv2.setTag("sponsor");
            	tv2.setTextSize(10);
            	tv2.setPadding(8, 0, 5, 0);
            	tv2.setTextColor(Color.WHITE);
            	tv2.setGravity(Gravity.RIGHT);
            	// With FILL_PARENT width the sponsor label takes the rest of the bar, so right
            	// gravity pushes its text to the far end.
            	lx.addView(tv2, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            	ll.addView(lx, pr);
             	v = ll;
            }
            // A row built here has no parent yet and so no layout params, and the list needs
            // AbsListView params, so they are set once with full width and wrapped height.
            LayoutParams lp = v.getLayoutParams();
            if(lp == null) {
        		v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        	}
            Category o = items.get(position);
            // A null item leaves the row as it was, including content from an earlier bind.
            if (o != null) {
                // The row is tagged with the item it now shows, and the download callback compares
                // against this tag.
                v.setTag(o);
                TextView tv = (TextView)v.findViewWithTag("tv");
                tv.setText(o.getDescription());
                ImageView im = (ImageView)v.findViewWithTag("icon");

                if(o.isAd())	{	// the element is an ad
                	// fetched off the UI thread, and shown only while the row still holds this ad
                	final View row = v;
                	// The icon is cleared first so a recycled row does not show another item's
                	// icon while the new one downloads.
                	im.setImageDrawable(null);
                	new Thread() {
                		public void run() {
                			try {
                				// The item's icon path is appended to a fixed feed address,
                				// downloaded to a file and decoded. Any exception is only printed,
                				// and the icon stays empty.
                				final Bitmap bmp = BitmapFactory.decodeFile(HttpConnectionUtils.readUrlToFile("http://www.recipes.example/feeds/iphone/ads/" + o.getIcon()));
                				im.post(new Runnable() {
                					public void run() {
                						// This is an identity check. If the row is rebound from ad
                						// A to category B before A's download ends, the tag is B
                						// and A's bitmap is dropped.
                						if (row.getTag() == o)
                							im.setImageBitmap(bmp);
                					}
                				});
                			} catch (Exception e) {
                				e.printStackTrace();
                			}
                		}
                	}.start();
        			// Both branches set the background and the sponsor text, since a recycled row
        			// may still carry the other look.
        			LinearLayout lx = (LinearLayout)v.findViewWithTag("lx");
        			lx.setBackgroundResource(R.drawable.bar_sponsor);
            		TextView tv2 = (TextView)v.findViewWithTag("sponsor");
                	tv2.setText("sponsored by " + o.getSponsor());
                }
                else	{	// standard element (category)
                	im.setImageBitmap(o.getBitmapIcon(ctx));
        			LinearLayout lx = (LinearLayout)v.findViewWithTag("lx");
        			lx.setBackgroundResource(R.drawable.bar_full);
            		TextView tv2 = (TextView)v.findViewWithTag("sponsor");
                	tv2.setText("");
                }
                
            }
            return v;
    }
}
