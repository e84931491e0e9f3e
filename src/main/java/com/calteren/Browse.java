/*
 * Shows recipe search or category results as horizontally paged cards, one display width per card,
 * with a counter, previous and next arrows, snapping after a swipe and a per-recipe options popup
 * for favorites, shopping list and e-mail. loadVertical builds the query from the category or the
 * intent's "url" extra and calls getResults, which runs requestRecipes on a worker thread, merges
 * each page into items and then posts to the UI thread to append one card per new recipe. setPos
 * keeps the counter and the shared recipe field in step with the visible card, requests the next
 * page of 50 when ten cards remain, and downloads the photo for the current card. In landscape,
 * loadHorizontal rebuilds the pages from the recipes already in items, and oldPos carries the
 * position across the rotation. Each decoded photo goes into bitmaps, which onDestroy recycles.
 */
package com.calteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calteren.adapters.PopupListAdapter;
import com.calteren.entities.Category;
import com.calteren.entities.Ingredient;
import com.calteren.entities.IngredientGroup;
import com.calteren.entities.PreparationGroup;
import com.calteren.entities.Recipe;
import com.calteren.entities.SearchResults;
import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.Prefferences;
import com.calteren.utils.StringUtils;
import com.calteren.utils.Xml;
import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Browse extends NavigationActivity {

	/**
	 * Holds the most recently created instance; onCreate sets it so the static kill() can close
	 * this screen from elsewhere.
	 */
	public static Activity self = null;
	
	/**
	 * Finishes the held instance, if any, and clears the reference, so a second call does nothing.
	 */
	public static void kill(){
		if(self!=null){
			self.finish();
		}
		self = null;
	}
	
	@Override
	public void onStart(){
		super.onStart();

		// Starts an analytics session each time the screen becomes visible; onStop ends it, so the
		// two calls always come in pairs.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAgent.onEvent("UserView", null);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	
	RelativeLayout mainContainer = null;
	public LinearLayout bg = null; 
	HorizontalScrollView scroller = null; 
	/**
	 * All recipes loaded so far, across every page; null until the first response, and reset to
	 * null on a switch to portrait so the next getResults takes its first-page branch.
	 */
	SearchResults items = null;
	 
	
	View imageControls = null;
	ImageButton prev = null;
	ImageButton next = null;
	TextView imageCount = null;
	TextView title = null;
	Button back = null;
	Category category = null;
	/**
	 * 1-based index of the card on screen; the list index is pos - 1.
	 */
	private int pos = 1;
	/**
	 * Position saved just before a rotation so the rebuilt view can scroll back to it; 0 means
	 * there is nothing to restore.
	 */
	private int oldPos = 0;
	Handler h = null;
	/**
	 * Display size in pixels; each portrait card is exactly W wide, so a scroll offset divided by
	 * the width gives the card index.
	 */
	int W = 320;
	int H = 360;
	/**
	 * Every bitmap decoded by this screen, kept so onDestroy can recycle them.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Horizontal row of cards inside scroller; getResults appends one card to it per recipe.
	 */
	LinearLayout scrollContainer  = null;
	/**
	 * Only the most recently fetched page; the posted UI step builds cards from this list, not
	 * from items.
	 */
	SearchResults newItems = null;
    /**
     * Sets up the window and the UI-thread handler, records the display size and builds the
     * portrait screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // Must run before loadVertical calls setContentView; Android rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Created on the UI thread, so Runnables that worker threads post through h run on the UI
        // thread, where toasts and finish() belong.
        h = new Handler();
      
        
        Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        W = d.getWidth();
        H = d.getHeight();
        
        loadVertical();        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Saves the current card before the layout is rebuilt; both rebuild paths read oldPos to
    	// scroll back to it.
    	oldPos = pos;
    	super.onConfigurationChanged(newConfig);
    	
    	if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
    		loadHorizontal();
    	}
    	
    	if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
    		// Clearing items makes the fresh fetch started by loadVertical replace the list
    		// instead of appending a duplicate first page.
    		items = null;
    		loadVertical();
    	}
    	
    }
    
    
    /* sets the current position: updates the counter, loads the next page when near the end
	 * and loads the photo of the current recipe
	 */
	public void setPos(int p){
		// Updates the counter and, at a fixed distance from the end, asks for the next page. It
		// then marks the card's recipe as the one the options menu acts on and starts the download
		// of its photo.
		this.pos = p;
		imageCount.setText(pos + " of " + items.getTotalResults());
		
		// Fires only when p equals size - 10, once per page, and only while more than ten results
		// remain on the server. Example: 50 loaded, total 200, p = 40 → fetch; total 45 with 45
		// loaded, p = 35 → 35 < 35 fails, no fetch.
		if( p == items.getRecipes().size()-10 &&  p < items.getTotalResults()-10){
			if(getCategory() != null){
				// Category query: id1, plus "&att=" and id2 when id2 exists, appended to a URL
				// that already ends in "att=".
				String pr = getCategory().getId1();
				if(getCategory().getId2()!=null){
					pr+="&att="+getCategory().getId2();
					
				}
				
				// The offset placeholder becomes the count already held, so the next page starts
				// after the last loaded recipe. Example: 50 loaded → resultOffset=50.
				String url = "http://www.recipesite.example/tools/searchresults/recipes/xml?search=&type=simple&sort=10&resultOffset=#OFFSET#&pageSize=50&mbid=android&att=".replaceAll("#OFFSET#", items.getRecipes().size()+"");
				
				getResults(url+pr);
			}else{

				// Search results reuse the intent's URL and replace the literal "Offset=0" with
				// the current count; a URL without that exact text is requested unchanged.
				getResults(getIntent().getStringExtra("url").replace("Offset=0", "Offset="+items.getRecipes().size()));
			}
		}
		
		// Converts the 1-based position to a list index; p = 0 is clamped to the first recipe
		// instead of index -1.
		int mypos = p - 1;
		
		if(mypos==-1){
			mypos = 0;
		}
		// If the position is beyond the loaded list, get() throws, and the catch below skips the
		// photo step.
		try {
			final Recipe rec = items.getRecipes().get(mypos);
			// the options menu acts on the recipe shown
			recipe = rec;
		
			// Only recipes whose photo-exists flag was true have a photo URL and an image view to
			// fill; the download runs off the UI thread.
			if(rec.isPhotoed()){
				new Thread(){
					@Override
					public void run(){
						G.gc();
						
						try {
							// Requests the "_250" form of the photo URL by replacing "_116",
							// downloads it to a file and decodes that file.
							final Bitmap bmp = BitmapFactory.decodeFile(HttpConnectionUtils.readUrlToFile(rec.getPhoto().replace("_116", "_250")));
							// Recorded so onDestroy can recycle it.
							bitmaps.add(bmp);
							// The bitmap is handed to the image view through post(), because views
							// may only be changed on the UI thread.
							rec.getImage().post(new Runnable(){
								public void run(){
									rec.getImage().setImageBitmap(bmp);
									rec.getImage().setId((int)Math.round(Math.random() * 10000));
								}
							});
						} catch (Exception e) {
							
						} catch (Error e) {
						}
					}
				}.start();
			}
		} catch (Exception e1) {
		}
		
	}
	public int getPos(){
		return this.pos;
	}
	
	public Category getCategory(){
		return category;
	}
	
	/**
	 * Loads one page on a worker thread and merges it into items. If the page is empty or failed,
	 * it shows a toast and closes the screen. Otherwise it posts a UI step that builds a card for
	 * each recipe in newItems.
	 */
	public void getResults(final String url){
		new Thread(){
			public void run(){
				if(items==null){
					
					// requestRecipes returns null when the connection fails, so items can still be
					// null after this call.
					items = requestRecipes(url);
					newItems = items;
				}else{
					newItems = requestRecipes(url);
						try {
							// If the page failed, newItems is null and this throws; the exception
							// is ignored and the emptiness check below handles that case.
							items.addRecipes(newItems.getRecipes());
						} catch (Exception e) {
						}
				}
					
				
				
				// Applies to every page, not only the first: a later page that comes back empty
				// also closes the screen.
				if(newItems==null || newItems.getRecipes()==null || newItems.getRecipes().size()==0){
					scroller.post(new Runnable(){
						@Override
						public void run(){
							Toast.makeText(Browse.this, "There were no recipes to show", Toast.LENGTH_SHORT).show();
							Browse.this.finish();
						}
					});
					return;
				}
				
							scroller.post(new Runnable(){
								public void run(){
									imageControls.setVisibility(View.VISIBLE);
									// Uses the pos field; while the user is within the first nine
									// cards, the counter is reset to "1 of total".
									if(pos<10){
										imageCount.setText("1 of "+items.getTotalResults());
									}
									try {
										findViewById(R.id.pb).setVisibility(View.GONE);
									} catch (Exception e) {}
									
									// Local counter that hides the pos field; it counts from 0
									// within this page only and is used to spot the page's first
									// card.
									int pos = -1;
									for(final Recipe rec :newItems.getRecipes()){
										pos++;
										
										// Card structure: ll is the white vertical card; lx holds
										// the thumbnail, add icon and text column; lf holds the
										// rating row; lxx holds the view-recipe button.
										LinearLayout ll = new LinearLayout(Browse.this);
										ll.setOrientation(LinearLayout.VERTICAL);
										ll.setPadding(15, 15, 15, 5);
										ll.setBackgroundResource(R.drawable.white_rounded_bg);
										
										LinearLayout lx = new LinearLayout(Browse.this);
										
										ImageView img = new ImageView(Browse.this);
										img.setImageResource(R.drawable.no_photo_120);
										// Square thumbnail one third of the display width.
										// Example: W = 480 → 160 × 160 px.
										LinearLayout.LayoutParams pr2 = new LinearLayout.LayoutParams(W/3, W/3);
										pr2.leftMargin = 14;
										pr2.topMargin = 14;
										lx.addView(img,pr2);
										
										if(rec.isPhotoed()){
											img.setBackgroundResource(R.drawable.outline116);
											img.setPadding(2, 2, 2, 2);
											// Stored on the recipe so setPos can later put the
											// downloaded photo into this same view.
											rec.setImage(img);
										}
										
										// Only the first card of each page loads its thumbnail
										// here; other cards get a photo when setPos reaches them.
										if(rec.isPhotoed() && pos==0){
											new Thread(){
												@Override
												public void run(){
													try {
														// The delay is the recipe's index in the full list
														// times 1.5 s. Example: the first card of the second
														// page (index 50) waits 75 s.
														Thread.sleep(items.getRecipes().indexOf(rec)*1500);
													} catch (Exception e) {}
													G.gc();
													try {
														final Bitmap bmp = BitmapFactory.decodeFile(HttpConnectionUtils.readUrlToFile(rec.getPhoto()));
														bitmaps.add(bmp);
														img.post(new Runnable(){
															public void run(){
																img.setImageBitmap(bmp);
															}
														});
													} catch (Exception e) {}
												}
											}.start();
										}
										
										
										ImageView add = new ImageView(Browse.this);
										add.setImageResource(R.drawable.btn_add);
										LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(W/12,W/12);
										pr.topMargin = 0;
										// The negative margin pulls the add icon back over the
										// thumbnail. Example: W = 480 → 480 / 2.7 ≈ 177.8 → margin
										// -177.
										pr.leftMargin = (int)(-1.0 * (W/2.7));
										
										lx.addView(add,pr);
										
										// Overwritten for each card, so after the loop the field
										// points at the page's last recipe until setPos sets the
										// current one.
										recipe = rec;
										add.setOnClickListener(new View.OnClickListener(){
											public void onClick(View v){
												// Uses the recipe captured for this card, not the
												// shared recipe field.
												showShareOptions(rec);
											}
										});
										
										LinearLayout vertical = new LinearLayout(Browse.this);
										vertical.setOrientation(LinearLayout.VERTICAL);
										
										// The left padding of W/3 + 3 starts the text column just
										// past the thumbnail's width.
										vertical.setPadding(W/3+3, 13, 0, 3);
										
										TextView title = new TextView(Browse.this);
										title.setText(StringUtils.removeSpecialChars(StringUtils.stripTags(rec.getTitle())));
										title.setTextSize(21);
										title.setMaxLines(4);
										title.setTextColor(Color.BLACK);
										vertical.addView(title,new LinearLayout.LayoutParams(W/3+30,LinearLayout.LayoutParams.WRAP_CONTENT));
										
										TextView desc = new TextView(Browse.this);
										
										try {
											// Tags are stripped before the "&#151;" entity is
											// replaced; if either step throws, the raw source and
											// description are shown instead.
											desc.setText(StringUtils.stripTags(rec.getSource()+", "+rec.getDescription()).replace("&#151;", "&"));
										} catch (Exception e) {
											desc.setText(rec.getSource()+", "+rec.getDescription());
										}
										desc.setTextSize(10);
										desc.setMaxLines(2);
										desc.setTextColor(Color.DKGRAY);
										
										vertical.addView(desc,new LinearLayout.LayoutParams(133,LinearLayout.LayoutParams.WRAP_CONTENT));
										
										lx.addView(vertical);
										ll.addView(lx);
										
										
										
										LinearLayout lf = new LinearLayout(Browse.this);
										lf.setPadding(25, 15, 5, 10);
										// A rating of exactly "0.0" gets no forks row; otherwise
										// the leading digit 1–4 picks the image, and any other
										// digit leaves it empty.
										if(!rec.getRating().equals("0.0")){
											ImageView forks = new ImageView(Browse.this);
											if(rec.getRating().startsWith("1")){
												forks.setImageResource(R.drawable.forks1);
											}
											if(rec.getRating().startsWith("2")){
												forks.setImageResource(R.drawable.forks2);
											}
											if(rec.getRating().startsWith("3")){
												forks.setImageResource(R.drawable.forks3);
											}
											if(rec.getRating().startsWith("4")){
												forks.setImageResource(R.drawable.forks4);
											}
											forks.setBackgroundColor(0x00000000);
											
											lf.addView(forks,new LinearLayout.LayoutParams(60,41));
											
											
											LinearLayout.LayoutParams nrForksL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,30);
											nrForksL.topMargin = 30;
											// The negative margin overlaps the label on the forks
											// image. Example: W = 480 → 480/7 = 68, plus 1 → -69.
											nrForksL.leftMargin = (W/7+1) * -1;
											
											TextView tfr = new TextView(Browse.this);
											// Built from the rating's first character. Example:
											// "3.5" → "3 forks", "1.0" → "1 fork".
											String tx = rec.getRating().substring(0,1)+" fork"+(rec.getRating().startsWith("1")?"":"s");
											tfr.setText(tx);
											
											tfr.setTypeface(tfr.getTypeface(),Typeface.BOLD);
											tfr.setTextColor(Color.DKGRAY);
											tfr.setTextSize(10);
											
											lf.addView(tfr,nrForksL);
										}
										
										if(rec.getWillprepareagain()!=null){
											
											
											TextView tf = new TextView(Browse.this);
											LinearLayout.LayoutParams pf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,60);
											
											// The value is read as a fraction and truncated to a
											// whole percent. Example: "0.5" → 50.
											int perc = (int)(Float.parseFloat(rec.getWillprepareagain())*100);
											String txt = perc+"% would make it again\n(based on "+rec.getReviewcount()+" user review"+(rec.getReviewcount().equals("0")?"":"s")+")";
											tf.setText(txt);
											tf.setPadding(20,5,8,0);
											tf.setTextColor(Color.BLACK);
											
											lf.addView(tf,pf);
										}else{
											// A blank text of the same height keeps cards without
											// review data aligned with the others.
											TextView tf = new TextView(Browse.this);
											LinearLayout.LayoutParams pf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,60);
											tf.setText("  ");
											tf.setPadding(20,5,8,0);
											tf.setTextColor(Color.BLACK);
											
											lf.addView(tf,pf);
										}
										
										ll.addView(lf);
										
										
										ImageButton viewRecipe = new ImageButton(Browse.this);
										viewRecipe.setImageResource(R.drawable.btn_viewrecipe);
										viewRecipe.setBackgroundColor(0x00000000);
										viewRecipe.setOnClickListener(new View.OnClickListener(){
											public void onClick(View v){
												Intent i = new Intent(Browse.this,RecipeDetails.class);
													// Passes the originating screen code on to the
													// detail screen, defaulting to SCREEN_HOME when the
													// intent has none.
													i.putExtra("rec", rec);
													i.putExtra("scr",getIntent().getIntExtra("scr", SCREEN_HOME));
													startActivity(i);
											}
										});
										LinearLayout.LayoutParams vr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
										
										LinearLayout lxx = new LinearLayout(Browse.this);
										lxx.setGravity(Gravity.BOTTOM);
										lxx.addView(viewRecipe);
										ll.addView(lxx,vr);
										
										// Every card is exactly W wide; the snapping arithmetic
										// and animateTo's position calculation depend on this.
										LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(W,LinearLayout.LayoutParams.FILL_PARENT);
										lll.topMargin = 3;
										scrollContainer.addView(ll,lll); 
									
									}
									
									// Returns to the card saved before rotation. Example: oldPos =
									// 3, W = 480 → scroll to 960.
									if(oldPos!=0){
										setPos(oldPos);
										animateTo((oldPos-1)*W);
									}
									
									// If the display is currently wider than tall, the portrait
									// cards are replaced by the landscape pages now that items is
									// filled.
									if(W>H){
										loadHorizontal();
									}
									
									
									
									// While near the start, selects card 1 so its photo loads and
									// the menu recipe is set.
									if(items.getRecipes().size()>0 && Browse.this.pos<10){
										setPos(1);
									}
									
								}
							});
							
			}
		}.start();
	}
	
	
	AlertDialog al = null;
	LayoutInflater inflater = null;
	
	/**
	 * Shows a list dialog with two non-selectable headers (a title and a 1-px white line) above
	 * the three options. The headers take list positions 0 and 1, so the options sit at positions
	 * 2, 3 and 4, which the click handler tests.
	 */
	public void showShareOptions(final Recipe rec){
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		ListView ll = new ListView(Browse.this);
		ll.setCacheColorHint(0x00000000);
		TextView tv = new TextView(Browse.this);
		tv.setText("Recipe Options");
		tv.setTextSize(14);
		tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
		tv.setPadding(10,3,10,5);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// The final false makes the header unselectable, so tapping it does not fire the item
		// listener.
		ll.addHeaderView(tv,null,false);
		
		TextView line = new TextView(Browse.this);
		line.setBackgroundColor(0xffffffff);
		line.setTextSize(1);
		ll.addHeaderView(line,null,false);
		
		PopupListAdapter adapter = new PopupListAdapter(Browse.this, 0, new ArrayList<String>());
		adapter.add("Add to Favorites");
		adapter.add("Add to Shopping List");
		adapter.add("E-mail");
		
		ll.setAdapter(adapter);
		ll.setDividerHeight(1);
		
		ll.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				Log.d("POSITION"," "+pos);
				
				if(pos==2){
					FlurryAgent.onEvent("AddToFavorites", null);
					addToFavorites(rec);
				}
				
				if(pos==3){
					FlurryAgent.onEvent("AddToShoppingList", null);
					addToShoppingList(rec);
				}
				
				if(pos==4){
					FlurryAgent.onEvent("SendByEmail", null);
					sendByEmail(rec);
				}
				
				
				// al holds the dialog shown last; a choice closes it whatever was picked.
				if(al!=null){
					al.dismiss();
				}
				
			}
			
		}); 
		
		
		
		alert.setView(ll);
		
		alert.setNegativeButton("Cancel", null);
		// Stored so the click listener above can dismiss the dialog after a choice.
		al = alert.show();
	}
	
	/**
	 * Downloads and parses one results page into a SearchResults. A connection failure closes the
	 * screen and returns null. A parse failure also closes the screen but returns the partly
	 * filled results.
	 */
	public SearchResults requestRecipes(String url){
		SearchResults results = new SearchResults();
		Log.d("PARSE","request "+url);
		InputStream is;
		
		try {
			is = HttpConnectionUtils.readFromUrlIS(url);
		} catch (Exception e1) {
			
			// Posted through h because this runs on a worker thread; the toast and finish() must
			// happen on the UI thread.
			h.post(new Runnable(){
				public void run(){
				Toast.makeText(Browse.this, "Could not download recipes. Please check your internet connection",Toast.LENGTH_LONG).show();
				finish();
			}
			});
			return null;
		}
	
		try {
        	DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        	Log.d("PARSE","parse");
        	Document doc = builder.parse(is);
        	
        	/* parse recipe totals */
        	 int nrRecipes = Integer.parseInt(Xml.innerHtml(doc.getElementsByTagName("number-of-recipes").item(0)));
        	 results.setTotalResults(nrRecipes);
        	 
        	 /* parse every recipe from the list */
        	 Log.d("PARSE","recipes");
        	 NodeList  nl = doc.getElementsByTagName("recipe");
        	 for(int i=0;i< nl.getLength();i++){
        		 Node x = nl.item(i);
        		 Recipe recipe = new Recipe();
        		 recipe.setId(Xml.innerHtml(Xml.getChildByTagName(x, "recipe-id")));
        		 recipe.setTitle(Xml.innerHtml(Xml.getChildByTagName(x, "title")));
        		 recipe.setDescription(Xml.innerHtml(Xml.getChildByTagName(x, "issue-description")));
        		 recipe.setSource(Xml.innerHtml(Xml.getChildByTagName(x, "source")));
        		 recipe.setRating(Xml.innerHtml(Xml.getChildByTagName(x, "avg-rating")));
        		 recipe.setWillprepareagain(Xml.innerHtml(Xml.getChildByTagName(x, "will-prepare-again")));
        		 recipe.setReviewcount(Xml.innerHtml(Xml.getChildByTagName(x, "review-count")));
        		 // Boolean.parseBoolean returns true only for "true" in any letter case, so a
        		 // missing or odd flag reads as false.
        		 recipe.setPhotoed(Boolean.parseBoolean(Xml.innerHtml(Xml.getChildByTagName(x, "photo-exists"))));
        		 recipe.setWinepaired(Boolean.parseBoolean(Xml.innerHtml(Xml.getChildByTagName(x, "wine-pairing-exists"))));
        		 recipe.setQuicked(Boolean.parseBoolean(Xml.innerHtml(Xml.getChildByTagName(x, "is-quick"))));
        		 recipe.setPartofmenu(Boolean.parseBoolean(Xml.innerHtml(Xml.getChildByTagName(x, "is-part-of-menu"))));
        		 recipe.setLink(Xml.innerHtml(Xml.getChildByTagName(x, "link")));
        		 // The photo URL is read only when the flag is set; setPos and getResults look at
        		 // the flag before they use the URL.
        		 if(recipe.isPhotoed()){
        			 recipe.setPhoto(Xml.innerHtml(Xml.getChildByTagName(x, "photo")));
        		 }
        		 results.addRecipe(recipe);
        	 }
        	 
        	Log.d("PARSE","done");
        	 
        }catch(Exception e){
        	e.printStackTrace();
        	
        	// Posts through scroller, which loadVertical assigns before it starts any fetch.
        	scroller.post(new Runnable(){
        		public void run(){
        			Toast.makeText(Browse.this, "There was an error getting recipes from server. Are you connected to the internet?",Toast.LENGTH_SHORT).show();
        			
        			finish();
        		}
        	});
        	
        	
        }
		
		return results;
	}
   
	/**
	 * Scrolls the portrait row to an offset and updates the position. A worker thread keeps
	 * posting smoothScrollTo until the scroll offset equals the clamped target.
	 */
	public void animateTo(int to){
		// kept to the cards there are, as a target beyond them is never reached
		final int x = Math.max(0, Math.min(to, (scrollContainer.getChildCount() - 1) * W));
		// Position from the target offset. Example: 5 cards, W = 480, target 2400 → clamped to
		// 1920 → setPos(1920/480 + 1) = 5.
		setPos((x/this.getWidth())+1);
		
		new Thread(){
			public void run(){
				while(scroller.getScrollX()!=x){
					scroller.post(new Runnable(){
						public void run(){
							scroller.smoothScrollTo(x, 0);
						}
					});
				}
			}
		}.start();
		
	}
	
	/**
	 * Landscape counterpart of animateTo: works on the given scroll view, does not clamp the
	 * target, and waits 100 ms between scroll requests.
	 */
	public void animateToH(final HorizontalScrollView scroller,final int x){
			System.out.println("POS: "+pos);
			setPos((x/this.getWidth())+1);
			
			new Thread(){
				public void run(){
					while(scroller.getScrollX()!=x){
						scroller.post(new Runnable(){
							public void run(){
								scroller.smoothScrollTo(x, 0);
							}
						});
						try {
							Thread.sleep(100);
						} catch (Exception e) {}
					}
				}
			}.start();
	}
	
	/**
	 * Builds the portrait screen: layout, navigation, display size, an analytics event, the ad
	 * banner, the controls and the first fetch. The card row is created last.
	 */
	public void loadVertical(){
		setContentView(R.layout.browse);
		
		initNavigation();
		
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        W = d.getWidth();
        H = d.getHeight();
		
		// A non-empty "fromSearch" extra logs a search event, split into drink and food by whether
		// the URL contains "drink"; otherwise a browse event is logged.
		if(getIntent().getStringExtra("fromSearch")!=null && getIntent().getStringExtra("fromSearch").length()!=0){
        	if(getIntent().getStringExtra("url").contains("drink")){
        		FlurryAgent.onEvent("SearchedDrinkRecipesTallView", null);
        	}else{
        		FlurryAgent.onEvent("SearchedFoodRecipesTallView", null);
        	}
        }else{
        	FlurryAgent.onEvent("BrowseRecipesTallView", null);
        }
		
		
        // Without a "url" extra the screen is in category mode with the browse sponsor ad; with
        // one it is in search mode with the search ad.
        if( getIntent().getStringExtra("url") == null ){
    		swapToHome();
    		if(AdManager.hasBrowseSponsorAds()){
    		    findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
    	        final ImageView adImg = (ImageView) findViewById(R.id.ad);
    	        adImg.setImageBitmap(AdManager.getBrowseSponsorAd().getImage());
    	    }
    	}else{
    		swapToSearch();
    		if(AdManager.hasSearchAds()){
    	        findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
    	        final ImageView adImg = (ImageView) findViewById(R.id.ad);
    	        adImg.setImageBitmap(AdManager.getSearchAd().getImage());
    	        
    	    }
    	}
        category = (Category) getIntent().getSerializableExtra("category");
        
        //top controls
        bg = (LinearLayout) findViewById(R.id.bg);
		mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		scroller = (HorizontalScrollView) findViewById(R.id.scroller);
		imageControls = findViewById(R.id.imageControls);
		prev = (ImageButton ) findViewById(R.id.arrow_prev);
		next = (ImageButton ) findViewById(R.id.arrow_next);
		imageCount = (TextView ) findViewById(R.id.photoCount);
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		
		if(getCategory()!=null){
			title.setText(getCategory().getDescription());
		}else{
			title.setText("Search Results");
		}
		
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Browse.this.finish();
			}
		});
	
		// After the finger lifts, waits 50 ms, reads the scroll offset and snaps to the nearest
		// card edge. Example with W = 480: x = 300 → 480; x = 1000 → dif 40 → 960; x = 1300 → dif
		// 340 → 1440.
		scroller.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
				
				
				new Thread(){
					public void run(){
						try {
							Thread.sleep(50);
						} catch (Exception e) {}
						
						scroller.post(new Runnable(){
							public void run(){
								int x = scroller.getScrollX();
								
								if(x < W){
									if( x > W/2){
										animateTo(W);
									}else{
										animateTo(0);
									}
								} else{
									int dif = x % W;
									
									if(dif < W/2){
										/* to left */
										animateTo(x-dif);
									}else{
										/* to right */
										animateTo(W - dif + x);
									}
									
									
								}
							}
						});	
					}
				}.start();
				}
				// Returning false leaves the event to the scroll view, so normal dragging still
				// works.
				return false;
			}
		});
	
		prev.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Moves one card width left; animateTo clamps the target to 0 on the first card.
				animateTo(scroller.getScrollX()-W);
			}
		});
		
		next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				animateTo(scroller.getScrollX()+W);
			}
		});
	    
	    // Same category query as setPos, at offset 0; sponsored categories load from their sponsor
	    // path instead.
	    if(getCategory()!=null){
			String pr = getCategory().getId1();
			if(getCategory().getId2()!=null){
				pr+="&att="+getCategory().getId2();
				
			}
			String url = "http://www.recipesite.example/tools/searchresults/recipes/xml?search=&type=simple&sort=10&resultOffset=#OFFSET#&pageSize=50&mbid=android&att=".replaceAll("#OFFSET#", "0");
			
			if(!getCategory().isAd()){
				getResults(url+pr);
			}else{
				getResults("http://www.recipesite.example/feeds/iphone/ads/"+getCategory().getSponsorUrl());
			}
		}else{
			getResults(getIntent().getStringExtra("url"));
		}
		
		// Created after the fetch starts. This is enough because the card-building Runnable is
		// posted to the UI thread and cannot run until this method returns.
		scrollContainer  = new LinearLayout(Browse.this);
		scroller.addView(scrollContainer);
		
	}
	
	
	/**
	 * Builds nine full-screen text pages in a horizontal scroller and shows them as the whole
	 * content; its W and H are locals that hide the fields.
	 */
	public void loadHorizontalTest(){
		HorizontalScrollView scroll = new HorizontalScrollView(this);
		
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int W = d.getWidth();
        int H = d.getHeight();
		
        LinearLayout ll = new LinearLayout(this);
        for(int i=1;i<10;i++){
        	TextView tv = new TextView(this);
        	tv.setText("text "+i);
        	tv.setTextSize(30);
        	tv.setBackgroundColor(Color.rgb(30*i, 30*i, 30*i));
        	
        	ll.addView(tv,new LinearLayout.LayoutParams(W,H));
        }
        
        scroll.addView(ll);
		setContentView(scroll);
	}
	
	/**
	 * Builds the landscape screen. If items is loaded, it makes one full-screen inflated page per
	 * recipe, shows them and scrolls to the saved position. Otherwise it starts a fetch, whose UI
	 * step calls this method again when W is greater than H.
	 */
	public void loadHorizontal(){
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        W = d.getWidth();
		
        // Logs the same event names as the portrait view.
        if(getIntent().getStringExtra("fromSearch")!=null && getIntent().getStringExtra("fromSearch").length()!=0){
        	if(getIntent().getStringExtra("url").contains("drink")){
        		FlurryAgent.onEvent("SearchedDrinkRecipesTallView", null);
        	}else{
        		FlurryAgent.onEvent("SearchedFoodRecipesTallView", null);
        	}
        }else{
        	FlurryAgent.onEvent("BrowseRecipesTallView", null);
        }
        
		HorizontalScrollView scrol = (HorizontalScrollView) inflater.inflate(R.layout.horizscroll, null);
		
		// Same snapping as the portrait listener, but measured with getWidth() and carried out by
		// animateToH on this scroll view.
		scrol.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
				
				
				new Thread(){
					public void run(){
						try {
							Thread.sleep(50);
						} catch (Exception e) {}
						
						scrol.post(new Runnable(){
							public void run(){
								int x = scrol.getScrollX();
								
								if(x < getWidth()){
									if( x > getWidth()/2){
										animateToH(scrol,getWidth());
									}else{
										animateToH(scrol,0);
									}
								} else{
									int dif = x % getWidth();
									
									if(dif < getWidth()/2){
										/* to left */
										animateToH(scrol,x-dif);
									}else{
										/* to right */
										animateToH(scrol,getWidth() - dif + x);
									}
									
									
								}
								
								
								
							}
						});	
					}
				}.start();
				}
				return false;
			}
		});
		
		
		LinearLayout ll = new LinearLayout(this);
		scrol.addView(ll);
		
        if(items!=null){
        	
        	int pos = -1;
        	for(final Recipe rec :items.getRecipes()){
        		pos++;
        		
        		final RelativeLayout main = (RelativeLayout) inflater.inflate(R.layout.browse_landscape, null);
        		ImageView large_image = (ImageView) main.findViewById(R.id.large_image);
        		ImageButton btn_add = (ImageButton) main.findViewById(R.id.btn_add);
        		TextView title = (TextView) main.findViewById(R.id.title);
        		TextView subtitle = (TextView) main.findViewById(R.id.subtitle);
        		ImageView forks = (ImageView) main.findViewById(R.id.forks);
        		TextView nrforks = (TextView) main.findViewById(R.id.nrforks);
        		ImageButton make_recipe = (ImageButton) main.findViewById(R.id.make_recipe);
        		make_recipe.setOnClickListener(new View.OnClickListener(){
        			public void onClick(View v){
        				Intent i = new Intent(Browse.this,RecipeDetails.class);
        				i.putExtra("rec", rec);
        				startActivity(i);
        			}
        		});
        		
        		title.setText(StringUtils.removeSpecialChars(rec.getTitle()));
        		// The large image becomes the view that setPos fills when it downloads the photo
        		// for this recipe.
        		rec.setImage(large_image);
        		subtitle.setText(StringUtils.stripTags(rec.getSource()+", "+rec.getDescription()));
        		if(rec.getRating().startsWith("1")){
					forks.setImageResource(R.drawable.forks1);
				}
				if(rec.getRating().startsWith("2")){
					forks.setImageResource(R.drawable.forks2);
				}
				if(rec.getRating().startsWith("3")){
					forks.setImageResource(R.drawable.forks3);
				}
				if(rec.getRating().startsWith("4")){
					forks.setImageResource(R.drawable.forks4);
				}
				String tx = rec.getRating().substring(0,1)+" fork"+(rec.getRating().startsWith("1")?"":"s");
				nrforks.setText(tx);
				
				// A rating starting with "0" hides both the forks image and the label.
				if(rec.getRating().startsWith("0")){
					nrforks.setVisibility(View.GONE);
					forks.setVisibility(View.GONE);
				}
        		
        		
        		// Each page is sized to the current display, so a page's offset is its index times
        		// getWidth().
        		ll.addView(main,new LinearLayout.LayoutParams(getWidth(),getHeight()));
        		// This popup adds no header views, so its options are at positions 0, 1 and 2,
        		// unlike showShareOptions; it also logs no analytics events.
        		btn_add.setOnClickListener(new View.OnClickListener(){
        			@Override
        			public void onClick(View v){
        				 final AlertDialog.Builder alert = new AlertDialog.Builder(Browse.this);
        				 	ListView ll = new ListView(Browse.this);
        				 	ll.setCacheColorHint(0x00000000);
        					TextView tv = new TextView(Browse.this);
        					tv.setText("Recipe Options");
        					tv.setTextSize(14);
        					tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
        					tv.setPadding(10,3,10,5);
        					tv.setTextColor(Color.WHITE);
        					tv.setGravity(Gravity.CENTER_HORIZONTAL);
        					
        					TextView line = new TextView(Browse.this);
        					line.setBackgroundColor(0xffffffff);
        					line.setTextSize(1);
        					
        					PopupListAdapter adapter = new PopupListAdapter(Browse.this, 0, new ArrayList<String>());
        					adapter.add("Add to Favorites");
        					adapter.add("Add to Shopping List");
        					adapter.add("Send by email");
        					
        					ll.setAdapter(adapter);
        					ll.setDividerHeight(1);
        					
        					ll.setOnItemClickListener(new OnItemClickListener(){
        						@Override
        						public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
        							Log.d("POSITION"," "+pos);
        							if(pos==0){
        								addToFavorites(rec);
        							}
        							
        							if(pos==1){
        								addToShoppingList(rec);
        							}
        							
        							if(pos==2){
        								sendByEmail(rec);
        							}
        							
        							if(al!=null){
        								al.dismiss();
        							}
        							
        						}
        						
        					}); 
        					
        					
        					
        					alert.setView(ll);
        				 
        					alert.setNegativeButton("Cancel", null);
        					al = alert.show();
        			}
        		});
        	}
        	
        	// The content is replaced only after all pages are built.
        	setContentView(scrol);
        	
        	
        	// Example: oldPos = 3 → scroll to 2 × width; oldPos = 0 → offset 0. animateToH also
        	// calls setPos for the target.
        	if(oldPos > 0){
        		animateToH(scrol,(oldPos-1)*getWidth());
        	}else{
        		animateToH(scrol,oldPos*getWidth());	
        	}
	    }else{
	    	if(getCategory()!=null){
				String pr = getCategory().getId1();
				if(getCategory().getId2()!=null){
					pr+="&att="+getCategory().getId2();
				}
				String url = "http://www.recipesite.example/tools/searchresults/recipes/xml?search=&type=simple&sort=10&resultOffset=#OFFSET#&pageSize=50&mbid=android&att=".replaceAll("#OFFSET#", "0");
				getResults(url+pr);
			}else{
				getResults(getIntent().getStringExtra("url"));
			}
	    }
        
	}
	
	/**
	 * Read from the display on each call, so it reflects the current orientation; the W field
	 * changes only when a layout is rebuilt.
	 */
	public int getWidth(){
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		return d.getWidth();
	}
	
