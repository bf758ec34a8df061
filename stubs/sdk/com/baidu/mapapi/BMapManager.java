// Stand-in for the Baidu map SDK: the map engine manager; it holds nothing to release.
package com.baidu.mapapi;

public class BMapManager {

	public void destroy() {
	}
}
