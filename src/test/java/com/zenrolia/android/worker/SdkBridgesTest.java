/*
 * Calls the app code that two SDK hosts call: BMapLocationRequestor with a LocationHandler, and
 * AndroidBridge's calcMyNameAddNum. The location test sets bdlocation.* system properties and
 * expects the reported point to carry them. The @After method clears them, because system
 * properties last for the whole JVM. The bridge test reads the answer from the static
 * JSUtil.CALLBACKS list.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;

import com.zenrolia.android.worker.inf.loc.BMapLocationRequestor;
import com.zenrolia.android.worker.inf.loc.LocationHandler;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's code where the SDK hosts call it: the location requestor and the DCloud bridge. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgesTest {
	@After
	public void noLocation() {
		System.clearProperty("bdlocation.latitude");
		System.clearProperty("bdlocation.longitude");
		System.clearProperty("bdlocation.city");
		System.clearProperty("bdlocation.address");
	}

	@Test
	public void theRequestorHandsTheDevicesFixToItsHandler() {
		System.setProperty("bdlocation.latitude", "39.9");
		System.setProperty("bdlocation.longitude", "116.4");
		System.setProperty("bdlocation.city", "北京市");
		System.setProperty("bdlocation.address", "北京市朝阳区");
		LocationPoint[] fix = new LocationPoint[1];
		// The handler stores the point in an array the anonymous class captures. locatingError
		// does nothing, so an error leaves fix[0] null and the asserts below fail.
		new BMapLocationRequestor(RuntimeEnvironment.getApplication()).requestLocation(new LocationHandler() {
			@Override
			public void afterLocated(LocationPoint point) {
				fix[0] = point;
			}

			@Override
			public void locatingError() {
			}
		});
		Screens.until(() -> fix[0] != null);
		// The 1e-9 tolerance allows for the conversion from property string to double.
		assertEquals(116.4, fix[0].getLongitude(), 1e-9);
		assertEquals(39.9, fix[0].getLatitude(), 1e-9);
		assertEquals("北京市", fix[0].getCity());
		assertEquals("北京市朝阳区", fix[0].getAddress());
	}

	@Test
	public void theBridgeAnswersItsJavaScriptCaller() {
		// The anonymous IWebview overrides nothing; it serves only as the identity checked below.
		IWebview page = new IWebview() {
		};
		// CALLBACKS is static, so it is cleared first to make index 0 this call's answer.
		JSUtil.CALLBACKS.clear();
		// The first array element, "cb-7", is the callback id that must come back.
		new AndroidBridge().calcMyNameAddNum(page, new JSONArray().put("cb-7"));
		JSUtil.Callback answer = JSUtil.CALLBACKS.get(0);
		assertEquals("cb-7", answer.callbackId);
		assertEquals("vivo", answer.message);
		assertEquals(JSUtil.OK, answer.status);
		assertEquals(page, answer.webview);
	}
}
