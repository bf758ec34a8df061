/*
 * Feeds push payloads into the app's push handlers and checks which screen a tap would open.
 * Pass-through JSON goes through post, which builds the Getui intent service, hands it the payload
 * as UTF-8 bytes and reads back notification 1 from the shadow NotificationManager. tapOnMessage
 * then takes the Intent saved inside that notification's content PendingIntent without firing it.
 * Umeng pushes go straight to the PushAgent click handler's custom action, and the test follows
 * the activities it starts. Most tests call Screens.signIn first so a session exists; the test
 * that skips it checks what a tap does without one.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import com.igexin.sdk.message.GTTransmitMessage;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.main.Cnn_MessAge_Activity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.OrdersDetailActivity;
import com.zenrolia.android.worker.func.splash.SplashActivity;
import com.zenrolia.android.worker.inf.data.service.GeTui_IntentService;
import com.zenrolia.android.worker.inf.util.NestRadioGroup;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J56: push messages from Getui (pass-through, as its host delivers them) and Umeng (notification clicks). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** The pass-through message reaches the app's Getui service; returns the notification it shows. */
	private static Notification post(String json) {
		// create() runs the service's onCreate before any message reaches it. The service then
		// serves as its own context for the callback.
		GeTui_IntentService service = Robolectric.buildService(GeTui_IntentService.class).create().get();
		// The message carries raw bytes, so the JSON is encoded as UTF-8 here. The package name is
		// the app's own.
		service.onReceiveMessageData(service, new GTTransmitMessage("task-16", "msg-16",
				json.getBytes(StandardCharsets.UTF_8), service.getPackageName(), "client-16"));
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only id 1 is read. A message that posts nothing, or posts under another id, yields null,
		// which aMessageLackingItsTypePostsNothing relies on.
		return shadowOf(nm).getNotification(1);
	}

	/** What a tap on the message's notification starts. */
	private static Intent tapOnMessage(String json) {
		// The PendingIntent's shadow keeps the Intent it wraps, so the target can be checked
		// without starting it. This throws if post returned null.
		return shadowOf(post(json).contentIntent).getSavedIntent();
	}

	/**
	 * Tests compare the id returned here with a tab's R.id value.
	 */
	private static int checkedTab(Activity main) {
		NestRadioGroup tabs = main.findViewById(R.id.main_nav_radioGroup);
		return tabs.getCheckedRadioButtonId();
	}

	@Test
	public void aPageMessageOpensItsTab() {
		Screens.signIn();
		// A "page" message whose value is "qiangdan" must lead to MainActivity.
		Intent tap = tapOnMessage("{\"title\":\"新订单\",\"content\":\"附近有新订单\",\"type\":\"page\",\"value\":\"qiangdan\"}");
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// Opening with the tapped Intent lets MainActivity read the same extras the notification
		// carried.
		Activity main = Screens.open(MainActivity.class, tap);
		Screens.idle(1500); // the order list arrives on the tab
		// The tab chosen for "qiangdan" is nav_job_info.
		assertEquals(R.id.nav_job_info, checkedTab(main));
	}

	@Test
	public void aUrlMessageOpensThePage() {
		Screens.signIn();
		// A "url" message targets Cnn_MessAge_Activity with the URL in value.
		Intent tap = tapOnMessage("{\"title\":\"活动\",\"content\":\"春季招聘\",\"type\":\"url\",\"value\":\"https://www.service.example/spring.html\"}");
		Activity page = Screens.open(Cnn_MessAge_Activity.class, tap);
		assertEquals("https://www.service.example/spring.html", shadowOf((WebView) page.findViewById(R.id.wb)).getLastLoadedUrl());
		// The message title becomes the page's title text.
		assertEquals("活动", Screens.text(page, R.id.title_text));
	}

	@Test
	public void aPageMessageWithoutSessionOpensLogin() {
		// With no saved session, the same kind of "page" tap targets LoginActivity instead of
		// MainActivity.
		Intent tap = tapOnMessage("{\"title\":\"新订单\",\"content\":\"附近有新订单\",\"type\":\"page\",\"value\":\"qianbao\"}");
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void aMessageLackingItsTypePostsNothing() {
		// The payload has title and content but no type, so no notification 1 appears.
		assertNull(post("{\"title\":\"活动\",\"content\":\"春季招聘\"}"));
	}

	@Test
	public void anUmengCustomActionOpensItsTab() throws Exception {
		Screens.signIn();
		// This simulates a tap by calling the handler's custom action with a UMessage whose custom
		// field is "4". The started Intent is then read from the application's shadow.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler()
				.dealWithCustomAction(RuntimeEnvironment.getApplication(), new UMessage(new JSONObject("{\"custom\":\"4\"}")));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// A custom value of "4" selects the nav_more tab.
		assertEquals(R.id.nav_more, checkedTab(Screens.open(MainActivity.class, started)));
	}

	/** A tapped Umeng push "tab;target": the tab it names, then the order or banner page the target names. */
	private static Intent tapOnCustom(String custom) throws Exception {
		// JSONObject.put builds the payload, so any custom string is quoted correctly.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler()
				.dealWithCustomAction(RuntimeEnvironment.getApplication(), new UMessage(new JSONObject().put("custom", custom)));
		// getNextStartedActivity removes the Intent it returns, so each call here sees only what
		// this tap started.
		Activity main = Screens.open(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Intent[] page = new Intent[1];
		// The loop keeps the first screen MainActivity starts whose class name does not end in
		// HomeEventsActivity. It assigns into an array because a lambda can capture only
		// effectively final locals. If nothing else starts within until's 10 s, the result may be
		// null.
		Screens.until(() -> (page[0] = shadowOf(main).getNextStartedActivity()) != null
				&& !page[0].getComponent().getClassName().endsWith("HomeEventsActivity"));
		return page[0];
	}

	@Test
	public void anUmengPushOpensTheOrderOrBannerItNames() throws Exception {
		Screens.signIn();
		// The splash screen is opened, and the screen it starts is followed, before the pushes are
		// tapped.
		Screens.next(Screens.open(SplashActivity.class, new Intent()));
		// In "1;5002", the target 5002 must reach OrdersDetailActivity through its "employer"
		// extra.
		Intent order = tapOnCustom("1;5002");
		assertEquals(OrdersDetailActivity.class.getName(), order.getComponent().getClassName());
		assertTrue(order.getStringExtra("employer").contains("5002"));
		// In "0;0", the page opens a URL ending in baomu_id=1001, the worker id that signIn saves.
		Intent banner = tapOnCustom("0;0");
		assertEquals(Cnn_MessAge_Activity.class.getName(), banner.getComponent().getClassName());
		WebView page = Screens.open(Cnn_MessAge_Activity.class, banner).findViewById(R.id.wb);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?baomu_id=1001"));
	}
}
