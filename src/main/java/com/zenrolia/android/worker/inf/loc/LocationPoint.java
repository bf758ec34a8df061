package com.zenrolia.android.worker.inf.loc;

import java.io.Serializable;

/**
 * A location fix: coordinates, city and address.
 */
public class LocationPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private double latitude;
	private double longitude;
	private String city;
	private String address;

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
