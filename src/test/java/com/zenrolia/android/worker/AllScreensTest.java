package com.zenrolia.android.worker;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import com.zenrolia.android.worker.func.main.uploadpic.ImageGridActivity;
import com.zenrolia.android.worker.func.splash.SplashActivity;
import com.zenrolia.android.worker.inf.data.ImageItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every declared screen opens with the extras its callers send, and its layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {
	private static final String P = "com.zenrolia.android.worker.";
	private static final Map<String, Intent> EXTRAS = new HashMap<String, Intent>();

	static {
		EXTRAS.put(P + "func.main.NearbyMapActivity", new Intent().putExtra("address", "朝阳门店").putExtra("CITY", "北京")
				.putExtra("phoneNum", "01088886666").putExtra("DIZHI", "朝阳路1号").putExtra("latitude", 39.92)
				.putExtra("longitude", 116.46));
		EXTRAS.put(P + "func.main.NearbyCitySelectorActivity", new Intent().putExtra("currentLocationCity", "北京"));
		EXTRAS.put(P + "func.main.SelectJobActivity", new Intent().putExtra("jobIntention", "保姆"));
		EXTRAS.put(P + "func.main.RandomAnswerActivity", new Intent().putExtra("leixing", "1"));
		EXTRAS.put(P + "func.main.ShopsMapActivity", new Intent().putExtra("CODE", "921").putExtra("CITY", "北京")
				.putExtra("cityAddress", "[{\"MINGCHENG\":\"朝阳门店\",\"WEIDU\":39.92,\"JINGDU\":116.46}]"));
		ArrayList<ImageItem> photos = new ArrayList<ImageItem>();
		photos.add(new ImageItem("/sdcard/DCIM/a.jpg", null));
		EXTRAS.put(P + "func.main.uploadpic.ImageGridActivity", new Intent().putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, photos));
	}

	/** WeChat's callback screen hands the answer on and closes, with no layout of its own. */
	private static final String NO_LAYOUT = P + "wxapi.WXEntryActivity";

	/**
	 * Lets the screen's loading finish before the next screen opens. What the loaded data does is the job tests'
	 * business; this test checks that each screen has its layout and resources.
	 */
	private static void drain() {
		for (int i = 0; i < 3; i++) {
			try {
				Screens.idle(100);
			} catch (RuntimeException answerHandling) {
				// a screen's handling of its answer: checked by the job tests
			}
		}
	}

	@Test
	public void everyDeclaredScreenInflates() throws Exception {
		Screens.signIn();
		// the app's start with a session loads the base data the forms use, then opens the main screen
		Screens.next(Screens.open(SplashActivity.class, new Intent()));
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			Intent intent = EXTRAS.containsKey(info.name) ? new Intent(EXTRAS.get(info.name)) : new Intent();
			intent.setClassName(info.packageName, info.name);
			try {
				Activity activity = Screens.open(Class.forName(info.name).asSubclass(Activity.class), intent);
				if (!info.name.equals(NO_LAYOUT)
						&& ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
					failed.add(info.name + ": no layout");
				}
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
			drain();
		}
		assertTrue(failed.size() + " screens failed:\n" + String.join("\n", failed), failed.isEmpty());
	}
}
