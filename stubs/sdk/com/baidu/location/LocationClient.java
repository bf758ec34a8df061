// Stand-in for the Baidu location SDK: the device's position comes from the system properties
// bdlocation.latitude, bdlocation.longitude, bdlocation.city (and optional bdlocation.address). start() reports
// one fix to the registered listeners on the main looper; without those properties the fix fails (TypeServerError).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final LocationClientOption option;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context, LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Requests a fix; calls made before it is reported give one report. */
	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	private static BDLocation locate() {
		String lat = System.getProperty("bdlocation.latitude");
		String lng = System.getProperty("bdlocation.longitude");
		String city = System.getProperty("bdlocation.city");
		if (lat != null && lng != null && city != null) {
			try {
				return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(lat), Double.parseDouble(lng),
						city, System.getProperty("bdlocation.address"));
			} catch (NumberFormatException e) {
				// an unreadable setting is no position
			}
		}
		return new BDLocation(BDLocation.TypeServerError, 0, 0, null, null);
	}
}
