// Stand-in for the Baidu map SDK: an image for the map, from a resource id or a view; recycle() drops it.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private Object source;

	BitmapDescriptor(Object source) {
		this.source = source;
	}

	public void recycle() {
		source = null;
	}
}
