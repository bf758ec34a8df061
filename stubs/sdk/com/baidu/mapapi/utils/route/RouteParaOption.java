// Stand-in for the Baidu map SDK: the start, end and bus strategy of a route request, kept as given.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {

	public enum EBusStrategyType {
		bus_recommend_way
	}

	private LatLng start;
	private LatLng end;
	private EBusStrategyType busStrategy;

	public RouteParaOption startPoint(LatLng start) {
		this.start = start;
		return this;
	}

	public RouteParaOption endPoint(LatLng end) {
		this.end = end;
		return this;
	}

	public RouteParaOption busStrategyType(EBusStrategyType busStrategy) {
		this.busStrategy = busStrategy;
		return this;
	}
}
