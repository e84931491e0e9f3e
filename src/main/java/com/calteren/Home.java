/*
 * Home shows the category list with its ads, and then hides a splash overlay. onCreate sets up the
 * layout, the navigation bar and any startup ad image. It then starts a background thread that
 * fills the shared category list and ad config only when that list is empty. Afterwards it posts
 * startMe to the UI thread through the handler h. startMe appends the home-button ads to that
 * shared list, binds the list and its click handlers, and schedules the splash to hide. The static
 * self field lets other screens finish the current Home through kill().
 */
package com.calteren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calteren.adapters.CategoriesAdapter;
import com.calteren.entities.Ad;
import com.calteren.entities.Category;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class Home extends NavigationActivity {

	/**
	 * Set in onCreate to the newest instance and cleared by kill(), so other screens can finish
	 * Home without holding a reference to it.
	 */
	public static Activity self = null;
	/**
	 * Pixels added to the splash's top padding on each animate() step; ANIMATION_SPEED is the
	 * sleep in milliseconds between steps.
	 */
	public final static int ANIMATION_STEP = 50;
	public final static int ANIMATION_SPEED = 3;
	
	RelativeLayout mainContainer = null;
	public LinearLayout bg = null;

	ListView list = null;
	ImageButton findrecipe = null;

	View splashScr = null;
		
	/**
	 * With no registered instance this only resets self to null.
	 */
	public static void kill() {
		if(self != null)
			self.finish();
		self = null;
	}
	
	@Override
	public void onStart() {
	     super.onStart();
	     FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	     FlurryAgent.onEvent("Home View", null);
	     FlurryAgent.onEvent("UserView", null);
	}
	
	@Override
	public void onStop() {
	     super.onStop();
	     FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;

        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		
		// Runs after setContentView because it looks up the navigation views in the home layout.
		initNavigation();
		
		AdManager.loadAdConfig(this);
		
		if(AdManager.hasStartUpAds()) {
			Ad ad = AdManager.getStartupAd();
			ImageView imgAd = (ImageView)findViewById(R.id.ad);
			imgAd.setImageBitmap(ad.getImage());
			Log.d("AdManager", "Ad found and shown");
		}
		
		// Category and ad loading may use the network, so it runs off the UI thread; startMe
		// touches views, so it is posted back through h.
		new Thread() {
			public void run() {
				// When categories are already loaded, no work or pause happens and startMe is
				// posted at once.
				if(Splash.categories == null || Splash.categories.size() == 0) {
					loadCategories();
					AdManager.downloadAdConfig();
					try {
						sleep(2000);
					} catch(Exception e) {
					}
				}
				h.post(new Runnable() {
					public void run() {
						startMe();
					}
				});
			};
		}.start();
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		if(list != null) {
			list.scrollTo(0, 0);
			Log.d("EPI", "home resume");
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("EPI", "focus changed "+hasFocus);
		if(hasFocus && list != null)
			list.scrollTo(0, 0);
	}
	
	
	
	
	/**
	 * Created by the field initializer while the activity is constructed on the main thread, so
	 * its posts run on the UI thread.
	 */
	Handler h = new Handler();
	
	public void startMe() 
	{
		
		bg = (LinearLayout)findViewById(R.id.bg);
		mainContainer = (RelativeLayout)findViewById(R.id.mainContainer);
				
		swapToHome();

		list = (ListView)findViewById(R.id.catlist);
		list.setCacheColorHint(0x000000);
		
		findrecipe = (ImageButton)findViewById(R.id.findrecipe);
		
		// This is the same list object as Splash.categories, so ad entries added below stay in it
		// for later Home instances; contains() relies on Category equality to skip repeats.
		final ArrayList<Category> cats = Splash.categories;
		
		if(AdManager.hasHomeButtonAds()) {
			ArrayList<Ad> ads = AdManager.getHomeButtonAds();
			for (Ad ad : ads) {
				Category ca = new Category();
				ca.setAd(true);
				ca.setDescription(ad.getDesc());
				ca.setIcon(ad.getUrl());
				ca.setEnds(ad.getEnds());
				ca.setName1(ad.getDesc());
				ca.setSearchType("drink");
				ca.setSponsor(ad.getSponsorName());
				ca.setSponsorUrl(ad.getRecipeUrl());

				if(!cats.contains(ca))
					cats.add(ca);
			}
		}
		
		if(AdManager.hasSearchAds()) {
			findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
			ImageView adImg = (ImageView)findViewById(R.id.ad);
			adImg.setImageBitmap(AdManager.getSearchAd().getImage());
		}
		
		CategoriesAdapter adapter = new CategoriesAdapter(Home.this, 0, cats);
		list.setAdapter(adapter);
		list.setDividerHeight(0);
				
		findrecipe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Home.this, Search.class);
				i.putExtra("scr", Search.SCREEN_SEARCH);
				startActivity(i);
				
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent i = new Intent(Home.this, Browse.class);
				// The clicked position indexes cats directly, which works because the adapter
				// shows that same list in the same order.
				i.putExtra("category", cats.get(arg2));
				startActivity(i);
			}
		});		
		
		splashScr = findViewById(R.id.splashScr);
		splashScr.setVisibility(View.VISIBLE);
		
		// The extra defaults to true, so the splash stays for 3 seconds unless the caller passes
		// false, as the navigation bar's home item does.
		if(getIntent().getBooleanExtra("showsplash", true)) {
			// Hide the splash screen after a short delay
			new Thread() {
				public void run() {
					try {
						sleep(3000);
					} catch (Exception e) {
					}
					h.post(new Runnable() {
						public void run() {
							splashScr.setVisibility(View.GONE);
						}
					});
				};
			}.start();
		} else {
			splashScr.setVisibility(View.GONE);
		}
				
	}
	
	/**
	 * Each step runs on the UI thread and moves the splash down 50 pixels. It then starts a thread
	 * that sleeps 3 ms and calls animate() again, so the steps repeat with no end condition in
	 * this method.
	 */
	public void animate() 
	{
		h.post(new Runnable() {
			public void run() {
				splashScr.setPadding(0, splashScr.getPaddingTop() + ANIMATION_STEP, 0, 0);
				new Thread() {
					public void run() {
						try {
							sleep(ANIMATION_SPEED);
						} catch(Exception e) {}
						animate();
					}
				}.start();
			}
		});
	}

}
