/*
 * Builds a recipe search screen in which the user types or speaks a term and toggles image filters
 * grouped in six collapsible sections, with only one section open at a time. Every text change or
 * filter tap rebuilds a row of removable chips and starts a background request for a single result
 * to fetch the match count, which is then shown on the results button. The results button and a
 * finished voice search both put the text and the selected filters' numbers into a query and open
 * Browse with it. A drink mode refills five of the sections with drink filters and hides the
 * season section. The image bitmaps decoded along the way are collected in one list and recycled
 * when the activity is destroyed.
 */
package com.calteren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.StringUtils;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Search extends NavigationActivity {
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 2332;
	public static Activity self = null;

	/**
	 * Finishes whatever activity self holds and clears it, so a second call does nothing.
	 */
	public static void kill() {
		if (self != null)
			self.finish();
		self = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onEvent("UserView", null);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("#### NEW INTENT  ####");

	}

	ListView list = null;
	ImageButton findrecipe = null;
	TextView mainIngredient = null;
	LinearLayout mainIngredientContainer = null;
	LinearLayout mainIngredientButtons = null;
	TextView mealCourse = null;
	LinearLayout mealCourseContainer = null;
	LinearLayout mealCourseButtons = null;
	TextView cuisine = null;
	LinearLayout cuisineContainer = null;
	LinearLayout cuisineButtons = null;
	TextView dietaryConsideration = null;
	LinearLayout dietaryConsiderationContainer = null;
	LinearLayout dietaryConsiderationButtons = null;
	TextView dishType = null;
	LinearLayout dishTypeContainer = null;
	LinearLayout dishTypeButtons = null;
	TextView season = null;
	LinearLayout seasonContainer = null;
	LinearLayout seasonButtons = null;
	EditText edit = null;

	/**
	 * Every filter image made by populateFilters lands here; the query builders and the chip row
	 * scan it for selected entries.
	 */
	ArrayList<Filter> filters = new ArrayList<Filter>();

	Button viewResults = null;

	/**
	 * Every bitmap decoded on this screen, including one per filter tap, so the list grows with
	 * use; onDestroy recycles them all.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * Chooses type=drink instead of type=simple in both the count and the results queries.
	 */
	boolean isDrink = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		// The width must be read before populateFilters runs, because each filter image is sized
		// from it; the field's 320 applies only until this line.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		initNavigation();
		swapToSearch();
		isDrink = false;
		viewResults = (Button) findViewById(R.id.viewResults);

		mainIngredient = (TextView) findViewById(R.id.mainIngredient);
		mainIngredientContainer = (LinearLayout) findViewById(R.id.mainIngredientContainer);
		mainIngredientButtons = (LinearLayout) findViewById(R.id.mainIngredientButtons);
		mealCourse = (TextView) findViewById(R.id.mealCourse);
		mealCourseContainer = (LinearLayout) findViewById(R.id.mealCourseContainer);
		mealCourseButtons = (LinearLayout) findViewById(R.id.mealCourseButtons);
		cuisine = (TextView) findViewById(R.id.cuisine);
		cuisineContainer = (LinearLayout) findViewById(R.id.cuisineContainer);
		cuisineButtons = (LinearLayout) findViewById(R.id.cuisineButtons);
		dietaryConsideration = (TextView) findViewById(R.id.dietaryConsideration);
		dietaryConsiderationContainer = (LinearLayout) findViewById(R.id.dietaryConsiderationContainer);
		dietaryConsiderationButtons = (LinearLayout) findViewById(R.id.dietaryConsiderationButtons);
		dishType = (TextView) findViewById(R.id.dishType);
		dishTypeContainer = (LinearLayout) findViewById(R.id.dishTypeContainer);
		dishTypeButtons = (LinearLayout) findViewById(R.id.dishTypeButtons);
		season = (TextView) findViewById(R.id.season);
		seasonContainer = (LinearLayout) findViewById(R.id.seasonContainer);
		seasonButtons = (LinearLayout) findViewById(R.id.seasonButtons);
		edit = (EditText) findViewById(R.id.edit);

		// Food filters go into the same button rows that switchToDrink later clears and refills.
		populateFilters(G.SEARCH_MAIN_INGREDIENTS, mainIngredientButtons);
		populateFilters(G.SEARCH_MEAL_COURSE, mealCourseButtons);
		populateFilters(G.SEARCH_CUISINE, cuisineButtons);

		populateFilters(G.SEARCH_DIETARY_CONSIDERATION, dietaryConsiderationButtons);
		populateFilters(G.SEARCH_DISH_TYPE, dishTypeButtons);
		populateFilters(G.SEARCH_SEASON, seasonButtons);

		G.gc();

		// Each header click closes all sections and opens its own, so exactly one container is
		// visible after any header tap.
		mainIngredient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFilters();
				mainIngredientContainer.setVisibility(View.VISIBLE);
			}
		});
		mealCourse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFilters();
				mealCourseContainer.setVisibility(View.VISIBLE);
			}
		});
		cuisine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFilters();
				cuisineContainer.setVisibility(View.VISIBLE);
			}
		});
		dietaryConsideration.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFilters();
				dietaryConsiderationContainer.setVisibility(View.VISIBLE);
			}
		});
		dishType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFilters();
				dishTypeContainer.setVisibility(View.VISIBLE);
			}
		});
		season.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFilters();
				seasonContainer.setVisibility(View.VISIBLE);
			}
		});
		hideFilters();
		mainIngredientContainer.setVisibility(View.VISIBLE);

		viewResults.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Results query asking for up to 50 recipes; the empty search value is filled in
				// below by text replacement.
				String url = "http://www.calteren.com/tools/searchresults/recipes/xml?search=&type=simple&sort=0&resultOffset=0&pageSize=50&mbid=android";
				String filt = "";
				for (Filter f : filters) {
					if (f.isSelected()) {
						// For example, if two selected filters have numbers 12 and 40, filt
						// becomes "&att=12&att=40".
						filt += "&att=" + f.getNr();
					}
				}
				// The typed text is URL-encoded before insertion, so "chicken soup" becomes
				// search=chicken+soup.
				url = url.replace("search=", "search=" + URLEncoder.encode(edit.getText().toString()));
				url += filt;
				if (isDrink) {
					url = url.replace("type=simple", "type=drink");
				}
				Intent i = new Intent(Search.this, Browse.class);
				i.putExtra("scr", Search.SCREEN_SEARCH);
				i.putExtra("url", url);
				i.putExtra("fromSearch", "true");
				startActivity(i);
			}
		});
		findViewById(R.id.voiceSearch).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getSpeechText();
			}
		});
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke starts a new count request, since getNrResults runs its own
				// thread per call.
				getNrResults();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ImageView im = (ImageView) findViewById(R.id.goToDrinks);
		im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("SearchDrinkClick", null);
				switchToDrink();
			}
		});

		edit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("ACTION ID", actionId + " ");
				// Returning false lets the keyboard action fall through to default handling.
				return false;
			}
		});

	}

	/**
	 * Turns this screen into drink search in place, swapping the filter images in five rows and
	 * retitling their headers.
	 */
	public void switchToDrink() {

		isDrink = true;

		season.setVisibility(View.GONE);
		seasonContainer.setVisibility(View.GONE);
		seasonButtons.setVisibility(View.GONE);

		mainIngredientButtons.removeAllViews();
		mealCourseButtons.removeAllViews();
		cuisineButtons.removeAllViews();

		dietaryConsiderationButtons.removeAllViews();
		dishTypeButtons.removeAllViews();

		// The food-named fields are reused for drink groups, so mainIngredientButtons now holds
		// alcohol filters, and so on.
		populateFilters(G.SEARCH_ALCOHOL, mainIngredientButtons);
		populateFilters(G.SEARCH_NONALCOHOL, mealCourseButtons);
		populateFilters(G.SEARCH_CUISINE_DRINK, cuisineButtons);

		populateFilters(G.SEARCH_DRINK_TYPE, dietaryConsiderationButtons);
		populateFilters(G.SEARCH_SEASON_DRINK, dishTypeButtons);

		hideFilters();
		mainIngredientContainer.setVisibility(View.VISIBLE);

		mainIngredient.setText("Alcohol Main Ingredient");
		mealCourse.setText("Nonalcoholic Main Ingredient");
		cuisine.setText("Cuisine");
		dietaryConsideration.setText("Drink Type");
		dishType.setText("Season or Occasion");

		((TextView) findViewById(R.id.title)).setText("Drink Search");

		ImageView im = (ImageView) findViewById(R.id.goToDrinks);
		im.setImageResource(R.drawable.food_button);
		im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back to food starts a fresh Search and finishes this one, so the new
				// instance starts in food mode with isDrink false and nothing selected.
				Intent i = new Intent(Search.this, Search.class);
				FlurryAgent.onEvent("SearchFoodClick", null);
				startActivity(i);
				finish();
				return;

			}
		});
	}

	/**
	 * Closes all six sections; callers then open the one they want.
	 */
	public void hideFilters() {
		mainIngredientContainer.setVisibility(View.GONE);
		mealCourseContainer.setVisibility(View.GONE);
		cuisineContainer.setVisibility(View.GONE);
		dietaryConsiderationContainer.setVisibility(View.GONE);
		dishTypeContainer.setVisibility(View.GONE);
		seasonContainer.setVisibility(View.GONE);
	}

	int screenWidth = 320;

	/**
	 * Adds one square image per name to ll and a matching Filter to filters, wiring a tap to
	 * toggle that filter between its off and on images.
	 */
	public void populateFilters(ArrayList<String> filter, LinearLayout ll) {
		for (String x : filter) {
			ImageView img = new ImageView(this);
			img.setPadding(2, 2, 2, 2);
			try {
				// If the asset cannot be opened the image stays blank, but the Filter is still
				// created and can be tapped.
				Bitmap bm = BitmapFactory.decodeStream(getAssets().open(G.imgOff(x)));
				bitmaps.add(bm);
				img.setImageBitmap(bm);
			} catch (IOException e1) {
			}
			Filter f = new Filter();
			f.setImg(img);
			f.setName(x);
			filters.add(f);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks the tapped view back up by identity among the filters, which works
					// because each Filter keeps the very ImageView it was created with.
					Filter filt = getFilter((ImageView) v);
					try {
						// A selected filter is switched to its off image and deselected; otherwise
						// it gets its on image and is selected.
						if (filt.isSelected()) {
							G.gc();
							Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(G.imgOff(filt.getName())));
							bitmaps.add(bmp);
							img.setImageBitmap(bmp);
							filt.setSelected(false);
						} else {
							G.gc();
							Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(G.imgOn(filt.getName())));
							bitmaps.add(bmp);
							img.setImageBitmap(bmp);
							filt.setSelected(true);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The chip row must be rebuilt before the count is fetched so both reflect the
					// new selection.
					refreshFilters();
					getNrResults();
				}
			});
			// Side length is screen width over 4.5, truncated; with width 320 that gives 71
			// pixels.
			ll.addView(img, new LinearLayout.LayoutParams((int) (screenWidth / 4.5), (int) (screenWidth / 4.5)));
		}
	}

	/**
	 * Returns the first filter with that exact name, or null if none matches.
	 */
	public Filter getFilter(String name) {
		for (Filter f : filters) {
			if (f.getName().equals(name))
				return f;
		}
		return null;
	}

	public Filter getFilter(ImageView im) {
		for (Filter f : filters) {
			if (f.getImg().equals(im))
				return f;
		}
		return null;
	}

	/**
	 * Builds the same query as the results button but with pageSize=1, fetches it off the main
	 * thread, and writes the count onto the results button.
	 */
	public void getNrResults() {
		String filt = "";
		for (Filter f : filters) {
			if (f.isSelected()) {
				filt += "&att=" + f.getNr();
			}
		}
		String fi = "";
		try {
			// An encoding failure leaves the search term empty rather than stopping the request.
			fi = URLEncoder.encode(edit.getText().toString());
		} catch (Exception e) {
		}
		String dr = "simple";
		if (isDrink) {
			dr = "drink";
		}
		final String url = "http://www.calteren.com/tools/searchresults/recipes/xml?search=&type=simple&sort=0&resultOffset=0&pageSize=1&mbid=android"
				.replace("search=", "search=" + fi).replace("type=simple", "type=" + dr) + filt;
		Log.d("URL", url);
		new Thread() {
			public void run() {
				try {
					String body = HttpConnectionUtils.readFromUrl(url);
					// The count is the text between the number-of-recipes tags in the response
					// body.
					final String nrRes = StringUtils.getTextBetweenTags(body, "<number-of-recipes>", "</number-of-recipes>");
					// UI changes are posted to the button's thread because this code runs on a
					// background thread.
					viewResults.post(new Runnable() {
						@Override
						public void run() {
							viewResults.setText("View " + nrRes + " Recipe Results");
						}
					});
				} catch (Exception e) {
					// Any failure in the fetch or parse falls back to a label with no number.
					viewResults.post(new Runnable() {
						@Override
						public void run() {
							viewResults.setText("View Recipe Results");
						}
					});
				}

			}
		}.start();
	}

	/**
	 * Clears and rebuilds the chip row from every selected filter, in the order they sit in
	 * filters.
	 */
	void refreshFilters() {
		final LinearLayout addedFilters = (LinearLayout) findViewById(R.id.addedFilters);
		addedFilters.removeAllViews();
		boolean added = false;
		for (final Filter f : filters) {
			if (f.isSelected()) {
				final LinearLayout ll = new LinearLayout(this);
				TextView tv = new TextView(this);
				tv.setPadding(6, 0, 6, 0);
				tv.setTextColor(0xffffffff);
				tv.setTextSize(13);
				tv.setText(f.getName());

				ImageView im = new ImageView(this);
				im.setPadding(0, 3, 0, 0);
				im.setImageResource(R.drawable.search_x);

				// A yellow bold "+" goes before every chip except the first, so three selections
				// read A + B + C.
				if (added) {
					TextView tvp = new TextView(this);
					tvp.setPadding(6, 0, 0, 0);
					tvp.setTextSize(13);
					tvp.setTypeface(tvp.getTypeface(), Typeface.BOLD);
					tvp.setTextColor(0xffffff00);
					tvp.setText("+");
					ll.addView(tvp);
				}

				// Tapping a chip deselects its filter, restores the off image on the grid, then
				// rebuilds the row and refreshes the count, just as a second tap on the grid image
				// would.
				ll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						f.setSelected(false);
						try {
							Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(G.imgOff(f.getName())));
							bitmaps.add(bmp);
							f.getImg().setImageBitmap(bmp);
						} catch (IOException e) {
							e.printStackTrace();
						}
						refreshFilters();
						getNrResults();
					}
				});
				ll.addView(tv);
				ll.addView(im);
				added = true;
				addedFilters.addView(ll);
				// The width check waits 150 ms so the row has a chance to lay out the new chip;
				// the arrow is shown only while the row is wider than 234 pixels.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(150);
						} catch (Exception e) {
						}
						findViewById(R.id.rtArrw).post(new Runnable() {
							@Override
							public void run() {
								if (addedFilters.getWidth() > 234) {
									findViewById(R.id.rtArrw).setVisibility(View.VISIBLE);
								} else {
									findViewById(R.id.rtArrw).setVisibility(View.GONE);
								}
							}
						});
					}
				}.start();
			}
		}
		// The title is hidden whenever at least one chip is present and shown again when none are.
		if (added) {
			findViewById(R.id.title).setVisibility(View.GONE);
		} else {
			findViewById(R.id.title).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Launches the platform speech recognizer when one is installed; otherwise only a toast is
	 * shown.
	 */
	public void getSpeechText() {
		if (isVoiceSupported()) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak search term");
			// The result comes back through onActivityResult under this request code.
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			Toast.makeText(Search.this, "Voice search is not supported on your phone", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled recognitions are ignored.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			edit.setText("");
			// The matches are the recognizer's guesses, best first, so only the first one is
			// taken. The setText also fires the text watcher and so a count request.
			for (String match : matches) {
				edit.setText((edit.getText() + " " + match).trim());
				break;
			}
			// Unlike the results button, this intent is sent without the scr extra.
			String filt = "";
			for (Filter f : filters) {
				if (f.isSelected()) {
					filt += "&att=" + f.getNr();
				}
			}
			FlurryAgent.onEvent("Voice Search", null);
			String url = "http://www.calteren.com/tools/searchresults/recipes/xml?search=&type=simple&sort=0&resultOffset=0&pageSize=50&mbid=android";
			url = url.replace("search=", "search=" + URLEncoder.encode(edit.getText().toString()));
			url += filt;
			if (isDrink) {
				url = url.replace("type=simple", "type=drink");
			}
			Intent i = new Intent(this, Browse.class);
			i.putExtra("url", url);
			i.putExtra("fromSearch", "true");
			startActivity(i);
		}
	}

	/**
	 * Support is judged by whether any activity can handle the speech recognition intent; zero
	 * matches means unsupported.
	 */
	public boolean isVoiceSupported() {
		boolean supported = true;
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			supported = false;
		}
		return supported;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null entries, from images that failed to decode, are skipped.
		for (Bitmap b : bitmaps) {
			if (b != null)
				b.recycle();
		}
		G.gc();
	}
}
