package com.zenrolia.android.worker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.User;
import com.zenrolia.android.worker.inf.data.service.SessionService;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/** Drives screens as a user would: waits for the app's background work, follows the screens it starts. */
public final class Screens {
	private Screens() {
	}

	/** Runs the main looper while background threads work, until the condition holds (at most 10 s). */
	public static boolean until(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}

	/** Lets the app's background work and the main looper run for a while. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		until(() -> System.currentTimeMillis() >= end);
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the screen that {@code from} starts, and opens it with the Intent it was given. */
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), started[0]);
		try {
			return open(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Types into a field as a user does: the field takes the focus, then gets the text. */
	public static void type(Activity screen, int field, String text) {
		TextView view = screen.findViewById(field);
		view.requestFocus();
		shadowOf(screen).setCurrentFocus(view);
		view.setText(text);
	}

	/** Drags a pull-to-refresh list as a finger does: down refreshes; up, scrolled to the list's end, loads more. */
	public static void pull(com.zenrolia.android.worker.pull.PullToRefreshBase<?> list, boolean down) {
		if (!down && list.getRefreshableView() instanceof android.widget.ListView) {
			android.widget.ListView rows = (android.widget.ListView) list.getRefreshableView();
			rows.setSelection(rows.getCount() - 1);
			idle(100);
		}
		float[] ys = {400, down ? 440 : 360, down ? 1400 : -600, down ? 1400 : -600};
		int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		}
	}

	/** The text a TextView of the screen shows now. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts a view and its visible children show. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * A saved session for the stand-in's worker 1001 (王秀英, 13800138000), as a login leaves it, in an app whose list
	 * screens start from their first page (their shared page counters live as long as the process; the screens reset
	 * them when the user leaves them, which earlier tests' screens were not).
	 */
	public static Session signIn() {
		for (java.lang.reflect.Field counter : About_CurrentPage.class.getFields()) {
			if (counter.getType() == int.class && java.lang.reflect.Modifier.isStatic(counter.getModifiers())) {
				try {
					counter.setInt(null, 0);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
		User.Profile profile = new User.Profile();
		profile.setBh("1001");
		profile.setId("1001");
		profile.setName("王秀英");
		profile.setTel("13800138000");
		profile.setChengshi("北京");
		User user = new User();
		user.setId("1001");
		user.setProfile(profile);
		Session session = new Session();
		session.setToken("token");
		session.setUser(user);
		SessionService.saveSession(session);
		Baomu51Application.getInstance().restoreSession();
		return Baomu51Application.getInstance().getSession();
	}
}
