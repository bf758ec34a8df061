/*
 * Covers the nearby-employer list, banners and the home event, the good-worker showcase, job
 * orders and the grab history. Each test starts on the main screen, which openMainScreen reaches
 * through the splash screen after resetting StubServer and the shared page counters. Helpers find
 * a row by its text, scrolling until it is visible, tap rows, and collect the intents the screens
 * start. Each test follows one flow, checking both what is shown and what StubServer recorded in
 * its tables or request log.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.zenrolia.android.worker.func.main.Cnn_MessAge_Activity;
import com.zenrolia.android.worker.func.main.EmployerDetailActivity;
import com.zenrolia.android.worker.func.main.HomeEventsActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.MenuRecordActivity;
import com.zenrolia.android.worker.func.main.NearbyCitySelectorActivity;
import com.zenrolia.android.worker.func.main.NormalWebViewActivity;
import com.zenrolia.android.worker.func.main.OrdersDetailActivity;
import com.zenrolia.android.worker.func.main.ShareGiftActivity;
import com.zenrolia.android.worker.func.main.WinningAuntActivity;
import com.zenrolia.android.worker.func.splash.SplashActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.loc.LocationHandler;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.ShakingSupport;
import com.zenrolia.android.worker.inf.widget.CarouselOpenShare;
import com.zenrolia.android.worker.inf.widget.OpenShare;
import com.zenrolia.android.worker.pull.PullToRefreshBase;
import com.zenrolia.android.worker.stub.StubServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** J08 to J12: nearby employers, banners and events, the good-worker showcase, job orders and the grab history. */
@RunWith(RobolectricTestRunner.class)
public class NearbyOrdersTest {
	/**
	 * The main screen opened before each test; employers and orders read their lists from it.
	 */
	private Activity main;

	@Before
	public void openMainScreen() {
		// the app resets these page counters when its list screens pause; earlier tests leave theirs open
		About_CurrentPage.currentPage = 0;
		About_CurrentPage.qdjl_currentPage = 0;
		StubServer.reset(); // the seeded worker: without an emergency contact, 5001 not grabbed
		Screens.signIn();
		// The splash screen starts the main screen, and Screens.next returns it.
		main = Screens.next(Screens.open(SplashActivity.class, new Intent()));
		main.findViewById(R.id.nav_search_employer).performClick();
		// the 附近 tab opens the home event screen first
		assertEquals(HomeEventsActivity.class.getName(), started(main).getComponent().getClassName());
	}

	/** The visible row of the list that shows the text. */
	private static View row(ListView list, String text) {
		// A one-element array lets the lambda hand the found row back.
		View[] found = new View[1];
		Screens.until(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (Screens.texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			// scrolls on, as a user looks down the list
			list.setSelection(list.getCount() == 0 ? 0 : (list.getLastVisiblePosition() + 1) % list.getCount());
			return false;
		});
		assertNotNull("no row shows " + text, found[0]);
		return found[0];
	}

	private static Activity tapRow(Activity screen, ListView list, String text) {
		View row = row(list, text);
		// The position and item id are taken from the list, so the click passes the list's
		// listener the same values a real tap would.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return Screens.next(screen);
	}

	private static Intent started(Activity from) {
		Intent[] intent = new Intent[1];
		// Each getNextStartedActivity call consumes one queued intent, so a test expecting several
		// starts calls started once per start.
		Screens.until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(intent[0]);
		return intent[0];
	}

	private static boolean toasted(String text) {
		// Accepts either a plain text toast or a custom-view toast whose view contains the text.
		return Screens.until(() -> ShadowToast.showedToast(text) || ShadowToast.getLatestToast() != null
				&& Screens.texts(ShadowToast.getLatestToast().getView()).contains(text));
	}

	private ListView employers() {
		return main.findViewById(R.id.searchEmployerListView);
	}

