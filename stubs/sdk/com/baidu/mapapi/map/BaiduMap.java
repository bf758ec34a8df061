// Stand-in for the Baidu map SDK: the map's state: its status, the markers added, the info window shown, listeners.
package com.baidu.mapapi.map;

import java.util.List;
import java.util.ArrayList;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private MapStatus status = new MapStatus(null, Float.NaN);
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMarkerDragListener markerDragListener;

	BaiduMap() {
	}

	/** Takes the parts the update sets (centre, zoom) and keeps the others. */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.status;
		status = new MapStatus(s.target != null ? s.target : status.target, Float.isNaN(s.zoom) ? status.zoom : s.zoom);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options.position);
		markers.add(marker);
		return marker;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		this.markerDragListener = listener;
	}

	/** For tests: the markers on the map, the info window shown, and a tap on a marker as the user makes it. */
	public List<Marker> getMarkersForTest() {
		return markers;
	}

	public InfoWindow getInfoWindowForTest() {
		return infoWindow;
	}

	public boolean tapForTest(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
