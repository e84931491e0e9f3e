package com.calteren;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the host would: the package's launcher activity, then the screen it opens,
 * and prints Home's rows. Run by the README's start command, not by the test run.
 */
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calteren");
		Activity launcher = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		Home home = start(Home.class, nextStarted(launcher));
		ListView list = (ListView) home.findViewById(R.id.catlist);
		waitFor(() -> list.getAdapter() != null);
		System.out.println("Home shows:");
		for (String row : rows(list))
			System.out.println("  " + row.replaceAll("\\|+", "  ").trim());
	}
}
