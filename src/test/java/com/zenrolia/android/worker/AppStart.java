/*
 * Follows the app's own chain of screens from the launch intent. Each activity is built and set up
 * with the intent that started it. The main looper then runs until that activity starts another or
 * about 4 s of looper time pass. Its visible texts, and those of a dialog still showing, are then
 * printed on one line. The chain stops when a screen starts nothing or after ten screens.
 */
package com.zenrolia.android.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would: the launcher activity from the manifest, then every screen it opens,
 * printing what each one shows. Not a test: run it with `mvn test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		for (int screens = 0; intent != null && screens < 10; screens++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Cleared so the outer loop ends unless this screen starts another one.
			intent = null;
			// Up to 80 rounds, each a 50 ms real sleep, which gives other threads time to post
			// their work, plus 100 ms of looper time.
			for (int i = 0; i < 80 && intent == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				intent = shadowOf(activity).getNextStartedActivity();
			}
			StringBuilder texts = new StringBuilder();
			collect(activity.getWindow().getDecorView(), texts);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				texts.append(" | dialog:");
				collect(dialog.getWindow().getDecorView(), texts);
			}
			System.out.println("[screen] " + activity.getClass().getSimpleName() + ":" + texts);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view's children are skipped too, whatever their own visibility.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
