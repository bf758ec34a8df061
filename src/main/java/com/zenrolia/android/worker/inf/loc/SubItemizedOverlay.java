/*
 * Subclass of SimpleItemizedOverlay that passes its default marker drawable and Baidu MapView
 * straight to the parent constructor.
 */
package com.zenrolia.android.worker.inf.loc;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.MapView;

public class SubItemizedOverlay<EmployerOverlayItem> extends SimpleItemizedOverlay
{

	public SubItemizedOverlay(Drawable defaultMarker, MapView mapView)
	{
		super(defaultMarker, mapView);

	}

}
