/*
 * Starts the app from SplashActivity with an ACTION_MAIN Intent and follows the screens it starts
 * with Screens.next. The outcome depends on state set before launch: nothing saved, a session
 * saved by Screens.signIn, an installed versionName lowered to "0.9" followed by a rerun of the
 * application's onCreate, or bdlocation.* properties supplying a device location. The location
 * test then checks the rows StubServer recorded and the application's default city.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.RadioButton;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.login.ScrollLayoutActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.splash.SplashActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.util.NestRadioGroup;
import com.zenrolia.android.worker.stub.StubServer;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J01, J02, J57: the app's start from its launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * These are the three properties this class sets. Clearing them keeps a location from reaching
	 * later tests in the same JVM.
	 */
	@After
	public void noLocation() {
		System.clearProperty("bdlocation.latitude");
		System.clearProperty("bdlocation.longitude");
		System.clearProperty("bdlocation.city");
	}

	private static Activity launch() {
		return Screens.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void firstRunShowsTheIntroThenLogin() {
		// With nothing saved, the splash screen starts ScrollLayoutActivity.
		Activity intro = Screens.next(launch());
		assertTrue(intro instanceof ScrollLayoutActivity);
		intro.findViewById(R.id.scroll_layout_start).performClick();
		assertTrue(Screens.next(intro) instanceof LoginActivity);
		// the second start goes straight to login
		assertTrue(Screens.next(launch()) instanceof LoginActivity);
	}

	@Test
	public void savedSessionOpensTheMainScreenWithFiveTabs() {
		Screens.signIn();
		Activity main = Screens.next(launch());
		assertTrue(main instanceof MainActivity);
		NestRadioGroup tabs = main.findViewById(R.id.main_nav_radioGroup);
		// texts joins the visible tab texts with newlines, and split drops the trailing empty
		// string. The result is the count of visible text views in the group.
		assertEquals(5, Screens.texts(tabs).split("\n").length);
		// With no checked button the id is -1, findViewById returns null, and the instanceof check
		// fails.
		assertTrue(tabs.findViewById(tabs.getCheckedRadioButtonId()) instanceof RadioButton);
	}

	@Test
	public void anUpdateShowsTheDialogAndNotNowGoesOn() {
		// The shadow's PackageInfo is changed in place, so the app sees "0.9" as its installed
		// version.
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		installed.versionName = "0.9";
		// onCreate is rerun so the application reads the lowered version before the splash screen
		// starts.
		Baomu51Application.getInstance().onCreate();
		Activity splash = launch();
		Screens.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(update.getWindow().getDecorView()).contains("首个版本"));
		// After notUpdate, the splash screen goes on to the intro.
		update.findViewById(R.id.notUpdate).performClick();
		assertTrue(Screens.next(splash) instanceof ScrollLayoutActivity);
	}

	@Test
	public void theLocationFromTheDeviceReachesTheServer() {
		System.setProperty("bdlocation.latitude", "31.23");
		System.setProperty("bdlocation.longitude", "121.47");
		System.setProperty("bdlocation.city", "上海市");
		Screens.next(launch());
		// The test waits until the server has a row for longitude 121.47.
		Screens.until(() -> !rowsAt(121.47).isEmpty());
		// The row's WEIDU field must carry the latitude set above.
		assertEquals(31.23, ((Number) rowsAt(121.47).get(0).get("WEIDU")).doubleValue(), 1e-9);
		// The city property "上海市" becomes the default city "上海".
		assertEquals("上海", Baomu51Application.getInstance().getDefaultCity());
	}

	private static List<Map<String, Object>> rowsAt(double longitude) {
		List<Map<String, Object>> rows = StubServer.table("locations");
		// Each row whose JINGDU is not a Number equal to the longitude is removed. Non-numeric
		// values are dropped rather than cast.
		rows.removeIf(row -> !(row.get("JINGDU") instanceof Number) || ((Number) row.get("JINGDU")).doubleValue() != longitude);
		return rows;
	}
}
