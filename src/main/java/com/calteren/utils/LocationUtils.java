/*
 * Returns the device position as a GeoPoint, trying GPS first and then the network provider. For
 * each provider it registers the given listener and reads the last known fix. A missing fix or a
 * provider error moves on to the next option, and the final fallback is an empty Location, whose
 * coordinates are 0.0, 0.0.
 */
package com.calteren.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

public class LocationUtils {

	/**
	 * Set from the first activity passed in and reused for all later calls.
	 */
	private static LocationManager lm = null;
	
	private static LocationManager getLocationManager(Activity activity) {
		if (lm == null) {
			lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);	
		}
		return lm;
	}
	
	public static GeoPoint getCurrentLocation(Activity activity, LocationListener loc) {
		GeoPoint point = new GeoPoint();
		Location locs;
		
		LocationManager lMan = LocationUtils.getLocationManager(activity);
		try {
			// Asks for updates at most every 1 ms and 1 m. Nothing here unregisters loc, so it
			// keeps receiving fixes.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1, loc);
			locs = lMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// With no cached fix, locs is null and this call throws, which is what triggers the
			// fallback.
			locs.getAccuracy();
		} catch (Exception e) {
			Log.e("## LocationUtils", "GPS not available, switching to network cell location");
			try {
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 1, loc);
				locs = lMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				locs.getAccuracy();
			}catch (Exception e2) {
				Log.e("## LocationUtils", "Mobile Network locator not available, switching to GeoIP");
				// This Location carries no fix, so the returned point is latitude 0.0, longitude
				// 0.0.
				locs = new Location("GPS");
			}
			
		}
		Double llat = locs.getLatitude();
		Double llong = locs.getLongitude();
		Log.d("## location", llat + " , " + llong);
		point.setLatitude(llat);
		point.setLongitude(llong);
		return point;
		
		
	}
	
	
}
