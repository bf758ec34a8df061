/*
 * Starts from the settings screen MoreActivity with a fresh session and follows the screens it
 * opens. Each test checks both the screens and what reached StubServer, either in its tables or
 * its request log. Maps are read through BaiduMap's test accessors, and phone actions through the
 * tel: data of started Intents. The update tests lower the installed versionName to "0.9" and
 * rerun the application's onCreate. The download test hands DownloadService's binder to the shadow
 * application by hand.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.main.AttentionWeiXinActivity;
import com.zenrolia.android.worker.func.main.MoreActivity;
import com.zenrolia.android.worker.func.main.NotificationUpdateActivity;
import com.zenrolia.android.worker.func.main.ShiPinBoFangActivity;
import com.zenrolia.android.worker.func.main.more.AboutUsActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.service.DownloadService;
import com.zenrolia.android.worker.inf.data.service.SessionService;
import com.zenrolia.android.worker.stub.StubServer;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J51-J55: stores and maps, settings switches, about and feedback, log out, update, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
	private static Activity settings() {
		// Each test signs in afresh, which also zeroes the list page counters.
		Screens.signIn();
		return Screens.open(MoreActivity.class, new Intent());
	}

	private static BaiduMap map(Activity screen) {
		return ((MapView) screen.findViewById(R.id.mapView)).getMap();
	}

	@Test
	public void aCityShowsItsStoresOnTheMapAndTheStoreDials() throws Exception {
		Activity more = settings();
		more.findViewById(R.id.more_line_store).performClick();
		Activity cities = Screens.next(more);
		GridView grid = cities.findViewById(R.id.city_selector_gridview);
		int[] at = {-1};
		// The index is stored from inside the lambda. The wait lasts until the grid lists 武汉.
		Screens.until(() -> grid.getAdapter() != null && (at[0] = position(grid.getAdapter()::getItem, grid.getCount(), "武汉")) >= 0);
		// performItemClick fires the grid's item listener with the row view, and with the position
		// also passed as the id.
		grid.performItemClick(grid.getAdapter().getView(at[0], null, grid), at[0], at[0]);
		Activity stores = Screens.next(cities);
		ListView list = stores.findViewById(R.id.city_address_listview);
		// Exactly two stores are expected for this city.
		Screens.until(() -> list.getCount() == 2);
		stores.findViewById(R.id.city_address_map).performClick();
		BaiduMap all = map(Screens.next(stores));
		assertEquals(2, all.getMarkersForTest().size());
		// The second marker's longitude must be 114.41.
		assertEquals(114.41, all.getMarkersForTest().get(1).getPosition().longitude, 1e-9);
		// a tapped marker shows a window with its own store's address
		assertTrue(all.tapForTest(all.getMarkersForTest().get(0)));
		assertNotNull("no info window shown", all.getInfoWindowForTest());
		// The info window's BitmapDescriptor keeps its view in the private field source, which is
		// read by reflection.
		Field view = BitmapDescriptor.class.getDeclaredField("source");
		view.setAccessible(true);
		assertEquals("江汉路100号", ((TextView) view.get(all.getInfoWindowForTest().bitmap)).getText().toString());

		// The Jianghan store's row is found by name among the two rows.
		int jianghan = position(list::getItemAtPosition, 2, "江汉路店");
		// A freshly built row reaches only the listeners that getView attaches to its children.
		View row = list.getAdapter().getView(jianghan, null, list);
		row.findViewById(R.id.address_item).performClick();
		Activity store = Screens.next(stores);
		assertTrue(map(store).tapForTest(map(store).getMarkersForTest().get(0)));
		// Tapping the store screen's info window must dial the store's number.
		map(store).getInfoWindowForTest().listener.onInfoWindowClick();
		assertEquals("tel:02785550101", shadowOf(store).getNextStartedActivity().getDataString());
		// layout_dianzhang dials a different number, and the call is started from the stores
		// screen.
		row.findViewById(R.id.layout_dianzhang).performClick();
		assertEquals("tel:13912345678", shadowOf(stores).getNextStartedActivity().getDataString());
		row.findViewById(R.id.shop_video_layout).performClick();
		assertTrue(Screens.next(stores) instanceof ShiPinBoFangActivity);
		// the other store has no customer-service phone
		list.getAdapter().getView(1 - jianghan, null, list).findViewById(R.id.layout_kfone).performClick();
		assertEquals("暂无电话", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the first index whose row has DISPLAY or MINGCHENG equal to the name, or -1 if none
	 * does. Each item must be a Map, otherwise the cast throws.
	 */
	private static int position(java.util.function.IntFunction<Object> item, int count, String name) {
		for (int i = 0; i < count; i++) {
			Map<?, ?> row = (Map<?, ?>) item.apply(i);
			if (name.equals(row.get("DISPLAY")) || name.equals(row.get("MINGCHENG"))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theWorkSwitchIsSavedAndSent() {
		Activity more = settings();
		ToggleButton work = more.findViewById(R.id.toggle_work_notice);
		// The work switch starts unchecked.
		assertFalse(work.isChecked());
		work.performClick();
		// The value is compared as Double 1.0, so the row must hold a Double rather than an
		// Integer or String.
		assertTrue(Screens.until(() -> Double.valueOf(1).equals(mine(StubServer.table("switches")).get("GONGZUO"))));
		// The change is also saved in the stored session's profile as "1".
		assertEquals("1", SessionService.restoreFromSharedPreferences().getUser().getProfile().getGongzuo());
		ToggleButton up = more.findViewById(R.id.toggle_notice_ud);
		assertTrue(Screens.until(up::isChecked)); // as the server holds it
		up.performClick();
		// The first tap on the checked switch sends 0, and the second sends 1 again.
		assertTrue(Screens.until(() -> Double.valueOf(0).equals(mine(StubServer.table("switches")).get("SHANGHU"))));
		up.performClick();
		assertTrue(Screens.until(() -> Double.valueOf(1).equals(mine(StubServer.table("switches")).get("SHANGHU"))));
	}

	private static Map<String, Object> mine(List<Map<String, Object>> rows) {
		// Only rows for worker 1001, the id that signIn saves, are kept. get(0) throws if there
		// are none.
		rows.removeIf(row -> !"1001".equals(String.valueOf(row.get("BAOMU_ID"))));
		return rows.get(0);
	}

	@Test
	public void aboutWeChatAndFeedback() {
		Activity more = settings();
		more.findViewById(R.id.more_aboutus).performClick();
		// The about screen must show the version "1.0".
		assertTrue(Screens.texts(Screens.next(more)).contains("1.0"));
		more.findViewById(R.id.more_attention_weixin).performClick();
		assertTrue(Screens.next(more) instanceof AttentionWeiXinActivity);
		more.findViewById(R.id.more_feedback).performClick();
		Activity help = Screens.next(more);
		help.findViewById(R.id.help_submit).performClick();
		// An empty submit is refused with a toast and the screen stays open.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		// type gives the field focus before setting the text, as a user's typing does.
		Screens.type(help, R.id.help_content, "希望多一些夜班订单");
		help.findViewById(R.id.help_submit).performClick();
		// A successful submit finishes the screen, which until waits for.
		assertTrue(Screens.until(help::isFinishing));
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("希望多一些夜班订单", mine(StubServer.table("feedback")).get("NEIRONG"));
	}

	@Test
	public void logOutAsksFirstThenOpensLogin() {
		Activity more = settings();
		more.findViewById(R.id.more_exit).performClick();
		// back_quxiao closes the dialog and keeps the session.
		ShadowDialog.getLatestDialog().findViewById(R.id.back_quxiao).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Baomu51Application.getInstance().getSession() != null);
		more.findViewById(R.id.more_exit).performClick();
		// back_quding opens LoginActivity and finishes settings. It clears the session both in
		// memory and in SharedPreferences.
		ShadowDialog.getLatestDialog().findViewById(R.id.back_quding).performClick();
		assertTrue(Screens.next(more) instanceof LoginActivity);
		assertTrue(more.isFinishing());
		assertNull(Baomu51Application.getInstance().getSession());
		assertNull(SessionService.restoreFromSharedPreferences());
	}

	@Test
	public void noNewerVersionSaysSo() {
		Activity more = settings();
		assertTrue(Screens.until(() -> more.findViewById(R.id.more_update_new).getVisibility() == View.VISIBLE));
		// With no newer version, more_update_new shows the text checked here.
		assertEquals("已是最新版本", Screens.text(more, R.id.more_update_new));
		more.findViewById(R.id.more_autoupdate).performClick();
		assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已是最新版本1.0"));
		// the application's own check asks the same server
		long asked = updateChecks();
		Baomu51Application.getInstance().init();
		assertTrue(Screens.until(() -> updateChecks() > asked));
	}

	private static long updateChecks() {
		// Counts every logged request to that endpoint.
		return StubServer.requests().stream().filter(r -> "i_g_zidonggengxin".equals(r.get("endpoint"))).count();
	}

	@Test
	public void aNewerVersionDownloadsAndOpensTheInstaller() {
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		installed.versionName = "0.9";
		Baomu51Application.getInstance().onCreate();
		Activity more = settings();
		assertTrue(Screens.until(() -> more.findViewById(R.id.more_update_old).getVisibility() == View.VISIBLE));
		assertEquals("有新版本", Screens.text(more, R.id.more_update_old));
		// The main looper and background work run for 200 ms before the tap.
		Screens.idle(200);
		more.findViewById(R.id.more_autoupdate).performClick();
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(update.getWindow().getDecorView()).contains("首个版本"));
		update.findViewById(R.id.update).performClick();
		// The update button starts a screen whose Intent carries downloadUrl.
		Intent started = shadowOf(more).getNextStartedActivity();
		// the system hands the screen the binder of the service it binds
		Intent bind = new Intent(more, DownloadService.class).putExtra("downloadUrl", started.getStringExtra("downloadUrl"));
		DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(more, DownloadService.class), service.onBind(bind));
		// The progress screen is opened with the Intent the update button started.
		Activity progress = Screens.open(NotificationUpdateActivity.class, started);
		Intent[] install = new Intent[1];
		// The installer Intent is started through the application, so it is read from the
		// application's shadow.
		assertTrue(Screens.until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The download lands in the service's cache directory as update.apk, 20480 bytes long.
		assertEquals(20480, new File(service.getCacheDir(), "update.apk").length());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressbar1)).getProgress());
		// Once the install starts, the progress bar is at 100 and the screen is finishing.
		assertTrue(progress.isFinishing());
	}
}