public int getHeight(){
	WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		return d.getHeight();
	}
	
/**
 * Recipe that the options-menu items act on; setPos sets it to the card on screen.
 */
Recipe recipe = null;

	/**
	 * On a worker thread, fetches the full recipe by id and builds a plain-text message: a header,
	 * the link, the introduction, then ingredients and steps. It then opens a chooser for sending
	 * it; any failure shows a toast.
	 */
	public void sendByEmail(final Recipe rec) {
		new Thread() {
			@Override
			public void run() {
				try {
					com.calteren.entities.RecipeDetails recd = null;
					if (recd == null) {
						InputStream is = HttpConnectionUtils.readFromUrlIS("http://www.recipesite.example/tools/api/getRecipes?recipeId=" + rec.getId()+"&mbid=android");
						
						DocumentBuilder builder = DocumentBuilderFactory
								.newInstance().newDocumentBuilder();
						Document doc = builder.parse(is);
						recd = new com.calteren.entities.RecipeDetails();
						recd.loadFromDocument(doc);
					}
					
					String em = "This recipesite.example recipe: "+recd.getTitle()+"\n has been sent to you by a friend.\n\n";
					em += "You can view the complete recipe online at:\n";
					em += "http://www.recipesite.example" + recd.getUrl()+"\n\n"; 
					if(recd.getIntroduction()!=null){
						em+= StringUtils.stripTags(recd.getIntroduction())+"\n\n";	
					}
					
					for(IngredientGroup ingd : recd.getIngredients()){
						// Group titles and ingredient descriptions of two characters or fewer are
						// left out of the message.
						if(ingd.getTitle()!=null && ingd.getTitle().length()>2)
							em += StringUtils.stripTags(ingd.getTitle())+":\n";
						
						for(Ingredient ing : ingd.getIngredients()){
							if(ing.getDescription().length()>2)
								em+= StringUtils.stripTags(ing.getDescription())+"\n";
						}
					}
					
					em += "\n";
					for(PreparationGroup prep : recd.getPreparationSteps()){
						for(String str : prep.getPreparationStep())
							em+= StringUtils.stripTags(str)+"\n";
					}
					em+="\n\n";
					
					em+="Want to see how other cooks rated and reviewed this recipe? Go to http://www.recipesite.example/"+recd.getUrl();
					
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "recipesite.example Recipe");
					sendIntent.putExtra(Intent.EXTRA_TEXT, em);
					// The message/rfc822 type limits the chooser to apps that handle e-mail.
					sendIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(sendIntent, "Email:"));
				} catch (Exception e) {
					h.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Browse.this, "Could not download recipe. Please check your internet connection",Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	

	/**
	 * Shows a progress dialog, fetches the full recipe and adds it to the list stored under
	 * "favorites" unless an entry with the same id exists. The dialog is dismissed and a toast
	 * shown on the UI thread whether this succeeds or fails.
	 */
	public void addToFavorites(final Recipe rec){
		final ProgressDialog pd = ProgressDialog.show(this, null, "Adding recipe to Favorites",true);
		new Thread() {
			@Override
			public void run() {
				try {
					com.calteren.entities.RecipeDetails recd = null;
					if (recd == null) {
						InputStream is = HttpConnectionUtils.readFromUrlIS("http://www.recipesite.example/tools/api/getRecipes?recipeId=" + rec.getId()+"&mbid=android");
						DocumentBuilder builder = DocumentBuilderFactory
								.newInstance().newDocumentBuilder();
						Document doc = builder.parse(is);
						recd = new com.calteren.entities.RecipeDetails();
						recd.loadFromDocument(doc);
					}
					
					Object prefObject = null;
					try {
						// Any error while reading the stored value is treated as having no list,
						// so a new one is started.
						prefObject = Prefferences.getObject(Browse.this, "favorites");
					} catch (Exception e) {}
					
					ArrayList<com.calteren.entities.RecipeDetails> prefRecipes = null;
					if (prefObject != null) {
						prefRecipes = (ArrayList<com.calteren.entities.RecipeDetails>) prefObject;
					} else {
						prefRecipes = new ArrayList<com.calteren.entities.RecipeDetails>();
					}
					boolean exists = false;
					for (com.calteren.entities.RecipeDetails recipe : prefRecipes) {
						if (recipe.getId().equals(recd.getId())) {
							exists = true;
							break;
						}
					}

					// A duplicate id leaves the list unchanged, but the list is still written back
					// and the success toast still shown.
					if (!exists) {
						prefRecipes.add(recd);
					}

					Prefferences.put(Browse.this, "favorites", prefRecipes);
					
					G.gc();
					h.post(new Runnable() {
						
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(Browse.this, "Saved to Favorites",Toast.LENGTH_SHORT).show();
						}
					});
					
					 
				} catch (Exception e) {
					h.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Browse.this, "Could not download recipe. Please check your internet connection",Toast.LENGTH_LONG).show();
							pd.dismiss();
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Same flow as addToFavorites, but stored under the "shopping" key with its own messages.
	 */
	public void addToShoppingList(final Recipe rec){
		final ProgressDialog pd = ProgressDialog.show(this, null, "Adding recipe to Shopping List",true);
		
		new Thread() {
			@Override
			public void run() {
				try {
					com.calteren.entities.RecipeDetails recd = null;
					if (recd == null) {
						InputStream is = HttpConnectionUtils.readFromUrlIS("http://www.recipesite.example/tools/api/getRecipes?recipeId=" + rec.getId()+"&mbid=android");
						DocumentBuilder builder = DocumentBuilderFactory
								.newInstance().newDocumentBuilder();
						Document doc = builder.parse(is);
						recd = new com.calteren.entities.RecipeDetails();
						recd.loadFromDocument(doc);
					}
					
					Object prefObject = null;
					try {
						prefObject = Prefferences.getObject(Browse.this, "shopping");
					} catch (Exception e) {}
					
					ArrayList<com.calteren.entities.RecipeDetails> prefRecipes = null;
					if (prefObject != null) {
						prefRecipes = (ArrayList<com.calteren.entities.RecipeDetails>) prefObject;
					} else {
						prefRecipes = new ArrayList<com.calteren.entities.RecipeDetails>();
					}
					boolean exists = false;
					for (com.calteren.entities.RecipeDetails recipe : prefRecipes) {
						if (recipe.getId().equals(recd.getId())) {
							exists = true;
							break;
						}
					}

					if (!exists) {
						prefRecipes.add(recd);
					}

					Prefferences.put(Browse.this, "shopping", prefRecipes);
					
					
					G.gc();
					h.post(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(Browse.this, "Saved to Shopping List",Toast.LENGTH_SHORT).show();
						}
					});
					
					 
					
				} catch (Exception e) {
					h.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Browse.this, "Could not download recipe. Please check your internet connection",Toast.LENGTH_LONG).show();
							pd.dismiss();
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * Adds three menu items that act on the shared recipe field; a tap while it is null does
	 * nothing, and returning true marks the click as handled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE,"Add to Favorites");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						if (recipe != null) {
							addToFavorites(recipe);
						}
						return true;
					}
		});
		
		
		item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE,"Add to Shopping List");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						if (recipe != null) {
							addToShoppingList(recipe);
						}
						return true;
					}
		});

		
		
		item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE,"E-mail");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						if (recipe != null) {
							sendByEmail(recipe);
						}
						return true;
					}
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Recycles every non-null bitmap collected by the photo downloads; after this they can no
		// longer be drawn.
		for(Bitmap b : bitmaps){
			if(b!=null){
				b.recycle();
			}
		}
		
		G.gc();
		
	}
}
