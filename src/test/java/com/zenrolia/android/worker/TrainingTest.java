/*
 * Tests sharing for points, the training lists and videos, class registration, the mock exam and
 * the school page, and provides the navigation helpers that ToolsTest also uses. main signs in and
 * opens the main screen on a tab. tap, row and openRow then move from screen to screen through
 * Screens.next. Server effects are checked by counting StubServer's recorded requests (sent) or by
 * reading its tables. whole makes stored numbers comparable as text. WeChat sharing is checked
 * through WXAPIFactory.SENT_REQUESTS, and the reply is simulated by opening WXEntryActivity with
 * an error code.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrolia.android.worker.func.main.AnswerFinishActivity;
import com.zenrolia.android.worker.func.main.ApplicationHistoryDetailActivity;
import com.zenrolia.android.worker.func.main.FreeVideoOnlineActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.TrainingRegistrationSuccessfullyAcitivity;
import com.zenrolia.android.worker.func.splash.SplashActivity;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.widget.CarouselOpenShare;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.zenrolia.android.worker.stub.StubServer;
import com.zenrolia.android.worker.wxapi.WXEntryActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J39 to J44: sharing for points, training teachers, videos, registration, the mock exam, the school page. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
	/** The main screen on one of its tabs; from the app's start when the screen needs the loaded categories. */
	static Activity main(int tab, boolean fromStart) {
		// Sign-in comes first, so the opened screens start as the signed-in worker.
		Screens.signIn();
		// With fromStart the splash screen runs and the test takes the screen it opens next.
		// Otherwise MainActivity opens directly and skips whatever the splash screen loads.
		Activity main = fromStart ? Screens.next(Screens.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN)))
				: Screens.open(MainActivity.class, new Intent());
		main.findViewById(tab).performClick();
		return main;
	}

	/** Taps the screen's button or tile id and opens the screen it starts. */
	static Activity tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return Screens.next(screen);
	}

	/** Row i of a list as the list shows it, once the list has rows. */
	static View row(ListView list, int i) {
		// The adapter is filled asynchronously, so this waits until row i exists (count greater
		// than i) before building it.
		assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > i));
		// A null convertView makes the adapter build a fresh row view, which is read and clicked
		// without being attached to the list.
		return list.getAdapter().getView(i, null, list);
	}

	static ListView pullList(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.prlv)).getRefreshableView();
	}

	/** Taps row i of a pull-to-refresh list and opens the screen it starts. */
	static Activity openRow(Activity screen, int list, int i) {
		ListView rows = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		// The item click gets position i and id i, so handlers that read either one see the same
		// row.
		rows.performItemClick(row(rows, i), i, i);
		return Screens.next(screen);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String loaded(Activity screen, int webView) {
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	/** A stored value as text, whole numbers without a fraction. */
	static String whole(Object v) {
		// A Number becomes its longValue, so 3, 3L and 3.0 all give "3" (and 3.7 gives "3").
		// Anything else, null included, goes through String.valueOf.
		return v instanceof Number ? String.valueOf(((Number) v).longValue()) : String.valueOf(v);
	}

	private static int sent(String endpoint, String field, String value) {
		int n = 0;
		for (Map<String, Object> r : StubServer.requests()) {
			// The && short-circuits, so the request's data map is read only for requests to the
			// given endpoint. The field is compared through whole, so a numeric 3 matches "3".
			n += endpoint.equals(r.get("endpoint")) && value.equals(whole(((Map<?, ?>) r.get("data")).get(field))) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aSharedAppRecommendationEarnsSharePoints() {
		Activity main = main(R.id.nav_more, false);
		Activity gift = tap(main, R.id.share_gift);
		assertTrue(Screens.until(() -> Screens.text(gift, R.id.share_gift_miaoshu).contains("奖励10积分")));
		Activity panel = tap(gift, R.id.share_gift_share);
		// The list size is taken before the click, so the entry at that index is the request this
		// click sends.
		int requests = WXAPIFactory.SENT_REQUESTS.size();
		panel.findViewById(R.id.share_weixin).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(requests);
		assertTrue(((WXTextObject) req.message.mediaObject).text.contains("推荐你也来试试"));
		// The baseline is taken before WeChat reports back. The wait below then requires exactly
		// one more i_p_huoqujifen request with leixing 3.
		int awarded = sent("i_p_huoqujifen", "leixing", "3");
		// WeChat reports the share done
		Screens.open(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK));
		assertTrue(Screens.until(() -> sent("i_p_huoqujifen", "leixing", "3") == awarded + 1));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCancelledCarouselShareEarnsNothing() {
		Screens.signIn();
		Activity panel = Screens.open(CarouselOpenShare.class, new Intent().putExtra("title", "邀请有礼").putExtra("url", "https://www.homecare.example/invite"));
		panel.findViewById(R.id.share_weixin).performClick();
		// Only the latest WeChat request matters here; it carries the invite address as a web
		// page.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(WXAPIFactory.SENT_REQUESTS.size() - 1);
		assertEquals("https://www.homecare.example/invite", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The request count before the cancel reply; after the reply it must not change, so a
		// cancelled share sends nothing to the server.
		int before = StubServer.requests().size();
		Screens.open(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL));
		Screens.idle(300);
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StubServer.requests().size());
	}

	@Test
	public void aTrainingTeacherIsDialled() {
		Activity teachers = tap(main(R.id.nav_train_study, false), R.id.training_class);
		View row = row(pullList(teachers), 0);
		assertTrue(Screens.texts(row).contains("北京家政培训学校"));
		row.findViewById(R.id.tel_iv).performClick();
		Intent dial = shadowOf(teachers).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65550101", dial.getDataString());
	}

	@Test
	public void aLiveLessonAndAFreeVideoPlayInThePlayer() {
		Activity main = main(R.id.nav_train_study, false);
		Activity lives = tap(main, R.id.training_live);
		row(pullList(lives), 0).findViewById(R.id.ll).performClick();
		Activity player = Screens.next(lives);
		assertEquals("培训直播", Screens.text(player, R.id.title_text));
		assertEquals("https://www.homecare.example/live/101", loaded(player, R.id.video_webview));
		Activity videos = tap(main, R.id.ts_free_video);
		row(pullList(videos), 0).findViewById(R.id.ll).performClick();
		Activity video = Screens.next(videos);
		assertTrue(video instanceof FreeVideoOnlineActivity);
		assertEquals("https://www.homecare.example/video/201", loaded(video, R.id.video_webview));
		// a page that fails (offline) ends with its error view and retry; the volume keys still reach the system
		WebView web = video.findViewById(R.id.video_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An error followed by the page finishing, in that order, as a failed load reports it. The
		// screen must then show its video_error view.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://www.homecare.example/video/201");
		client.onPageFinished(web, "https://www.homecare.example/video/201");
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_error).getVisibility());
		// false means the activity does not consume the volume key, so the key still reaches the
		// system.
		assertFalse(video.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void registeringForAClassOpensTheSuccessPageAndHistoryShowsPastOnes() {
		Activity intro = tap(main(R.id.nav_train_study, true), R.id.registration_training);
		// Needs fromStart true in main: the test waits until the intro shows the class period 12期.
		assertTrue(Screens.until(() -> Screens.text(intro, R.id.tr_tv1).equals("12期")));
		assertEquals("https://www.homecare.example/training/muying", loaded(tap(intro, R.id.rl_mother_infant), R.id.web_view));
		Activity form = tap(intro, R.id.tr_iv);
		// Waits until the form has filled in the worker's name and enabled the done button before
		// it is tapped.
		assertTrue(Screens.until(() -> Screens.text(form, R.id.tr_name).equals("王秀英") && form.findViewById(R.id.tr_done).isEnabled()));
		assertEquals("培训费用1200元", Screens.text(form, R.id.tr_cost));
		form.findViewById(R.id.tr_done).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("1200"));
		confirm.findViewById(R.id.update).performClick();
		assertTrue(Screens.next(form) instanceof TrainingRegistrationSuccessfullyAcitivity);
		// The newest training_history row is the signup just made; its worker and class ids are
		// compared through whole.
		Map<String, Object> signup = StubServer.table("training_history").get(StubServer.table("training_history").size() - 1);
		assertEquals("1001", whole(signup.get("BAOMU_ID")));
		assertEquals("31", whole(signup.get("BANJI_ID")));
		Activity history = tap(intro, R.id.tr_history);
		Activity detail = openRow(history, R.id.list, 0);
		assertTrue(detail instanceof ApplicationHistoryDetailActivity);
		assertTrue(Screens.texts(detail).contains("育婴师班"));
		// The second history row's details must show the class, name, fee, adviser and phone in
		// this order; (?s) lets .* cross line breaks.
		assertTrue(Screens.texts(openRow(history, R.id.list, 1)).matches("(?s).*月嫂精品班.*王秀英.*1200元.*李顾问.*13800138000.*"));
	}

	@Test
	public void aCityWithoutClassesCannotBeRegistered() {
		Activity form = tap(tap(main(R.id.nav_train_study, true), R.id.registration_training), R.id.tr_iv);
		assertTrue(Screens.until(() -> form.findViewById(R.id.tr_done).isEnabled()));
		((Spinner) form.findViewById(R.id.tr_city)).setSelection(1);
		assertTrue(Screens.until(() -> Screens.text(form, R.id.toast_error).equals("该城市暂无培训课程")));
		// After 2.5 s of app time the done tap must bring the message back (visible) and must not
		// open a showing dialog.
		Screens.idle(2500);
		form.findViewById(R.id.tr_done).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.toast_error).getVisibility());
		assertEquals("该城市暂无培训课程", Screens.text(form, R.id.toast_error));
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Answers the shown question with option 1 to 4 and goes on. */
	private static void answer(Activity quiz, int option) {
		// option counts from 1, so option 1 selects radioButtonA; values outside 1 to 4 fall
		// outside the array.
		int[] options = {R.id.radioButtonA, R.id.radioButtonB, R.id.radioButtonC, R.id.radioButtonD};
		((RadioGroup) quiz.findViewById(R.id.RadioGroup1)).check(options[option - 1]);
		// Tapping xyt after the answer is what brings up the next question.
		quiz.findViewById(R.id.xyt).performClick();
	}

	@Test
	public void aMockExamGoesQuestionByQuestionToTheScoreAndTheHistory() {
		Activity main = main(R.id.nav_train_study, false);
		Activity choose = tap(main, R.id.answer_test);
		choose.findViewById(R.id.jrcs).performClick();
		// Starting without a test type only shows a toast.
		assertEquals("请选择测试类型", ShadowToast.getTextOfLatestToast());
		((RadioGroup) choose.findViewById(R.id.peixun_radiogroup)).check(R.id.yuesao);
		Activity quiz = tap(choose, R.id.jrcs);
		assertTrue(Screens.until(() -> Screens.text(quiz, R.id.tv_tihao).contains("新生儿洗澡")));
		answer(quiz, 2);
		assertTrue(Screens.until(() -> Screens.text(quiz, R.id.tv_tihao).contains("冲奶粉")));
		answer(quiz, 3);
		assertTrue(Screens.until(() -> Screens.text(quiz, R.id.tv_tihao).contains("坐月子")));
		answer(quiz, 3);
		Activity finish = Screens.next(quiz);
		assertTrue(finish instanceof AnswerFinishActivity);
		// Three questions answered; 2 right and 4 points are the counts the finish screen must
		// show for these answers.
		assertTrue(Screens.until(() -> Screens.text(finish, R.id.gongda_number).equals("3")));
		assertEquals("2", Screens.text(finish, R.id.dadui_number));
		assertEquals("4", Screens.text(finish, R.id.jf_number));
		Activity days = tap(choose, R.id.dtls);
		View today = row(((PullToRefreshListView) days.findViewById(R.id.dtls_listview)).getRefreshableView(), 0);
		// Today's history row repeats the counts: 2 right and 1 wrong of the 3 answered.
		assertEquals("2", text(today, R.id.daduishu));
		assertEquals("1", text(today, R.id.dacuoshu));
		View answered = row(((PullToRefreshListView) openRow(days, R.id.dtls_listview, 0).findViewById(R.id.dtlsxq_listview)).getRefreshableView(), 0);
		assertTrue(Screens.texts(answered).contains("新生儿洗澡"));
	}

	@Test
	public void theHousekeepingSchoolOpensItsPage() {
		Activity school = tap(main(R.id.nav_train_study, false), R.id.ts_housekeeping);
		assertEquals(Constants.HEE_URL, loaded(school, R.id.hee_webView));
	}
}
