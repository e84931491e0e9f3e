/*
 * Drives the home-screen widget's update services and checks what their RemoteViews show by
 * applying them to a new FrameLayout. update creates a widget through the shadow AppWidgetManager,
 * expects that to start UpdateService, and runs it. The tests step through the static
 * EpiWidget.recipes with EpiWidget.current and the left and right services, checking the title,
 * the arrow images and the taps the views carry. Views are published later, so each check first
 * waits for the expected title.
 */
package com.calteren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.*;
import android.appwidget.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.calteren.entities.*;
import java.io.*;
import java.net.*;
import java.util.*;
import org.junit.*;
import org.robolectric.*;

public class WidgetTest extends AppTestCase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What the widget shows for the views a service last published. */
	static View shown(RemoteViews views) {
		// Applying inflates the layout and runs the view actions, giving the widget as it would
		// look.
		return views.apply(app(), new FrameLayout(app()));
	}

	static String title(RemoteViews views) {
		return ((TextView) shown(views).findViewById(R.id.title)).getText().toString();
	}

	static int arrow(RemoteViews views, int id) {
		// The resource the arrow's drawable was made from tells enabled and disabled apart.
		return shadowOf(((ImageView) shown(views).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static EpiWidget.UpdateService update() {
		// Creating the widget starts UpdateService, which is then taken from the shadow
		// application.
		shadowOf(AppWidgetManager.getInstance(app())).createWidget(EpiWidget.class, R.layout.widget);
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(EpiWidget.UpdateService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(EpiWidget.UpdateService.class, started).create().startCommand(0, 1).get();
	}


	@Test
	public void theWidgetShowsTheNewestRecipeAndStepsThroughTheFeed() {
		EpiWidget.UpdateService s = update();
		// The first recipe shown is Apple Pie, with the right arrow disabled there.
		waitFor(() -> "Apple Pie".equals(title(s.remoteViews)));
		assertNotNull(((ImageView) shown(s.remoteViews).findViewById(R.id.image)).getDrawable());
		assertEquals(R.drawable.widgetright_disabled, arrow(s.remoteViews, R.id.right));
		assertEquals(5, EpiWidget.recipes.size());

		EpiWidget.UpdateServiceLeft left = null;
		// Each left step shows recipes.get(step), so after four steps the fifth and last recipe is
		// shown and the left arrow is disabled.
		for (int step = 1; step <= 4; step++) {
			// l is a per-step copy for the lambda, while left keeps the last service.
			EpiWidget.UpdateServiceLeft l = left = Robolectric.buildService(EpiWidget.UpdateServiceLeft.class).create()
					.startCommand(0, step).get();
			String next = EpiWidget.recipes.get(step).getTitle();
			waitFor(() -> next.equals(title(l.remoteViews)));
		}
		assertEquals("Garlic Mashed Potatoes", title(left.remoteViews));
		assertEquals(R.drawable.widgetleft_disabled, arrow(left.remoteViews, R.id.left));
		assertEquals(R.drawable.widgetright, arrow(left.remoteViews, R.id.right));

		// From index 1, a right step goes back to Apple Pie, disabling right and enabling left.
		EpiWidget.current = 1;
		EpiWidget.UpdateServiceRight right = Robolectric.buildService(EpiWidget.UpdateServiceRight.class).create().startCommand(0, 1).get();
		waitFor(() -> "Apple Pie".equals(title(right.remoteViews)));
		assertEquals(R.drawable.widgetright_disabled, arrow(right.remoteViews, R.id.right));
		assertEquals(R.drawable.widgetleft, arrow(right.remoteViews, R.id.left));
		// A tap on the image opens details with recipe 108.
		shown(right.remoteViews).findViewById(R.id.image).performClick();
		Intent details = shadowOf(app()).getNextStartedActivity();
		assertEquals("108", ((Recipe) details.getSerializableExtra("rec")).getId());
		// the arrows keep their taps once a step has redrawn the widget
		shown(right.remoteViews).findViewById(R.id.left).performClick();
		assertEquals(EpiWidget.UpdateServiceLeft.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	/** The threads running UpdateService's reload loop. */
	static long reloaders() {
		// Counts threads whose bottom stack frame is in a class nested in UpdateService, which is
		// where such a thread's run method lies.
		return Thread.getAllStackTraces().values().stream().filter(st -> st.length > 0
				&& st[st.length - 1].getClassName().startsWith(EpiWidget.UpdateService.class.getName() + "$")).count();
	}

	@Test
	public void anotherUpdateReloadsTheFeedOnceAndShowsTheRecipeKept() {
		EpiWidget.UpdateService s = update();
		waitFor(() -> "Apple Pie".equals(title(s.remoteViews)));
		// Counted before the second start, to compare after it.
		long reloaders = reloaders();
		EpiWidget.current = 2;
		s.onStart(new Intent(), 2);
		String kept = EpiWidget.recipes.get(2).getTitle();
		waitFor(() -> kept.equals(title(s.remoteViews)));
		// The count is unchanged, so the second start did not add a reload thread.
		assertEquals(reloaders, reloaders());
		assertEquals(5, EpiWidget.recipes.size());
		shown(s.remoteViews).findViewById(R.id.image).performClick();
		assertEquals(kept, ((Recipe) shadowOf(app()).getNextStartedActivity().getSerializableExtra("rec")).getTitle());

		// the next timed reload doesn't add to the views of the one before
		int size = size(s.remoteViews);
		// The interrupt wakes the reload thread early, so it shows recipe 3.
		EpiWidget.current = 3;
		s.reload.interrupt();
		String fourth = EpiWidget.recipes.get(3).getTitle();
		waitFor(() -> fourth.equals(title(s.remoteViews)));
		// Integer maths: a size of 1000 allows at most 1499, so doubling the views fails.
		assertTrue(size(s.remoteViews) < size * 3 / 2);
	}

	static int size(RemoteViews views) {
		// The parcel's data size stands for how much the views hold, and the parcel is recycled
		// afterwards.
		Parcel p = Parcel.obtain();
		views.writeToParcel(p, 0);
		int size = p.dataSize();
		p.recycle();
		return size;
	}
}
