/*
 * Stand-in for the FlurryAgent analytics library, which cannot be had here. It sends nothing:
 * it only keeps the open sessions and the events logged, so the app's calls run as written.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

public final class FlurryAgent {
	static int sessions = 0;
	static final ArrayList<String> events = new ArrayList<String>();

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		sessions--;
	}

	public static synchronized void onEvent(String eventId, Map<String, String> parameters) {
		events.add(eventId);
	}
}
