// Stand-in for the Baidu map SDK: a point built from degrees; the app reads the E6 getters back as degrees
// (it passes them straight to LatLng), so they return the values given.
package com.baidu.mapapi.model.inner;

public class GeoPoint {

	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitudeE6() {
		return latitude;
	}

	public double getLongitudeE6() {
		return longitude;
	}
}
