/*
 * Exercises the points screens under Robolectric against the stub server: the daily sign-in on the
 * main screen, the store sign-in with its allowance claim, and the points record and redemption.
 * Each test signs in, taps through the screens, and then checks the stub tables (users, signins,
 * allowances, exchanges) through row. The store test sets location system properties, which
 * noLocation clears after every test.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.zenrolia.android.worker.func.main.IntegralRecordActivity;
import com.zenrolia.android.worker.func.main.IntegralRuleAcitivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.PointsForCallsActivity;
import com.zenrolia.android.worker.func.main.PointsForCallsDoneActivity;
import com.zenrolia.android.worker.func.main.SignInHistoryActivity;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.widget.AlreadySignInDialog;
import com.zenrolia.android.worker.inf.widget.LingQuSucceedDialog;
import com.zenrolia.android.worker.inf.widget.SignInDialog;
import com.zenrolia.android.worker.stub.StubServer;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21 to J23: the daily sign-in, the store sign-in with its noodle allowance, points and their redemption. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	/** A fresh process: the lists start at their first page. */
	@Before
	public void firstPages() {
		About_CurrentPage.currentPage = 0;
		About_CurrentPage.qiandao_currentPage = 0;
	}

	@After
	public void noLocation() {
		// System properties are JVM-wide, so without this the location set by one test would reach
		// the tests that run after it.
		System.clearProperty("bdlocation.latitude");
		System.clearProperty("bdlocation.longitude");
	}

	/**
	 * Returns the first row of the table whose field, as a string with a trailing ".0" removed,
	 * equals the value's string form, or null if none does. A stored 1001.0 becomes "1001" and
	 * matches 1001.
	 */
	private static Map<String, Object> row(String table, String field, Object value) {
		for (Map<String, Object> r : StubServer.table(table)) {
			if (String.valueOf(value).equals(String.valueOf(r.get(field)).replaceAll("\\.0$", ""))) {
				return r;
			}
		}
		return null;
	}

	private static long points() {
		// Throws NullPointerException if the users table has no row with ID 1001.
		return ((Number) row("users", "ID", 1001).get("JIFENGJILU")).longValue();
	}

	@Test
	public void theDailySignInShowsTheOverlayAndASecondOneTheServersMessage() {
		Screens.signIn();
		Activity main = Screens.open(MainActivity.class, new Intent());
		// Switches to the tab that holds the sign-in button before tapping it.
		main.findViewById(R.id.nav_training_data).performClick();
		main.findViewById(R.id.user_sign).performClick();
		assertTrue(Screens.until(() -> main.findViewById(R.id.user_sign_fl).getVisibility() == View.VISIBLE));
		// The sign-in must also leave a signins row for the worker.
		assertTrue(row("signins", "BAOMU_ID", 1001) != null);
		// A second tap on the same day must bring the server's message as a toast.
		main.findViewById(R.id.user_sign).performClick();
		assertTrue(Screens.until(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theStoreSignInAndTheAllowanceClaim() {
		// The location is set before the history screen opens, because that screen starts the
		// sign-in dialog at once.
		System.setProperty("bdlocation.latitude", "39.92");
		System.setProperty("bdlocation.longitude", "116.45");
		Screens.signIn().getUser().getProfile().setBh("1012");
		Activity history = Screens.open(SignInHistoryActivity.class, new Intent());
		assertTrue(Screens.next(history) instanceof SignInDialog);
		assertTrue(Screens.until(() -> Screens.texts(history).contains("朝阳门店")));
		// Claiming the allowance shows a dialog naming the store and sets LINGQUZHUANGTAI on
		// allowance row 1.
		history.findViewById(R.id.btn_lingqu).performClick();
		Activity claimed = Screens.next(history);
		assertTrue(claimed instanceof LingQuSucceedDialog);
		assertTrue(Screens.texts(claimed).contains("朝阳门店"));
		assertEquals("已领取", row("allowances", "ID", 1).get("LINGQUZHUANGTAI"));
		// a second sign-in the same day
		Activity again = Screens.next(Screens.open(SignInHistoryActivity.class, new Intent()));
		assertTrue(again instanceof AlreadySignInDialog);
		assertTrue(Screens.texts(again).contains("今天已经签到过了"));
	}

	@Test
	public void pointsAreShownAndRedeemedForNoodles() {
		Screens.signIn();
		long before = points();
		// The current points are passed as the jfjl extra, and the screen must display them in
		// integral.
		Activity record = Screens.open(IntegralRecordActivity.class, new Intent().putExtra("jfjl", String.valueOf(before)));
		assertTrue(Screens.until(() -> Screens.text(record, R.id.integral).equals(String.valueOf(before))));
		assertTrue(Screens.until(() -> Screens.texts(record).contains("每日签到")));
		record.findViewById(R.id.integral_rule).performClick();
		assertTrue(Screens.next(record) instanceof IntegralRuleAcitivity);
		record.findViewById(R.id.integral_record_btn).performClick();
		Activity redeem = Screens.next(record);
		// Redeeming with no prize chosen must cost 200 points and record an exchange for the
		// worker's phone.
		redeem.findViewById(R.id.points_for_calls_done).performClick();
		assertTrue(Screens.next(redeem) instanceof PointsForCallsDoneActivity);
		assertEquals(before - 200, points());
		assertTrue(row("exchanges", "CHONGZHISHOUJIHAO", "13800138000") != null);
		Activity after = Screens.open(IntegralRecordActivity.class, new Intent());
		// The exchange tab must list the new exchange in its processing state.
		after.findViewById(R.id.exchange_layout).performClick();
		assertTrue(Screens.until(() -> Screens.texts(after).contains("处理中")));
	}

	@Test
	public void tooFewPointsShowTheServersMessage() {
		Screens.signIn();
		// jfjl gets a non-numeric value here; with tv3_hf picked, the refusal must come back in
		// jf_toast_error.
		Activity redeem = Screens.open(PointsForCallsActivity.class, new Intent().putExtra("jfjl", "jfjl"));
		redeem.findViewById(R.id.points_for_calls_spinner).performClick();
		Dialog prizes = ShadowDialog.getLatestDialog();
		prizes.findViewById(R.id.tv3_hf).performClick();
		redeem.findViewById(R.id.points_for_calls_done).performClick();
		assertTrue(Screens.until(() -> Screens.text(redeem, R.id.jf_toast_error).equals("积分不足，兑换失败")));
	}
}
