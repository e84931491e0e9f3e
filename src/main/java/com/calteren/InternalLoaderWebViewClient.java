/*
 * Handles link taps inside a WebView. When the last path segment is a number, it is treated as a
 * recipe id. The recipe XML is then downloaded and parsed on a background thread while a progress
 * dialog shows, and the RecipeDetails screen opens. Any other link opens in an external viewer.
 */
package com.calteren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calteren.utils.HttpConnectionUtils;
import com.flurry.android.FlurryAgent;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class InternalLoaderWebViewClient extends WebViewClient {

	Context ctx = null;
	
	public InternalLoaderWebViewClient(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		// For ".../recipe/1234/" split drops the trailing empty string, so slice is "1234"; for
		// ".../about" parseInt throws and the link goes external.
		String[] parts = url.split("/");
		final String slice = parts[parts.length-1];
		try {
			Integer.parseInt(slice);
		} catch(Exception e) {
			// Not a recipe link, open it externally
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			ctx.startActivity(i);
			return true;
		}
		
		final ProgressDialog pd = ProgressDialog.show(ctx, "Please wait", "Downloading recipe...");
		new Thread() {
			public void run() {
				com.calteren.entities.RecipeDetails recd = null;
				try {
					InputStream is = HttpConnectionUtils.readFromUrlIS("http://www.calteren.com/tools/api/getRecipes?recipeId="+slice+"&mbid=android");
					Log.d("Wv client URL", "http://www.calteren.com/tools/api/getRecipes?recipeId="+slice+"&mbid=android");
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        DocumentBuilder builder;
					builder = factory.newDocumentBuilder();
					Document doc = builder.parse(is);
					recd = new com.calteren.entities.RecipeDetails();
					recd.loadFromDocument(doc);
			        
					
				} catch (Exception e) {
					e.printStackTrace();
					// The worker thread cannot touch the UI, so the dismiss and toast are posted
					// to the WebView's thread.
					view.post(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(ctx, "Could not download recipe. Please check your internet connection", Toast.LENGTH_LONG).show();
						}
					});
					// Returning here skips the analytics event and the activity launch.
					return;
				}
				
				FlurryAgent.onEvent("FavoriteDetailView", null);
		        
				Intent i = new Intent(ctx, RecipeDetails.class);
				i.putExtra("recd", recd);
				pd.dismiss();
		        ctx.startActivity(i);
			};
		}.start();
		
		
		
		// True in both paths, so the WebView never loads the tapped URL itself.
		return true;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		
	}
}
