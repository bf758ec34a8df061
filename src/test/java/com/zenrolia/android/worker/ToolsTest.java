/*
 * Drives the tool tiles of the main screen's nav_training_data tab through Robolectric and checks
 * what each one shows, schedules, copies or starts. Each test opens the main screen through
 * TrainingTest.main (signed in, on that tab), reaches a tile by the text it shows, and follows it
 * with Screens.next. Results are read from Robolectric shadows (alarms, notifications, dialogs,
 * toasts, started intents), the clipboard and the texts of views. The helpers find, tap and tile
 * go from a label to the screen it opens.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.zenrolia.android.worker.func.main.BirthdayActivity;
import com.zenrolia.android.worker.func.main.CalculatorDoneActivity;
import com.zenrolia.android.worker.func.main.LuggageDetailsActivity;
import com.zenrolia.android.worker.func.main.LuggageRuleAcitivity;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J45 to J50: the tools of the 我的 tab (birthday, wage calculator, QQ groups, luggage, query pages, hotline). */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * Depth-first search in child order, so the first match in that order wins. The match must be
	 * the whole text exactly, so "生日" does not match a longer label that contains it.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The instanceof test sits in the loop condition, so a plain view that did not match falls
		// through to return null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view showing the text (or the part of it that takes the tap). */
	private static void tap(View root, String text) {
		// A lambda cannot assign a local variable, so the one-element array carries the found view
		// out of the condition given to Screens.until.
		View[] found = new View[1];
		assertTrue(text, Screens.until(() -> (found[0] = find(root, text)) != null));
		View v = found[0];
		// The matched text view is often only a label inside a clickable tile, so the loop climbs
		// to the nearest ancestor that has a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Opens a tile of the 我的 tab's grids. */
	private static Activity tile(Activity main, String name) {
		tap(main.getWindow().getDecorView(), name);
		return Screens.next(main);
	}

	/**
	 * fromStart is passed on: true opens the main screen through the splash screen instead of
	 * opening MainActivity directly.
	 */
	private static Activity me(boolean fromStart) {
		return TrainingTest.main(R.id.nav_training_data, fromStart);
	}

	/**
	 * The latest dialog's decor view, so lookups by id or text cover the whole dialog window.
	 */
	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void theBirthdayReminderIsSetFiresAndIsCancelled() {
		Activity main = me(false);
		assertTrue(Screens.until(() -> Screens.text(main, R.id.user_profile_name).equals("王秀英")));
		Activity birthday = tile(main, "生日");
		// The reminder date comes out three days before the birthday: 3月12日 gives 3月9日, checked
		// both in the message and in the alarm's trigger time below.
		assertEquals("3月12日", Screens.text(birthday, R.id.birth));
		birthday.findViewById(R.id.toggle_birthday_reminder).performClick();
		assertEquals("设置生日提醒的时间为：3月9日", Screens.text(birthday, R.id.error));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) birthday.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(Calendar.MARCH, at.get(Calendar.MONTH));
		assertEquals(9, at.get(Calendar.DAY_OF_MONTH));
		// the alarm goes off
		try {
			// Sending the alarm's PendingIntent stands in for the alarm going off. The checked
			// exception it may throw is turned into a test failure.
			alarm.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Screens.idle(100);
		NotificationManager notices = (NotificationManager) birthday.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 1, and its content intent must reopen
		// BirthdayActivity.
		Notification notice = shadowOf(notices).getNotification(1);
		assertNotNull(notice);
		assertEquals(BirthdayActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// A second tap on the same toggle cancels the reminder, and no alarm may stay scheduled.
		birthday.findViewById(R.id.toggle_birthday_reminder).performClick();
		assertEquals("生日提醒已经取消！", Screens.text(birthday, R.id.error));
		assertNull(alarms.getNextScheduledAlarm());
	}

	/** Picks a choice of the list the calculator's picker shows. */
	private static void pick(Activity calculator, int picker, String choice) {
		calculator.findViewById(picker).performClick();
		// Each picker opens a dialog holding one shared list id.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.citys_and_shops_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row counts as the choice when all of its texts, trimmed, equal the choice. getView
			// is called without a recycled view, so each row is built fresh.
			if (Screens.texts(list.getAdapter().getView(i, null, list)).trim().equals(choice)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// No row matched, so the test fails with the missing choice as its message.
		throw new AssertionError(choice);
	}

	@Test
	public void theWageCalculatorEstimatesTheSalaryOfTheChosenType() {
		Activity calculator = tile(me(true), "工资计算器");
		calculator.findViewById(R.id.appointment_hour_worker_appoint).performClick();
		// Tapping before a nanny type is chosen only shows the error and starts nothing.
		assertEquals("请选择保姆类型", Screens.text(calculator, R.id.toast_error));
		pick(calculator, R.id.cal_rel2, "月嫂");
		pick(calculator, R.id.cal_rel3, "做饭");
		calculator.findViewById(R.id.appointment_hour_worker_appoint).performClick();
		Activity done = Screens.next(calculator);
		assertTrue(done instanceof CalculatorDoneActivity);
		assertEquals("9800元/月", Screens.text(done, R.id.tv_showgongzi));
		// Only the type changes and 做饭 stays picked: 月嫂 gives 9800元/月 and 保姆 gives 5500元/月.
		pick(calculator, R.id.cal_rel2, "保姆");
		calculator.findViewById(R.id.appointment_hour_worker_appoint).performClick();
		assertEquals("5500元/月", Screens.text(Screens.next(calculator), R.id.tv_showgongzi));
	}

	@Test
	public void aQQGroupNumberIsCopied() {
		Activity groups = tile(me(false), "阿姨QQ群");
		ListView list = groups.findViewById(R.id.listView);
		View row = TrainingTest.row(list, 0);
		assertEquals("北京阿姨交流群", TrainingTest.text(row, R.id.name));
		// The number is copied through a long press, then the confirm button of the dialog that
		// appears.
		row.findViewById(R.id.qq).performLongClick();
		dialog().findViewById(R.id.morelxkf_boda).performClick();
		ClipboardManager clipboard = (ClipboardManager) groups.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("345678901", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已经复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedLuggageShowsItsDetailsAndTheRules() {
		Activity luggage = tile(me(false), "行李存放");
		Activity details = TrainingTest.openRow(luggage, R.id.lv, 0);
		assertTrue(details instanceof LuggageDetailsActivity);
		assertEquals("蓝色行李箱", Screens.text(details, R.id.luggage_name));
		assertEquals("3天", Screens.text(details, R.id.luggage_days));
		// luggage_rest is read on the list screen, not on the details screen opened above.
		assertEquals("27", Screens.text(luggage, R.id.luggage_rest));
		assertTrue(TrainingTest.tap(luggage, R.id.luggage_rule) instanceof LuggageRuleAcitivity);
	}

	@Test
	public void eachQueryPageLoadsItsOwnAddress() {
		Activity main = me(false);
		String[] tiles = {"快递查询", "飞机票", "火车票", "公交查询", "证书查询"};
		int[] urls = {R.string.express_inquiry_web_view_url, R.string.plane_tickets_web_view_url,
				R.string.train_tickets_web_view_url, R.string.bus_query_web_view_url, R.string.certificate_web_view_url};
		Set<String> loaded = new HashSet<String>();
		// All five tiles are opened one after another from the same main screen.
		for (int i = 0; i < tiles.length; i++) {
			String url = TrainingTest.loaded(tile(main, tiles[i]), R.id.web_view);
			assertEquals(main.getString(urls[i]), url);
			loaded.add(url);
		}
		// Five distinct addresses in the set means no two tiles load the same page.
		assertEquals(5, loaded.size());
	}

	@Test
	public void theHotlineIsDialledOnlyAfterConfirming() {
		Activity hotlines = tile(me(false), "心理咨询");
		View row = TrainingTest.row((ListView) hotlines.findViewById(R.id.listView), 0);
		row.findViewById(R.id.call).performClick();
		assertTrue(Screens.texts(dialog()).contains("是否拨打北京心理咨询电话"));
		// A cancelled dialog must start nothing; the check below reads the next started activity
		// and expects none.
		dialog().findViewById(R.id.morelxkf_quxiao).performClick();
		assertNull(shadowOf(hotlines).getNextStartedActivity());
		row.findViewById(R.id.call).performClick();
		dialog().findViewById(R.id.morelxkf_boda).performClick();
		Intent dial = shadowOf(hotlines).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The confirmed call opens the dialler with the number (ACTION_DIAL), not a direct call.
		assertEquals("tel:010-65550120", dial.getDataString());
	}
}
