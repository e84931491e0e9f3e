/*
 * NavigationActivity is the base activity for the app's screens and manages the shared five-item
 * bottom navigation bar. Subclasses call initNavigation after setContentView. The "scr" extra of
 * the launching intent tells which screen is current. It is used to ignore taps on the current
 * item and to keep the search screen open underneath when leaving it. The swapTo methods highlight
 * one item. loadCategories fills the shared Splash.categories list from a remote feed, falling
 * back to a bundled asset. onKeyDown handles the search key and an Alt-then-D key sequence.
 */
package com.calteren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteren.entities.Category;
import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.LogSender;
import com.calteren.utils.Xml;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigationActivity extends Activity{

	/**
	 * Compared with the "scr" intent extra, whose default of 0 matches none of them.
	 */
	public static final int SCREEN_HOME = 1;
	public static final int SCREEN_SEARCH = 2;
	public static final int SCREEN_FAVORITES = 3;
	public static final int SCREEN_SHOPPING_LIST = 4;
	public static final int SCREEN_ABOUT = 5;
	
	
	LinearLayout nav_home = null;
	ImageView nav_home_img = null;
	TextView nav_home_text = null;
	LinearLayout nav_search = null;
	ImageView nav_search_img = null;
	TextView nav_search_text = null;
	
	LinearLayout nav_favorites = null;
	ImageView nav_favorites_img = null;
	TextView nav_favorites_text = null;
	
	LinearLayout nav_shoppinglist = null;
	ImageView nav_shoppinglist_img = null;
	TextView nav_shoppinglist_text = null;
	
	LinearLayout nav_about = null;
	ImageView nav_about_img = null;
	TextView nav_about_text = null;
	
	public static final boolean DISABLE_LONG_HISTORY = true;

	/**
	 * Reads the "starts" and "ends" attributes of home buttons in loadCategories; text that does
	 * not fit this layout yields null.
	 */
	SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * The layout must already be set and hold every nav_* id. Otherwise findViewById returns null
	 * and the setOnClickListener calls throw.
	 */
	public void initNavigation() {
		nav_home_img = (ImageView)findViewById(R.id.nav_home_img);
		nav_home_text = (TextView)findViewById(R.id.nav_home_text);
		
		nav_search_img = (ImageView)findViewById(R.id.nav_search_img);
		nav_search_text = (TextView)findViewById(R.id.nav_search_text);
		
		nav_favorites_img = (ImageView)findViewById(R.id.nav_favorites_img);
		nav_favorites_text = (TextView)findViewById(R.id.nav_favorites_text);
		
		nav_shoppinglist_img = (ImageView)findViewById(R.id.nav_shoppinglist_img);
		nav_shoppinglist_text = (TextView)findViewById(R.id.nav_shoppinglist_text);

		nav_about_img = (ImageView)findViewById(R.id.nav_about_img);
		nav_about_text = (TextView)findViewById(R.id.nav_about_text);

		nav_home = (LinearLayout)findViewById(R.id.nav_home);
		nav_search = (LinearLayout)findViewById(R.id.nav_search);
		nav_favorites = (LinearLayout)findViewById(R.id.nav_favorites);
		nav_shoppinglist = (LinearLayout)findViewById(R.id.nav_shoppinglist);
		nav_about = (LinearLayout)findViewById(R.id.nav_about);
		
		nav_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int scr = NavigationActivity.this.getIntent().getIntExtra("scr", 0);
				if(scr != NavigationActivity.SCREEN_HOME) {
					// the categories may need the network, so Home starts from a thread, as in Splash
					new Thread() {
						public void run() {
							loadCategories();
							Intent i = new Intent(NavigationActivity.this, Home.class);
							// showsplash false makes the new Home hide its splash immediately
							// instead of after 3 seconds.
							i.putExtra("cats", Splash.categories);
							i.putExtra("scr", Home.SCREEN_HOME);
							i.putExtra("showsplash", false);
							NavigationActivity.this.startActivity(i);
							// The search screen is not finished, so Back returns to it. Any other
							// screen finishes itself and clearMemory finishes the other tracked
							// screens.
							if(NavigationActivity.this.getIntent().getIntExtra("scr", 0) != NavigationActivity.SCREEN_SEARCH) {
								finish();
								clearMemory();
							}
						}
					}.start();
				}
			}
		});
		
		// This item has no current-screen check. From the search screen it starts another Search
		// and leaves the current one open.
		nav_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(NavigationActivity.this, Search.class);
				i.putExtra("scr", Search.SCREEN_SEARCH);
				startActivity(i);
				if(NavigationActivity.this.getIntent().getIntExtra("scr", 0) != NavigationActivity.SCREEN_SEARCH) {
					finish();
					clearMemory();
				}
			}
		});
		
		nav_favorites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int scr = NavigationActivity.this.getIntent().getIntExtra("scr", 0);
				if(scr != NavigationActivity.SCREEN_FAVORITES) {
					// Called before the launch too, so every tracked screen is finished even when
					// the current screen is search. Search is not among the screens clearMemory
					// finishes, so it survives.
					clearMemory();
					Intent i = new Intent(NavigationActivity.this, Favorites.class);
					i.putExtra("scr", Favorites.SCREEN_FAVORITES);
					startActivity(i);
					if(NavigationActivity.this.getIntent().getIntExtra("scr", 0) != NavigationActivity.SCREEN_SEARCH) {
						finish();
						clearMemory();
					}
				}
			}
		});
		
		nav_shoppinglist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int scr = NavigationActivity.this.getIntent().getIntExtra("scr", 0);
				if(scr != NavigationActivity.SCREEN_SHOPPING_LIST) {
					clearMemory();
					Intent i = new Intent(NavigationActivity.this, ShoppingList.class);
					i.putExtra("scr", ShoppingList.SCREEN_SHOPPING_LIST);
					startActivity(i);
					if(NavigationActivity.this.getIntent().getIntExtra("scr", 0) != NavigationActivity.SCREEN_SEARCH) {
						finish();
						clearMemory();
					}
				}
			}
		});
		
		nav_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int scr = NavigationActivity.this.getIntent().getIntExtra("scr", 0);
				if(scr != NavigationActivity.SCREEN_ABOUT) {
					clearMemory();
					Intent i = new Intent(NavigationActivity.this, About.class);
					i.putExtra("scr", About.SCREEN_ABOUT);
					startActivity(i);
					if(NavigationActivity.this.getIntent().getIntExtra("scr", 0) != NavigationActivity.SCREEN_SEARCH) {
						finish();
						clearMemory();
					}
				}
			}
		});
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("Epi Warning","Running low on memory");
	}
	
	/**
	 * Finishes whichever instance each screen class has registered through its static kill(); a
	 * class with no live instance is unaffected.
	 */
	public void clearMemory() {
		About.kill();
		Browse.kill();
		Favorites.kill();
		Home.kill();
		RecipeDetails.kill();
		ShoppingIngredients.kill();
		ShoppingList.kill();
		
		G.gc();
	}
	
	/**
	 * Sets all five items to their idle icon and light grey text. Each swapTo method calls it
	 * first so that exactly one item ends up highlighted.
	 */
	public void resetNav() {
		nav_home_img.setImageResource(R.drawable.home_60);
		nav_search_img.setImageResource(R.drawable.search_60);
		nav_favorites_img.setImageResource(R.drawable.favorites_60);
		nav_shoppinglist_img.setImageResource(R.drawable.shoppinglist_60);
		nav_about_img.setImageResource(R.drawable.about_60);
		
		nav_home_text.setTextColor(Color.LTGRAY);
		nav_search_text.setTextColor(Color.LTGRAY);
		nav_favorites_text.setTextColor(Color.LTGRAY);
		nav_shoppinglist_text.setTextColor(Color.LTGRAY);
		nav_about_text.setTextColor(Color.LTGRAY);
	}
	
	public void swapToHome() {
		resetNav();
		nav_home_img.setImageResource(R.drawable.home_full);
		nav_home_text.setTextColor(Color.WHITE);
	}
	
	public void swapToSearch() {
		resetNav();
		nav_search_img.setImageResource(R.drawable.search_full);
		nav_search_text.setTextColor(Color.WHITE);
	}
	
	public void swapToFavorites() {
		resetNav();
		nav_favorites_img.setImageResource(R.drawable.favorites_full);
		nav_favorites_text.setTextColor(Color.WHITE);
	}
	
	public void swapToShoppinglist() {
		resetNav();
		nav_shoppinglist_img.setImageResource(R.drawable.shoppinglist_full);
		nav_shoppinglist_text.setTextColor(Color.WHITE);
	}
	
	public void swapToAbout() {
		resetNav();
		nav_about_img.setImageResource(R.drawable.about_full);
		nav_about_text.setTextColor(Color.WHITE);
	}
	
	/**
	 * Does nothing unless Splash.categories is empty, which must be non-null here. Callers run it
	 * on a background thread because the first attempt reads over the network. Any exception in
	 * the remote pass, from the connection or from parsing, moves to the bundled fallback below.
	 */
	void loadCategories() {
		if(Splash.categories.size() <= 0) {

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder builder;

				builder = factory.newDocumentBuilder();
				Document doc = builder.parse(HttpConnectionUtils.readFromUrlIS("http://www.calteren.com/feeds/iphone/home/buttons.xml"));
		        
		        NodeList homeButtons = doc.getElementsByTagName("home-button");
		        
		        int len = homeButtons.getLength();
		        for (int i = 0; i < len; i++) {
		            Category cat = new Category();

		        	Node homeButton = homeButtons.item(i);
		        	cat.setDescription(Xml.getAttribute(homeButton, "description"));
		        	cat.setIcon(Xml.getAttribute(homeButton, "icon"));
		        	try {
		        		// A missing or malformed "starts" value leads to an exception, from parse
		        		// or from before(null), which the empty catch swallows, so the button
		        		// counts as already started.
		        		Date starts = dateParser.parse(Xml.getAttribute(homeButton, "starts"), new ParsePosition(0));
		        		Date today = new Date();
			        	if(today.before(starts) )
			        		continue;
		        	} catch (Exception e) {
					}
		        	try {
			        	Date ends = dateParser.parse(Xml.getAttribute(homeButton, "ends"), new ParsePosition(0));
		        		Date today = new Date();
		        		// A button whose end time has passed is skipped; as with "starts", a
		        		// missing or bad value keeps it.
		        		if(today.after(ends))
		        			continue;
		        	} catch (Exception e) {
					}
		        		
		        	// loadImage 
		        	cat.getBitmapIcon(this);
		        		
		        	cat.setEnds(Xml.getAttribute(homeButton, "ends"));
		        	cat.setSearchType(Xml.getAttribute(homeButton, "searchType"));

		        	// An empty searchType becomes "simple"; this assumes getSearchType never
		        	// returns null.
		        	if(cat.getSearchType().length() < 1)
		        		cat.setSearchType("simple");

		        	// Child nodes include the whitespace text between elements. For example
		        	// "<home-button>\n <a/>\n <b/>\n</home-button>" gives text, a, text, b, text.
		        	// That is 5 nodes, with the elements at indexes 1 and 3. This depends on the
		        	// feed being laid out with whitespace between elements.
		        	NodeList attr = homeButton.getChildNodes();
		        	int chLen = attr.getLength(); 

		        	Node att1 = attr.item(1);

		        	cat.setId1(Xml.getAttribute(att1, "id"));
		        	cat.setName1(Xml.getAttribute(att1, "name"));

		        	if(chLen == 5) {
		        		Node att2 = attr.item(3);
		        		cat.setId2(Xml.getAttribute(att2, "id"));
		        		cat.setName2(Xml.getAttribute(att2, "name"));
		        	}
		        	// Appends to the shared list, so every screen reading Splash.categories sees
		        	// the new entry.
		        	Splash.categories.add(cat);

		        }
			} catch (Exception e) {
				e.printStackTrace();
				// Fall back to the bundled categories, in place of any added before the failure
				Splash.categories.clear();
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        DocumentBuilder builder;

					builder = factory.newDocumentBuilder();
					// The bundled asset is parsed with the same rules as the feed. An error here
					// is only logged, leaving whatever entries were added before it.
					Document doc = builder.parse(getAssets().open("categories.xml"));
			        
			        NodeList homeButtons = doc.getElementsByTagName("home-button");
			        
			        int len = homeButtons.getLength();
			        for (int i = 0; i < len; i++) {
			            Category cat = new Category();

			        	Node homeButton = homeButtons.item(i);
			        	cat.setDescription(Xml.getAttribute(homeButton, "description"));
			        	cat.setIcon(Xml.getAttribute(homeButton, "icon"));
			        	try {
			        		Date starts = dateParser.parse(Xml.getAttribute(homeButton, "starts"), new ParsePosition(0));
			        		Date today = new Date();
				        	if(today.before(starts) )
				        		continue;
			        	} catch (Exception e1) {
						}
			        	try {
				        	Date ends = dateParser.parse(Xml.getAttribute(homeButton, "ends"), new ParsePosition(0));
			        		Date today = new Date();
			        		if(today.after(ends))
			        			continue;
			        	} catch (Exception e1) {
						}
			        		
			        	// loadImage 
			        	cat.getBitmapIcon(this);
			        		
			        	cat.setEnds(Xml.getAttribute(homeButton, "ends"));
			        	cat.setSearchType(Xml.getAttribute(homeButton, "searchType"));

			        	if(cat.getSearchType().length() < 1)
			        		cat.setSearchType("simple");

			        	NodeList attr = homeButton.getChildNodes();
			        	int chLen = attr.getLength(); 

			        	Node att1 = attr.item(1);

			        	cat.setId1(Xml.getAttribute(att1, "id"));
			        	cat.setName1(Xml.getAttribute(att1, "name"));

			        	if(chLen == 5) {
			        		Node att2 = attr.item(3);
			        		cat.setId2(Xml.getAttribute(att2, "id"));
			        		cat.setName2(Xml.getAttribute(att2, "name"));
			        	}
			        	Splash.categories.add(cat);

			        }
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * The last key that was neither search nor the D of the Alt-D sequence; the D branch leaves it
	 * unchanged.
	 */
	int lastcode = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if ( keyCode == KeyEvent.KEYCODE_SEARCH )  
		{
			// On the search screen the key is reported unhandled; elsewhere search opens and this
			// screen finishes.
			if(getIntent().getIntExtra("scr", 0) == SCREEN_SEARCH)
				return false;
			Intent i = new Intent(this, Search.class);
			i.putExtra("scr", Search.SCREEN_SEARCH);
			startActivity(i);
			finish();
			return false; 
		} else if ( keyCode == KeyEvent.KEYCODE_D && lastcode == KeyEvent.KEYCODE_ALT_LEFT ) {
			// Alt followed by D sends the logs
			new LogSender(this).start();
			// lastcode stays at left Alt after a send, so each further D press starts another
			// LogSender until some other key arrives.
			return false;
		}
		else
			lastcode = keyCode;
		// Every other key, Back included, gets the platform's default handling.
		return super.onKeyDown(keyCode, event);
	}
}
