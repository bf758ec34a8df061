/*
 * Keeps the MapView given at construction and an optional tap callback.
 */
package com.zenrolia.android.worker.inf.loc;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.MapView;

public class SimpleItemizedOverlay {

	private MapView mapView;
	public SimpleItemizedOverlay(Drawable marker, MapView mapView) {
		this.mapView = mapView;
	}

	private OnItemTapped onItemTapped;

	public void setOnItemTapped(OnItemTapped onItemTapped) {
		this.onItemTapped = onItemTapped;
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Told which item was tapped: its index, the overlay it belongs to and the employer item.
	 */
	public static interface OnItemTapped {

		public void itemTapped(Integer item, SimpleItemizedOverlay overlay,
				EmployerOverlayItem ei);
	}

}
