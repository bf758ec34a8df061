/*
 * Reads a birthday month and day out of the "birth" intent extra, shows them, and lets a toggle
 * set or cancel a one-shot alarm three days before that date. inintView parses the extra into the
 * monthOfYear and dayOfMonth fields, which onClick and initRem later read; a zero month means
 * nothing was parsed. Turning the toggle on calls initRem, which moves the shared calendar to the
 * alarm time and schedules a broadcast to AlarmReceiver. It then saves "true" in the application
 * object so the toggle is restored on the next visit. Turning it off cancels that same broadcast
 * and saves "false".
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.util.AlarmReceiver;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Date;

public class BirthdayActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {

	private static final String TAG = "BirthdayActivity";
	private TextView back;
	private Calendar calendar;
	private TextView birth;
	private LinearLayout loading;
	private TextView error;
	private LinearLayout salaryHistoryNo_ll;
	private ToggleButton toggle_birthday_reminder;

	/**
	 * Month is 1-based as read from the extra ("05" gives 5). It stays 0 when no date was parsed,
	 * which onClick uses to refuse a reminder.
	 */
	private int monthOfYear;
	private int dayOfMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_birthday);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		calendar = Calendar.getInstance();
		findViewById(R.id.back).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		error = (TextView) findViewById(R.id.error);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);

		toggle_birthday_reminder = (ToggleButton) findViewById(R.id.toggle_birthday_reminder);
		toggle_birthday_reminder.setOnClickListener(this);

		birth = (TextView) findViewById(R.id.birth);

		if (getIntent() != null) {
			String bir = getIntent().getStringExtra("birth");
			if (bir != null) {
				// In an 18-character value, characters 10–11 are the month and 12–13 the day; if
				// they read "0521", the month is 5 and the day 21. These characters must be digits
				// for Integer.valueOf to parse them.
				if (bir.length() == 18) {
					String mon = bir.substring(10, 12);
					String day = bir.substring(12, 14);

					monthOfYear = Integer.valueOf(mon);
					dayOfMonth = Integer.valueOf(day);
				} else if (bir.length() == 15) {
					String mon = bir.substring(8, 10);
					String day = bir.substring(10, 12);

					monthOfYear = Integer.valueOf(mon);
					dayOfMonth = Integer.valueOf(day);
				} else {
					// Any other length shows the salaryHistoryNo_ll panel and leaves both fields
					// at 0.
					salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				}
			}
			// With nothing parsed this shows "0月0日".
			birth.setText(formatTime(monthOfYear, dayOfMonth));
		} else {

			salaryHistoryNo_ll.setVisibility(View.VISIBLE);

		}
		loading.setVisibility(View.GONE);

		// Only the exact saved string "true" checks the toggle; any other value leaves it at its
		// layout default.
		String flag = Baomu51Application.getInstance().getBirthday();
		if ("true".equals(flag)) {
			toggle_birthday_reminder.setChecked(true);
		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "BirthdayActivity2");
			finish();
			break;

		case R.id.toggle_birthday_reminder:
			MobclickAgent.onEvent(this, "BirthdayActivity2");

			if (toggle_birthday_reminder.isChecked()) {
				// No parsed birthday, so the toggle is switched back and no alarm or flag is
				// saved.
				if (monthOfYear == 0) {
					toggle_birthday_reminder.setChecked(false);
					break;
				}

				// initRem must run first: it leaves calendar at the alarm date that the toast
				// below reads.
				initRem();
				Baomu51Application.getInstance().saveBirthday("true");
				toastError("设置生日提醒的时间为："
						+ (calendar.get(Calendar.MONTH) + 1) + "月"
						+ calendar.get(Calendar.DAY_OF_MONTH) + "日");

			} else {
				initRemCancel();
				Baomu51Application.getInstance().saveBirthday("false");
				toastError("生日提醒已经取消！");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Builds a PendingIntent matching initRem's (same receiver, request code 0), so
	 * AlarmManager.cancel removes the alarm initRem scheduled.
	 */
	private void initRemCancel() {

		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent
				.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(sender);

	}

	/**
	 * Keeps the current time of day and only changes the date. The year moves forward first if the
	 * birthday month has passed, or if it is the birthday month and today is after day minus
	 * three. Example: today 10 June, birthday 15 March, month index 5 exceeds 2, so the alarm
	 * lands on 12 March next year. AlarmManager.set is one-shot, so it fires once.
	 */
	private void initRem() {
		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);

		// 创建PendingIntent
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent
				.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		// 创建AlarmManager
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// 提醒日（生日前三天）今年已过则设为明年
		if (calendar.get(Calendar.MONTH) > monthOfYear - 1) {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			LogUtil.e(TAG,
					"y1=============" + calendar.get(Calendar.YEAR));
		} else if (calendar.get(Calendar.MONTH) == monthOfYear - 1) {
			if (calendar.get(Calendar.DAY_OF_MONTH) > dayOfMonth - 3) {
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
				LogUtil.e(TAG,
						"y2=============" + calendar.get(Calendar.YEAR));
			}
		}
		calendar.set(Calendar.MONTH, monthOfYear - 1);
		LogUtil.e(TAG, "==============" + (monthOfYear - 1));
		// A day of 3 or less gives 0 or below, which the lenient Calendar rolls back into the
		// previous month; birthday 1 March gives 26 February in a non-leap year.
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth - 3);
		LogUtil.e(TAG, "==============" + (dayOfMonth - 3));
		// Catches dates the earlier year check missed after such a roll-back: today 27 February,
		// birthday 1 March gives 26 February, already past, so a year is added.
		if (calendar.getTimeInMillis() < now) {
			calendar.add(Calendar.YEAR, 1);
		}

		// 使用set方法
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), sender);

	}

	/**
	 * Opens a date picker seeded with today. Picking a date shows it and schedules the
	 * AlarmReceiver broadcast for that month and day this year, at the current time of day. The
	 * matching PendingIntent replaces any pending alarm. The listener's parameters shadow the
	 * fields, so monthOfYear and dayOfMonth are left unchanged.
	 */
	private void initBirth() {
		calendar.setTimeInMillis(System.currentTimeMillis());

		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					// 点击对话框中的设置按钮时会触发该函数
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						birth.setText(formatTime(monthOfYear, dayOfMonth));
						
						Date curDate = new Date(System.currentTimeMillis()); 
						LogUtil.e(TAG, "yue==========" + curDate.getMonth());
						LogUtil.e(TAG, "ri==========" + curDate.getDay());
						

						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						// 创建PendingIntent
						Intent intent = new Intent(BirthdayActivity.this,
								AlarmReceiver.class);
						PendingIntent sender = PendingIntent.getBroadcast(
								BirthdayActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

						// 创建AlarmManager
						AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

						// 使用set方法
						alarmManager.set(AlarmManager.RTC_WAKEUP,
								calendar.getTimeInMillis(), sender);

						toastError("设置生日的时间为："
								+ (monthOfYear + 1) + "月"
								+ dayOfMonth + "日");

					}

				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}

	/**
	 * No zero padding: (5, 21) gives "5月21日".
	 */
	public String formatTime(int month, int day) {
		StringBuffer buf = new StringBuffer();
		buf.append(month);
		buf.append("月");
		buf.append(day);
		buf.append("日");
		return buf.toString();
	}

	/**
	 * A single shared instance lets removeCallbacks in toastError drop a pending hide before
	 * posting a new one.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows text in the error view for 2 seconds. Each call restarts the hide timer.
	 */
	public void toastError(String text) {
		error.setText(text);
		error.setVisibility(View.VISIBLE);
		error.removeCallbacks(hideError);
		error.postDelayed(hideError, 2000);
	}

}
