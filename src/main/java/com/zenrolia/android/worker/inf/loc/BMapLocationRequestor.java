/*
 * Requests the device location through the Baidu location SDK and relays each fix to a
 * LocationHandler as a LocationPoint. requestLocation runs a one-time setup that creates and
 * starts the LocationClient and registers one listener, then starts the client; cancelLocating
 * stops it. The handler lives in a field that the listener reads on each callback, so results go
 * to whichever handler was passed most recently.
 */
package com.zenrolia.android.worker.inf.loc;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BMapLocationRequestor implements LocatingRequestor {
	
	private Context context;
	private LocationClient locationClient;
	private BDLocationListener bdLocationListener;
	private boolean inited;
	private String city;
	
	

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public BMapLocationRequestor(Context context){
		this.context =  context;
	}
	
	/**
	 * Swaps in the new handler on every call but builds the client and listener only once; the
	 * inited flag keeps a second call from registering the listener again.
	 */
	private void init(LocationHandler _locationHandler) {
		if (_locationHandler != locationHandler) {
			locationHandler = _locationHandler;
		}

		if (!inited) {
			if (locationClient == null) {
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				option.setAddrType("all");// 返回的定位结果包含地址信息
				option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
				option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
				option.disableCache(true);// 禁止启用缓存定位

				locationClient = new LocationClient(context, option);
				locationClient.start();
			}

			if (bdLocationListener == null) {
				bdLocationListener = new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation bdLocation) {
						// Copies coordinates, city and address text into the app's own point type
						// before passing it to the handler.
						LocationPoint lp = new LocationPoint();
						lp.setLatitude(bdLocation.getLatitude());
						lp.setLongitude(bdLocation.getLongitude());
						lp.setCity(bdLocation.getCity());
						lp.setAddress(bdLocation.getAddrStr());
						locationHandler.afterLocated(lp);
					}

					public void onReceivePoi(BDLocation bdLocation) {
						LocationPoint lp = new LocationPoint();
						lp.setLatitude(bdLocation.getLatitude());
						lp.setLongitude(bdLocation.getLongitude());
						lp.setCity(bdLocation.getCity());
						lp.setAddress(bdLocation.getAddrStr());
						locationHandler.afterLocated(lp);

					}
				};
			}

			locationClient.registerLocationListener(bdLocationListener);

			inited = true;
		}
	}

	private LocationHandler locationHandler;
	public void requestLocation(LocationHandler locationHandler) {
		init(locationHandler);
		// Calling this again after cancelLocating resumes updates, because setup is skipped and
		// the listener stays registered.
		locationClient.start();
	}

	public void cancelLocating() {

		if (locationClient != null) {
			locationClient.stop();
		}

	}

}
