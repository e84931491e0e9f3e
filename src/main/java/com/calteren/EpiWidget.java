/*
 * A home-screen widget that shows one recipe at a time from a downloaded XML feed, with two arrows
 * to step through the list. The provider and its four nested services share the static list
 * `recipes` and the index `current`. onUpdate starts UpdateService, which loops on its own thread:
 * it parses the feed, refills the list and publishes the title, photo and detail tap for the
 * recipe at `current`. The arrow taps start UpdateServiceLeft (one step forward) or
 * UpdateServiceRight (one step back), and the main-area tap starts UpdateService2. Each service
 * publishes fresh views at once and does its remaining work on a new thread.
 */
package com.calteren;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.calteren.entities.Recipe;
import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.StringUtils;
import com.calteren.utils.Xml;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EpiWidget extends AppWidgetProvider {
	/**
	 * Written by UpdateService.buildUpdate and read by the arrow services, so all of them see one
	 * list per process.
	 */
	static ArrayList<Recipe> recipes = new ArrayList<Recipe>();
	/**
	 * Position in recipes of the shown recipe; when the arrow services move it, they keep it
	 * between 0 and size-1.
	 */
	static int current = 0;
	/**
	 * Set by onUpdate and read by MyTime.run, so a MyTime task needs onUpdate to have run before
	 * it fires.
	 */
	public Context ctx = null;
	boolean running = false;

	/**
	 * Timer task that, while the provider's running flag is false, points the main-area tap at an
	 * intent built from ctx and publishes the same views object twice.
	 */
	class MyTime extends TimerTask {
		int[] res = new int[3];
		AppWidgetManager appWidgetManager;
		RemoteViews remoteViews;
		ComponentName thisWidget;

		/**
		 * The views and component are built once here and reused by every run of this task.
		 */
		public MyTime(Context context, AppWidgetManager appWidgetManager) {
			this.appWidgetManager = appWidgetManager;
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget);
			thisWidget = new ComponentName(context, EpiWidget.class);
		}

		@Override
		public void run() {
			if (!running) {
				Intent inte = new Intent(ctx, UpdateService2.class);
				PendingIntent pi = PendingIntent.getActivity(ctx, 0, inte, 0);
				remoteViews.setOnClickPendingIntent(R.id.mainer, pi);
				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
				appWidgetManager.updateAppWidget(thisWidget, remoteViews);
				running = false;
			}
		}
	}

	/**
	 * Fresh widget views with the taps set: each published views object replaces the whole widget.
	 * The "right" (back) arrow is disabled while index 0, which has no earlier recipe, is shown.
	 */
	static RemoteViews views(Context ctx) {
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget);
		// The three pending intents share request code 0 but target different service classes, so
		// they stay distinct; FLAG_UPDATE_CURRENT refreshes an existing one instead of creating
		// another.
		views.setOnClickPendingIntent(R.id.mainer, PendingIntent.getService(ctx, 0,
				new Intent(ctx, UpdateService2.class), PendingIntent.FLAG_UPDATE_CURRENT));
		views.setOnClickPendingIntent(R.id.right, PendingIntent.getService(ctx, 0,
				new Intent(ctx, UpdateServiceRight.class), PendingIntent.FLAG_UPDATE_CURRENT));
		views.setOnClickPendingIntent(R.id.left, PendingIntent.getService(ctx, 0,
				new Intent(ctx, UpdateServiceLeft.class), PendingIntent.FLAG_UPDATE_CURRENT));
		// Example: with current 0 the back arrow gets widgetright_disabled; with current 2 it gets
		// the normal widgetright image.
		views.setImageViewResource(R.id.right, current > 0 ? R.drawable.widgetright : R.drawable.widgetright_disabled);
		return views;
	}

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		this.ctx = context;
		// Every update broadcast starts UpdateService; a start while its reload thread runs wakes
		// that thread instead of spawning another.
		context.startService(new Intent(context, UpdateService.class));
	}

	/**
	 * Deletion broadcasts are handled here by reading the single widget id extra; every other
	 * action goes to the base class, which dispatches to onUpdate and the other callbacks.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ON RECEIVE", "ACTION RECEIVED");
		final String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Service that owns the periodic feed reload; count goes up on create and down on destroy,
	 * tracking live instances.
	 */
	public static class UpdateService extends Service {
		public static boolean running = false;
		public static int count = 0;

		public void onCreate() {
			super.onCreate();
			count++;
		}

		public void onDestroy() {
			count--;
		}

		public IBinder onBind(Intent intent) {
			Log.d("SERVICE", "on bind");
			return null;
		}

		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			Log.d("SERVICE", "on start 444");

			// These three fields must be set before buildUpdate runs, since it publishes through
			// them.
			thisWidget = new ComponentName(this, EpiWidget.class);
			remoteViews = new RemoteViews(this.getPackageName(),
					R.layout.widget);
			appWidgetManager = AppWidgetManager.getInstance(this);
			// Publishing an empty layout replaces the whole widget, so the old title and photo
			// disappear until the reload thread publishes again.
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			// buildUpdate fills this object, which already carries the taps and the back-arrow
			// state.
			remoteViews = views(this);

			Log.d("PARSE", "#### 1");
			// reloads the feed, then waits before the next reload
			Thread th = new Thread() {
				public void run() {
					while (true) {
						Log.d("PARSE", "#### 2");
						UpdateService.this.buildUpdate(UpdateService.this);
						Log.d("PARSE", "#### 3");
						try {
							// Waits 1,000,000 ms, about 16.7 minutes; an interrupt from a later
							// start ends the wait early and the loop reloads at once.
							Thread.sleep(1000000);
						} catch (Exception e) {
						}
						// A new views object for each pass, so actions recorded on the previous
						// one are not carried into the next publication.
						remoteViews = views(UpdateService.this);
					}
				}
			};
			// If the interrupt arrives while buildUpdate is still working, the flag stays set and
			// the next sleep returns at once, so the wake-up is not lost; the unstarted th is
			// dropped.
			if (reload != null && reload.isAlive())
				reload.interrupt();
			else
				(reload = th).start();
		}

		/** The one reload thread of this service. */
		Thread reload = null;
		/**
		 * Set by onStart and used both by its reload thread and by buildUpdate.
		 */
		AppWidgetManager appWidgetManager = null;
		ComponentName thisWidget = null;
		RemoteViews remoteViews = null;

		/**
		 * Downloads and parses the feed, rebuilds the list, then writes the recipe at current into
		 * remoteViews and publishes it, on success and on failure alike.
		 */
		public void buildUpdate(Context context) {
			InputStream is = null;
			try {
				URL url = new URL("http://feeds.kitchen.example/newrecipes?format=xml");
				is = url.openStream();
			} catch (Exception e) {
				e.printStackTrace();
				// is stays null here, so the parse below throws as well and the outer catch sets
				// the same text again.
				remoteViews.setTextViewText(R.id.title, "Connection problem");
			}
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// parser does not support these features
				}
				// Entity references are left unexpanded, so parsing reads only the downloaded
				// stream.
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				// Matches item elements at any depth, in document order.
				NodeList nl = doc.getElementsByTagName("item");
				// The list is cleared only after parsing succeeds, so a feed that cannot be
				// fetched or parsed leaves the old recipes in place; a failure inside the loop
				// leaves the list partly filled.
				recipes.clear();
				for (int i = 0; i < nl.getLength(); i++) {
					Node node = nl.item(i);
					Recipe recipe = new Recipe();

					// The id is the part of the guid text between "d/views/" and "?mbid"; the link
					// below keeps the whole guid text.
					recipe.setId(StringUtils.getTextBetweenTags(
							Xml.innerHtml(Xml.getChildByTagName(node, "guid")),
							"d/views/", "?mbid"));
					recipe.setTitle(Xml.innerHtml(Xml.getChildByTagName(node,
							"title")));
					recipe.setDescription("");
					recipe.setSource("Recipe of the Day");
					recipe.setRating("");
					recipe.setWillprepareagain("");
					recipe.setReviewcount("");
					recipe.setPhotoed(true);
					recipe.setWinepaired(false);
					recipe.setQuicked(false);
					recipe.setPartofmenu(false);
					recipe.setLink(Xml.innerHtml(Xml.getChildByTagName(node,
							"guid")));
					// the image tag is expected at a fixed child position of the description
					NodeList descNodes = Xml.getChildByTagName(node, "description")
							.getChildNodes();
					String imgTxt = null;
					// Child 22 exists only when the description has at least 23 children; with
					// fewer, no photo is set for the recipe.
					if (descNodes.getLength() > 22 && descNodes.item(22) != null) {
						imgTxt = descNodes.item(22).getNodeValue();
					}
					if (imgTxt != null) {
						recipe.setPhoto(StringUtils.getTextBetweenTags(imgTxt,
								"src=\"", "\" border"));
					}
					// Each reload refills the shared static list with the feed's items; index
					// "current" keeps its place in it.
					recipes.add(recipe);
				}
				// With an empty feed nothing is written to the views, so the publication below
				// shows the layout from onStart.
				if (recipes.size() > 0) {
					System.out.println("We got recipes");
					Bitmap bmp = null;
					try {
						// Copies the photo URL to a local file, then decodes that file into a
						// bitmap.
						bmp = BitmapFactory.decodeFile(HttpConnectionUtils
								.readUrlToFile(recipes.get(current).getPhoto()));
					} catch (Exception e) {
						remoteViews.setImageViewResource(R.id.image,
								R.drawable.no_photo_noborder);
						e.printStackTrace();
					}
					// decodeFile returns null for an unreadable file, in which case the image view
					// keeps its layout default.
					if (bmp != null) {
						remoteViews.setBitmap(R.id.image, "setImageBitmap", bmp);
					}
					remoteViews.setTextViewText(R.id.title, recipes.get(current)
							.getTitle());

					Intent inteRecipe = new Intent(this, RecipeDetails.class);
					// A time-based action makes each intent differ from earlier ones, because
					// PendingIntent matching compares the action but not the extras; without it,
					// flags 0 could return an older pending intent carrying a stale recipe.
					inteRecipe.setAction(System.currentTimeMillis() + " ");
					inteRecipe.putExtra("rec", recipes.get(current));
					inteRecipe.putExtra("fromWidget", true);
					PendingIntent piRecipe = PendingIntent.getActivity(this, 0,
							inteRecipe, 0);
					remoteViews.setOnClickPendingIntent(R.id.image, piRecipe);

					Log.d("recipe", current + " ");
				} else {
					System.out.println("no recipes");
				}
			} catch (Exception e) {
				e.printStackTrace();
				remoteViews.setTextViewText(R.id.title, "Connection problem");
			}
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}
	}

	/**
	 * Service started by the main-area tap; it publishes a bare layout, then republishes it from a
	 * new thread with only the main-area tap pointing back to this service.
	 */
	public static class UpdateService2 extends Service {
		public static boolean running = false;
		public static int count = 0;

		public void onCreate() {
			super.onCreate();
			count++;
		}

		public void onDestroy() {
			count--;
		}

		public IBinder onBind(Intent intent) {
			Log.d("SERVICE", "on bind");
			return null;
		}

		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			Log.d("SERVICE", "on start 2222");

			thisWidget = new ComponentName(this, EpiWidget.class);
			remoteViews = new RemoteViews(this.getPackageName(),
					R.layout.widget);
			appWidgetManager = AppWidgetManager.getInstance(this);
			// updateAppWidget replaces the whole widget, so after this call the title, photo and
			// arrow taps are no longer shown.
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			Intent inte = new Intent(this, UpdateService2.class);
			PendingIntent pi = PendingIntent.getService(this, 0, inte,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.mainer, pi);
			Thread th = new Thread() {
				public void run() {
					UpdateService2.this.buildUpdate(UpdateService2.this);
				}
			};
			th.start();
		}

		AppWidgetManager appWidgetManager = null;
		ComponentName thisWidget = null;
		RemoteViews remoteViews = null;

		public void buildUpdate(Context context) {
			// Publishes the views prepared in onStart, whose only tap is the main area.
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}
	}

	public static class UpdateServiceLeft extends Service {
		public static boolean running = false;
		public static int count = 0;

		public void onCreate() {
			super.onCreate();
			count++;
		}

		public void onDestroy() {
			count--;
		}

		public IBinder onBind(Intent intent) {
			Log.d("SERVICE", "on bind");
			return null;
		}

		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			Log.d("SERVICE", "on start 2222 left");

			thisWidget = new ComponentName(this, EpiWidget.class);
			// views reflects current from before the move; buildUpdate then changes the arrows,
			// title and photo.
			remoteViews = views(this);
			appWidgetManager = AppWidgetManager.getInstance(this);
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			Log.d("SERVICE", "on start 2222 left 2");

			Thread th = new Thread() {
				public void run() {
					Log.d("SERVICE", "on start 2222 right 3");
					UpdateServiceLeft.this.buildUpdate(UpdateServiceLeft.this);
				}
			};
			th.start();
		}

		AppWidgetManager appWidgetManager = null;
		ComponentName thisWidget = null;
		RemoteViews remoteViews = null;

		// moves to the next recipe in the list
		public void buildUpdate(Context context) {
			Log.d("RECIPES", recipes.size() + " ");
			// Example: with 5 recipes and current 3, 5 > 4 so current becomes 4; with current 4, 5
			// > 5 fails and only the onStart views are republished, which is also what happens
			// with an empty list.
			if (recipes.size() > current + 1) {
				current++;

				System.out.println("We got recipes");
				// The photo is fetched on its own thread so the title and arrows appear at once.
				// The placeholder, set before the thread starts, shows until this thread sends
				// the bitmap.
				Thread th = new Thread() {
					public void run() {
						Bitmap bmp;
						try {
							bmp = BitmapFactory.decodeFile(HttpConnectionUtils
									.readUrlToFile(recipes.get(current)
											.getPhoto()));
							remoteViews.setBitmap(R.id.image,
									"setImageBitmap", bmp);
							appWidgetManager.updateAppWidget(thisWidget,
									remoteViews);
						} catch (Exception e) {
							remoteViews.setImageViewResource(R.id.image,
									R.drawable.no_photo_noborder);
							appWidgetManager.updateAppWidget(thisWidget,
									remoteViews);
							e.printStackTrace();
						}
					}
				};
				remoteViews.setImageViewResource(R.id.image,
						R.drawable.no_photo_noborder);
				th.start();
				Recipe rec = recipes.get(current);

				Intent inteRecipe = new Intent(this, RecipeDetails.class);
				inteRecipe.setAction(System.currentTimeMillis() + " ");
				inteRecipe.putExtra("rec", rec);
				inteRecipe.putExtra("fromWidget", true);
				PendingIntent piRecipe = PendingIntent.getActivity(this, 0,
						inteRecipe, 0);
				remoteViews.setOnClickPendingIntent(R.id.image, piRecipe);

				Log.d("recipe", current + " ");

				remoteViews.setTextViewText(R.id.title, recipes.get(current)
						.getTitle());
				// At the last index there is no later recipe, so the forward arrow is shown
				// disabled; with 5 recipes that happens at index 4.
				if (current >= recipes.size() - 1) {
					remoteViews.setImageViewResource(R.id.left,
							R.drawable.widgetleft_disabled);
				} else {
					remoteViews.setImageViewResource(R.id.left,
							R.drawable.widgetleft);
				}
				// After a forward step current is at least 1, so an earlier recipe always exists
				// and the back arrow is enabled.
				remoteViews
						.setImageViewResource(R.id.right, R.drawable.widgetright);
			} else {
				System.out.println("no recipes");
			}
			// Publishes the title, arrows and placeholder right away; the photo thread publishes
			// again once its bitmap or fallback is ready.
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}
	}

	/**
	 * Service started by the back-arrow tap; it mirrors UpdateServiceLeft but moves current down
	 * by one.
	 */
	public static class UpdateServiceRight extends Service {
		public static boolean running = false;
		public static int count = 0;

		public void onCreate() {
			super.onCreate();
			count++;
		}

		public void onDestroy() {
			count--;
		}

		public IBinder onBind(Intent intent) {
			Log.d("SERVICE", "on bind");
			return null;
		}

		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			Log.d("SERVICE", "on start 2222 right");

			thisWidget = new ComponentName(this, EpiWidget.class);
			remoteViews = views(this);
			appWidgetManager = AppWidgetManager.getInstance(this);
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
			Log.d("SERVICE", "on start 2222 right 2");

			Thread th = new Thread() {
				public void run() {
					Log.d("SERVICE", "on start 2222 right 3");
					UpdateServiceRight.this
							.buildUpdate(UpdateServiceRight.this);
				}
			};
			th.start();
		}

		AppWidgetManager appWidgetManager = null;
		ComponentName thisWidget = null;
		RemoteViews remoteViews = null;

		// moves back to the previous recipe in the list
		public void buildUpdate(Context context) {
			Log.d("RECIPES", recipes.size() + " ");
			// At index 0 nothing changes except that the views are republished.
			if (current > 0) {
				// Example: current 1 becomes 0, so the back arrow is disabled below; current 3
				// becomes 2 and stays enabled.
				current--;

				System.out.println("We got recipes");
				Thread th = new Thread() {
					public void run() {
						Bitmap bmp;
						try {
							bmp = BitmapFactory.decodeFile(HttpConnectionUtils
									.readUrlToFile(recipes.get(current)
											.getPhoto()));
							remoteViews.setBitmap(R.id.image,
									"setImageBitmap", bmp);
							appWidgetManager.updateAppWidget(thisWidget,
									remoteViews);
						} catch (Exception e) {
							remoteViews.setImageViewResource(R.id.image,
									R.drawable.no_photo_noborder);
							appWidgetManager.updateAppWidget(thisWidget,
									remoteViews);
							e.printStackTrace();
						}
					}
				};
				remoteViews.setImageViewResource(R.id.image,
						R.drawable.no_photo_noborder);
				th.start();
				Recipe rec = recipes.get(current);

				Intent inteRecipe = new Intent(this, RecipeDetails.class);
				inteRecipe.setAction(System.currentTimeMillis() + " ");
				inteRecipe.putExtra("rec", rec);
				// Only this service adds the position extra alongside the recipe.
				inteRecipe.putExtra("curr", current);
				inteRecipe.putExtra("fromWidget", true);
				PendingIntent piRecipe = PendingIntent.getActivity(this, 0,
						inteRecipe, 0);
				remoteViews.setOnClickPendingIntent(R.id.image, piRecipe);

				Log.d("recipe", current + " ");

				remoteViews.setTextViewText(R.id.title, recipes.get(current)
						.getTitle());
				if (current == 0) {
					remoteViews.setImageViewResource(R.id.right,
							R.drawable.widgetright_disabled);
				} else {
					remoteViews
							.setImageViewResource(R.id.right, R.drawable.widgetright);
				}
				// After a step back there is a later recipe, so the forward arrow is enabled.
				remoteViews
						.setImageViewResource(R.id.left, R.drawable.widgetleft);
			} else {
				System.out.println("no recipes");
			}
			// Publishes the new state at once, or the onStart views unchanged when current was
			// already 0.
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		}
	}

}
