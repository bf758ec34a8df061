package com.zenrolia.android.worker;

import com.zenrolia.android.worker.inf.app.Baomu51Application;
import java.lang.reflect.Method;
import org.robolectric.TestLifecycleApplication;

/**
 * The app as the tests run it (robolectric.properties): after each test it waits, at most 3 s, until none of the
 * app's request threads is still working, so that what such a thread posts to the main thread is dropped with its
 * test instead of running in the next test's start-up.
 */
public class TestBaomu51Application extends Baomu51Application implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end && working()) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean working() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().matches("Thread-\\d+") && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}
}