	@Test
	public void nearbyEmployersShowWithTheirPhoneAndARowOpensTheDetail() {
		// The row is found by its address, and it must also show 6800元.
		View row = row(employers(), "北京市朝阳区望京西园");
		assertTrue(Screens.texts(row).contains("6800元"));
		// a worker without an emergency contact is asked for one
		assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() != null));
		Dialog contact = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(contact.getWindow().getDecorView()).contains("紧急联系"));
		contact.findViewById(R.id.contact_dialog_cancel).performClick();
		row.findViewById(R.id.lxdh).performClick();
		// The row's phone button dials the employer's number. A row without a number, checked
		// next, toasts 暂无电话 instead.
		assertEquals("tel:13911113101", started(main).getDataString());
		row(employers(), "海淀区中关村南大街").findViewById(R.id.lxdh).performClick();
		assertEquals("暂无电话", ShadowToast.getTextOfLatestToast());

		Activity detail = tapRow(main, employers(), "北京市朝阳区望京西园");
		assertTrue(detail instanceof EmployerDetailActivity);
		assertEquals("客户3101", Screens.text(detail, R.id.title));
		// Confirms the detail screen asked i_g_yonghuxiangqing for user 3101, the employer just
		// tapped.
		assertTrue(Screens.until(() -> lastRequest("i_g_yonghuxiangqing") != null && "3101".equals(lastRequest("i_g_yonghuxiangqing").get("yonghu_id"))));
		detail.findViewById(R.id.lxdh).performClick();
		assertEquals("tel:13911113101", started(detail).getDataString());
		detail.findViewById(R.id.tell_countryman).performClick();
		Activity share = Screens.next(detail);
		assertTrue(share instanceof OpenShare);
		// The share screen receives the employer's type in leixing.
		assertEquals("月嫂", share.getIntent().getStringExtra("leixing"));
	}

	private static Map<String, Object> lastRequest(String endpoint) {
		// Keeps only log entries for the endpoint and returns the data of the newest one, or null
		// when there are none.
		List<Map<String, Object>> log = StubServer.requests();
		log.removeIf(r -> !endpoint.equals(r.get("endpoint")));
		return log.isEmpty() ? null : (Map<String, Object>) log.get(log.size() - 1).get("data");
	}

	private void filterType(String choice) {
		main.findViewById(R.id.cs_filter_type).performClick();
		// The filter opens a popup window, and its content holds the choice rows.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup choices = popup.findViewById(R.id.category_root_container);
		for (int i = 0; i < choices.getChildCount(); i++) {
			// Compares a choice's full text with the label plus a newline, so a label that is only
			// a prefix of another does not match.
			if (Screens.texts(choices.getChildAt(i)).equals(choice + "\n")) {
				choices.getChildAt(i).performClick();
				return;
			}
		}
		// Fails the test when no choice carries that label.
		throw new AssertionError("no choice " + choice);
	}

	@Test
	public void aFilterNarrowsTheListAndOneWithoutRowsShowsNotFound() {
		row(employers(), "北京市朝阳区望京西园");
		filterType("保姆");
		row(employers(), "海淀区中关村南大街");
		// After filtering by 保姆, the 望京西园 row is gone while the 中关村南大街 row remains.
		assertFalse(Screens.texts(employers()).contains("望京西园"));
		assertEquals("保姆", Screens.text(main, R.id.cs_filter_type));
		filterType("小时工");
		// 小时工 matches no employer, so the not-found view becomes visible.
		assertTrue(Screens.until(() -> main.findViewById(R.id.not_found_error).getVisibility() == View.VISIBLE));
	}

	@Test
	public void anotherCityListsItsEmployersPageByPageToTheLast() {
		row(employers(), "北京市朝阳区望京西园");
		Screens.idle(500);
		main.findViewById(R.id.cs_city).performClick();
		Activity cities = Screens.next(main);
		assertTrue(cities instanceof NearbyCitySelectorActivity);
		android.widget.GridView grid = cities.findViewById(R.id.selector_city_gridview);
		View shanghai = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (Screens.texts(grid.getChildAt(i)).contains("上海")) {
				shanghai = grid.getChildAt(i);
			}
		}
		// Clicks the last grid child that shows 上海.
		grid.performItemClick(shanghai, grid.getPositionForView(shanghai), 0);
		assertTrue(cities.isFinishing());
		// Hands the city screen's result to the main screen through its shadow; that is how the
		// chosen city reaches the list.
		shadowOf(main).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		// The first page holds 10 employers. One pull loads an 11th, and a second pull finds none,
		// so the count stays 11.
		assertTrue(Screens.until(() -> employers().getCount() == 10));
		assertEquals("上海", Screens.text(main, R.id.cs_city));
		PullToRefreshBase<?> pull = main.findViewById(R.id.main_pull_refresh_view);
		Screens.pull(pull, false);
		assertTrue(Screens.until(() -> employers().getCount() == 11));
		row(employers(), "浦东张江路11号");
		Screens.pull(pull, false);
		assertTrue(toasted("没有更多数据"));
		// Idles after the end toast to show that no late page arrives.
		Screens.idle(1500);
		assertEquals(11, employers().getCount());
	}

	@Test
	public void bannersOpenTheirPageOrTheInvitationAndAPageIsShared() {
		ViewGroup carousel = main.findViewById(R.id.ll_searchEmployer_carousel);
		// Waits until the carousel holds a ViewPager with at least two pages.
		assertTrue(Screens.until(() -> carousel.getChildCount() > 0 && ((ViewGroup) carousel.getChildAt(0)).getChildCount() >= 2));
		ViewPager pager = (ViewPager) carousel.getChildAt(0);
		List<Intent> opened = new ArrayList<Intent>();
		// Clicks each banner page and collects the one intent each click starts.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			opened.add(started(main));
		}
		Intent page = null;
		boolean gift = false;
		// One banner must open the invitation screen, and another the web page whose intent is
		// kept for the next steps.
		for (Intent intent : opened) {
			gift |= intent.getComponent().getClassName().equals(ShareGiftActivity.class.getName());
			page = intent.getComponent().getClassName().equals(Cnn_MessAge_Activity.class.getName()) ? intent : page;
		}
		assertTrue(gift);
		assertEquals("家政节招聘会", page.getStringExtra("title"));
		// Opens the web page screen with the banner's own intent, so it receives that banner's
		// title and url.
		Activity web = Screens.open(Cnn_MessAge_Activity.class, page);
		assertEquals("家政节招聘会", Screens.text(web, R.id.title_text));
		web.findViewById(R.id.carousel_share).performClick();
		Activity share = Screens.next(web);
		assertTrue(share instanceof CarouselOpenShare);
		// Sharing passes the page's url on to the share screen.
		assertEquals("https://www.service.example/wcfayi/huodong/zhaopinhui.html", share.getIntent().getStringExtra("url"));
	}

	@Test
	public void theHomeEventShowsOnceAndOpensItsPage() {
		// Built with its own controller, so the test can pause, stop and destroy it later.
		ActivityController<HomeEventsActivity> controller = Robolectric.buildActivity(HomeEventsActivity.class, new Intent()).setup();
		HomeEventsActivity event = controller.get();
		assertTrue(Screens.until(() -> event.findViewById(R.id.spring_ll).getVisibility() == View.VISIBLE));
		event.findViewById(R.id.spring_iv).performClick();
		Intent page = started(event);
		assertEquals("春季技能大赛", page.getStringExtra("title"));
		assertEquals("https://www.service.example/wcfayi/huodong/dasai.html", page.getStringExtra("url"));
		// Tapping the event image opens its page and closes the event screen.
		assertTrue(event.isFinishing());
		controller.pause().stop().destroy();
		// Once the screen is destroyed the application's home flag is set, which is what keeps the
		// event from showing again.
		assertTrue(Baomu51Application.getInstance().isHomeFlag());
	}

	@Test
	public void theShowcaseListsBannerWorkersAndSelectedOnesOpenTheirArticle() {
		main.findViewById(R.id.cs_sort).performClick();
		Activity showcase = Screens.next(main);
		assertTrue(showcase instanceof WinningAuntActivity);
		PullToRefreshBase<?> banners = showcase.findViewById(R.id.integralListView);
		row((ListView) banners.getRefreshableView(), "张玉梅");
		// The banner list has a single page, so a pull toasts 没有更多数据了.
		Screens.pull(banners, false);
		assertTrue(toasted("没有更多数据了"));

		// exchange_layout switches the same list view over to the selected workers, so the list is
		// looked up again after a short idle.
		showcase.findViewById(R.id.exchange_layout).performClick();
		Screens.idle(200);
		ListView selected = (ListView) ((PullToRefreshBase<?>) showcase.findViewById(R.id.integralListView)).getRefreshableView();
		// An entry with an article opens NormalWebViewActivity with its url; an entry without one
		// toasts 暂无详情页.
		row(selected, "三月好阿姨刘春燕").findViewById(R.id.fl1).performClick();
		Intent article = started(showcase);
		assertEquals(NormalWebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("https://www.service.example/wcfayi/zixun/liuchunyan.html", article.getStringExtra("url"));
		row(selected, "二月好阿姨陈秀兰").findViewById(R.id.fl1).performClick();
		assertEquals("暂无详情页", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Switches to the job tab and returns the ListView inside its pull-to-refresh wrapper.
	 */
	private ListView orders() {
		main.findViewById(R.id.nav_job_info).performClick();
		Screens.idle(200);
		return (ListView) ((PullToRefreshBase<?>) main.findViewById(R.id.jobInfoListView)).getRefreshableView();
	}

	@Test
	public void anOrderIsGrabbedAndTheLastPageSaysSo() {
		ListView orders = orders();
		Activity detail = tapRow(main, orders, "朝阳区望京花园");
		assertTrue(detail instanceof OrdersDetailActivity);
		assertEquals("7000元", Screens.text(detail, R.id.qd_ncgz));
		detail.findViewById(R.id.orders).performClick();
		// The button text changes once the grab is accepted. The grabs table must then hold a row
		// for order 5001 and worker 1001.
		assertTrue(Screens.until(() -> Screens.text(detail, R.id.orders).equals("已抢单，等待预约")));
		assertTrue(StubServer.table("grabs").stream().anyMatch(g -> "5001".equals(StubServer.text(g.get("FADAN_ID")))
				&& "1001".equals(StubServer.text(g.get("BAOMU_ID")))));
		// There is only one page of orders, so a pull toasts that no more data exists.
		Screens.pull((PullToRefreshBase<?>) main.findViewById(R.id.jobInfoListView), false);
		assertTrue(toasted("没有更多数据了"));
		main.findViewById(R.id.menuRecord).performClick();
		PullToRefreshBase<?> history = Screens.next(main).findViewById(R.id.menu_record_listview);
		// The record row lists the order's tasks joined by a colon, then the type. (?s) lets .*
		// cross line breaks.
		assertTrue(Screens.texts(row((ListView) history.getRefreshableView(), "朝阳区望京花园")).matches("(?s).*带孩子:做饭.*育儿嫂.*"));
	}

	@Test
	public void aGrabTheServerRefusesShowsItsMessage() {
		// The 海淀区双榆树 order is already in this worker's grab history (see
		// theGrabHistoryListsMyGrabs), so the server refuses the grab and its message replaces the
		// button text.
		Activity detail = tapRow(main, orders(), "海淀区双榆树");
		detail.findViewById(R.id.orders).performClick();
		assertTrue(Screens.until(() -> Screens.text(detail, R.id.orders).equals("您已抢过该单")));
	}

	@Test
	public void aPushedOrderOpensItsDetail() {
		row(orders(), "海淀区双榆树");
		// a push arrives while the list is open; the next refresh opens its order
		Baomu51Application.getInstance().setUmengPush("1;5002");
		// With the push value stored, this refresh starts OrdersDetailActivity for the order at
		// 海淀区双榆树.
		Screens.pull((PullToRefreshBase<?>) main.findViewById(R.id.jobInfoListView), true);
		Intent detail = started(main);
		assertEquals(OrdersDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("employer").contains("海淀区双榆树"));
	}

	@Test
	public void theMainScreenLocatesForItsTabsAndShakeDetectionListens() {
		LocationPoint[] fix = new LocationPoint[1];
		((MainActivity) main).requestLocating(new LocationHandler() {
			public void afterLocated(LocationPoint location) {
				fix[0] = location;
			}

			public void locatingError() {
			}
		});
		assertTrue(Screens.until(() -> fix[0] != null));
		((MainActivity) main).stopLocating();
		// the shake detection that asks to locate again listens to the accelerometer once started, until stopped
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added to the shadow sensor manager so there is a sensor to listen
		// to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// An empty callback is enough here, since only the listener registration is checked.
		ShakingSupport shaking = ShakingSupport.getSupport(main, () -> { });
		shaking.startDetect();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		shaking.stopDetect();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void theGrabHistoryListsMyGrabs() {
		// Opens the job tab first, because the grab-record button is clicked from that tab.
		orders();
		main.findViewById(R.id.menuRecord).performClick();
		Activity history = Screens.next(main);
		assertTrue(history instanceof MenuRecordActivity);
		PullToRefreshBase<?> list = history.findViewById(R.id.menu_record_listview);
		assertTrue(Screens.texts(row((ListView) list.getRefreshableView(), "海淀区双榆树")).contains("已预约"));
	}
}
