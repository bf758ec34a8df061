/*
 * Opens record and list screens the way a user reaches them, mostly through tiles on the profile
 * tab, then waits for rows and checks their text. tile searches both tile grids of the screen
 * ProfileTest.me returns, clicks the first tile whose visible text contains the name, and follows
 * the screen it starts with ProfileTest.next. rows renders every adapter row to a fresh view and
 * joins the visible text that Screens.texts collects. One test checks that the static page
 * counters in About_CurrentPage, shared by the list screens, survive a pause and resume.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;
import com.zenrolia.android.worker.func.main.AnswetHistoryXqActivity;
import com.zenrolia.android.worker.func.main.CustomerEvaluationAcitivity;
import com.zenrolia.android.worker.func.main.InterviewManagementActivity;
import com.zenrolia.android.worker.func.main.NotificationListActivity;
import com.zenrolia.android.worker.func.main.OnRecordActivity;
import com.zenrolia.android.worker.func.main.ReservationInterviewActivity;
import com.zenrolia.android.worker.func.main.ReviewQuestionsActivity;
import com.zenrolia.android.worker.func.main.SignInHistoryActivity;
import com.zenrolia.android.worker.func.main.WorryFreeHonestyActivity;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J17 to J20: employer reviews and integrity score, placements and appointments, interviews, notices. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/** Opens the tile of the tab 我的 that shows the name. */
	private static <T extends Activity> T tile(String name, Class<T> screen) {
		Activity main = ProfileTest.me();
		// gridView1 is searched before gridView2, so a name present in both matches in the first.
		for (int grid : new int[] {R.id.gridView1, R.id.gridView2}) {
			GridView tiles = main.findViewById(grid);
			// until's result is not checked here. A grid that never gets an adapter fails with an
			// exception on the next line.
			Screens.until(() -> tiles.getAdapter() != null);
			for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
				// Each row is built with a null convertView. The match therefore reflects what the
				// adapter renders, not what happens to be on screen.
				if (Screens.texts(tiles.getAdapter().getView(i, null, tiles)).contains(name)) {
					// The row view is built again and its rl child clicked. This reaches the app
					// only through a listener that getView attaches.
					tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.rl).performClick();
					return ProfileTest.next(main, screen);
				}
			}
		}
		// This point is reached only when no tile in either grid shows the name.
		throw new AssertionError("no tile " + name);
	}

	/** The texts of the list's rows as its adapter shows them, once it has rows. */
	static String rows(AdapterView<?> list) {
		// An empty list waits the full 10 s. The loop below then appends nothing, so the caller's
		// contains check fails rather than this call.
		Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		StringBuilder out = new StringBuilder();
		// The null check covers a list whose adapter never arrived, giving an empty string instead
		// of an exception.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Screens.texts ends each piece of text with a newline, so row texts stay separated.
			out.append(Screens.texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	private static String rows(Activity screen, int pullList) {
		// The pull-to-refresh wrapper is not itself an AdapterView, so rows are read from its
		// refreshable view.
		return rows(((PullToRefreshListView) screen.findViewById(pullList)).getRefreshableView());
	}

	@Test
	public void employerReviewsAndMyIntegrityScore() {
		assertTrue(rows(tile("雇主评价", CustomerEvaluationAcitivity.class), R.id.customerEvaluationListView).contains("阿姨做饭好吃"));
		WorryFreeHonestyActivity score = tile("阿姨诚信分", WorryFreeHonestyActivity.class);
		assertTrue(rows(score, R.id.list).contains("证件齐全"));
		// The score screen's tv1 view must show "95".
		assertEquals("95", Screens.text(score, R.id.tv1));
	}

	@Test
	public void aListKeepsItsPageWhenItsScreenPauses() {
		Screens.signIn();
		// setup() drives the screen through create, start and resume. No Intent or tile is
		// involved.
		ActivityController<CustomerEvaluationAcitivity> reviews = Robolectric.buildActivity(CustomerEvaluationAcitivity.class).setup();
		assertTrue(rows(reviews.get(), R.id.customerEvaluationListView).contains("阿姨做饭好吃"));
		reviews.pause().resume();
		assertEquals(1, About_CurrentPage.guzhupinjia_currentPage); // the next pull asks for page 1, not page 0 again
		ActivityController<AnswetHistoryXqActivity> answers = Robolectric.buildActivity(AnswetHistoryXqActivity.class).setup();
		// The counter is set by hand, and pause and resume must leave it at 1.
		About_CurrentPage.dtxq_currentPage = 1; // as a loaded first page leaves it
		answers.pause().resume();
		assertEquals(1, About_CurrentPage.dtxq_currentPage);
		// the sign-in dialog opening over the sign-in history pauses it
		ActivityController<SignInHistoryActivity> signIns = Robolectric.buildActivity(SignInHistoryActivity.class).setup();
		// The same holds for the sign-in history counter.
		About_CurrentPage.qiandao_currentPage = 1;
		signIns.pause().resume();
		assertEquals(1, About_CurrentPage.qiandao_currentPage);
	}

	@Test
	public void placementsAndAppointments() {
		// on_record_listview is used directly as an AdapterView, with no pull-to-refresh wrapper.
		assertTrue(rows(tile("上户记录", OnRecordActivity.class).findViewById(R.id.on_record_listview)).contains("望京西路8号"));
		assertTrue(rows(tile("预约记录", ReservationInterviewActivity.class), R.id.salaryHistoryListView).contains("刘女士"));
	}

	@Test
	public void interviewsByStatusAndTheirQuestions() {
		InterviewManagementActivity interviews = tile("面试管理", InterviewManagementActivity.class);
		String all = rows(interviews, R.id.integralListView);
		// Passing all as the message prints the full row text on failure.
		assertTrue(all, all.contains("望京门店") && all.contains("朝阳门店"));
		// After integral_layout1 is tapped, the list must drop 望京门店 while keeping 朝阳门店.
		interviews.findViewById(R.id.integral_layout1).performClick();
		// Asserting until's result makes a list that never reloads fail here.
		assertTrue(Screens.until(() -> !rows(interviews, R.id.integralListView).contains("望京门店")));
		AdapterView<?> done = ((PullToRefreshListView) interviews.findViewById(R.id.integralListView)).getRefreshableView();
		assertTrue(rows(done).contains("朝阳门店"));
		// The first row's tv8 view, with no recording, answers with a toast.
		done.getAdapter().getView(0, null, done).findViewById(R.id.tv8).performClick();
		assertEquals("暂无面试录音", ShadowToast.getTextOfLatestToast());
		// The first row's tv6 view opens ReviewQuestionsActivity, which is followed from the
		// interviews screen.
		done.getAdapter().getView(0, null, done).findViewById(R.id.tv6).performClick();
		ReviewQuestionsActivity questions = ProfileTest.next(interviews, ReviewQuestionsActivity.class);
		assertTrue(rows(questions, R.id.salaryHistoryListView).contains("宝宝发烧"));
		// integral_layout brings back the full list, including 望京门店.
		interviews.findViewById(R.id.integral_layout).performClick();
		assertTrue(Screens.until(() -> rows(interviews, R.id.integralListView).contains("望京门店")));
	}

	@Test
	public void myNotices() {
		Activity main = ProfileTest.me();
		// The notices screen is reached from user_notification on the profile screen, not through
		// a tile.
		main.findViewById(R.id.user_notification).performClick();
		NotificationListActivity notices = ProfileTest.next(main, NotificationListActivity.class);
		assertTrue(rows(notices, R.id.salaryHistoryListView).contains("体检通知"));
	}
}
