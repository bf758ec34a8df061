/*
 * Checks the main screen's tab bar. Each of the five tab buttons must show its matching fragment,
 * and only that one, filled with data from StubServer's first rows. start signs in and goes
 * through the splash screen, so the main screen is reached as it is on launch. TABS and FRAGMENTS
 * are parallel arrays, read together by index.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RadioButton;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.fragments.JobInfoFragment;
import com.zenrolia.android.worker.func.main.fragments.MoreFragment;
import com.zenrolia.android.worker.func.main.fragments.SearchEmployerFragment;
import com.zenrolia.android.worker.func.main.fragments.TrainStudyFragment;
import com.zenrolia.android.worker.func.main.fragments.TrainingDataFragment;
import com.zenrolia.android.worker.func.splash.SplashActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.stub.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J07: the main screen's five tabs, the pushed tab and Back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * Each TABS[i] pairs with FRAGMENTS[i], and in the first test with data[i].
	 */
	private static final int[] TABS = {R.id.nav_search_employer, R.id.nav_job_info, R.id.nav_training_data, R.id.nav_train_study, R.id.nav_more};
	private static final Class<?>[] FRAGMENTS = {SearchEmployerFragment.class, JobInfoFragment.class, TrainingDataFragment.class,
			TrainStudyFragment.class, MoreFragment.class};

	/** The signed-in worker's start: the splash loads the base data and opens the main screen. */
	private static FragmentActivity start() {
		Screens.signIn();
		return (FragmentActivity) Screens.next(Screens.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
	}

	/**
	 * Returns the single visible fragment. It fails if a second fragment is also visible, and
	 * returns null if none is.
	 */
	private static Fragment shown(FragmentActivity main) {
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				assertEquals(null, shown);
				shown = f;
			}
		}
		return shown;
	}

	private static Object first(String table, String field) {
		return StubServer.table(table).get(0).get(field);
	}

	@Test
	public void eachTabShowsItsFragmentWithTheServersData() {
		FragmentActivity main = start();
		// One expected text per tab, in TABS order. Numbers go through longValue so a stored
		// floating value prints without a fraction, for example 5001.0 becomes 5001.
		String[] data = {String.valueOf(((Number) first("employers", "LIANXIRENSHOUJI")).longValue()),
				String.valueOf(((Number) first("orders", "ID")).longValue()), "王秀英", "网络培训班", String.valueOf(first("wallets", "YUE"))};
		// Runs backward from nav_more, so each click moves to a different tab from the one just
		// checked.
		for (int i = TABS.length - 1; i >= 0; i--) {
			main.findViewById(TABS[i]).performClick();
			Fragment shown = shown(main);
			assertEquals(FRAGMENTS[i], shown.getClass());
			String want = data[i];
			assertTrue(want, Screens.until(() -> Screens.texts(shown.getView()).contains(want)));
		}
	}

	@Test
	public void theStoredPushTabIsSelected() {
		// A stored push value of 3 makes the main screen start on the train-study tab.
		Baomu51Application.getInstance().setUmengPush("3");
		FragmentActivity main = start();
		assertTrue(((RadioButton) main.findViewById(R.id.nav_train_study)).isChecked());
		assertEquals(TrainStudyFragment.class, shown(main).getClass());
	}

	@Test
	public void oneBackShowsTheHintAndStays() {
		FragmentActivity main = start();
		// A single Back press only shows the exit hint; the screen stays open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertTrue(main instanceof MainActivity);
	}
}
