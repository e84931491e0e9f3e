package com.calteren.utils;

/**
 * A location in degrees, as LocationUtils reports it.
 */
public class GeoPoint {
	/**
	 * No range check; values outside ±90 and ±180 are kept as given.
	 */
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
