/*
 * Shows the About screen: a button that opens the publisher's website in an external viewer, and a
 * WebView holding a short legal notice with agreement and privacy links. onCreate stores the
 * instance in a static field so kill() can close it from elsewhere. onStart and onStop open and
 * close an analytics session around the screen's visible lifetime.
 */
package com.calteren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

public class About extends NavigationActivity {
	/**
	 * Holds the live instance from onCreate until kill() clears it.
	 */
	public static Activity self = null;

	Button visitEpi = null;
	WebView wv = null;

	/**
	 * Does nothing when no About screen has been created since the last call.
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
    	// capture user's click behavior
    	FlurryAgent.onEvent("About",null);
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

		// Must run before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.about);

		initNavigation();
		swapToAbout();
		
		
		visitEpi = (Button) findViewById(R.id.visitEpi);
		wv = (WebView) findViewById(R.id.wv);
		visitEpi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open the website
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://www.foodsite.example"));
				startActivity(i);
			}
		});
		
		String data = "<html><body style=\"font-size:13px;text-align: center\">Use of this site constitutes acceptance of our<br>";
		data += "<a href=\"http://www.foodsite.example/services/useragreement\">User Agreement</a> and <a href=\"http://www.foodsite.example/services/privacypolicy\">Privacy Policy</a>";
		data += "<br>\u00a9 2010 Example Publishing. All rights reserved";
		// The base URL is handed to the WebView with the markup.
		wv.loadDataWithBaseURL("file://android_asset/",data, "text/html", "UTF-8", "");
	}
}
