/*
 * Exercises the worker's own profile screens under Robolectric against the stub server: the tab
 * header, the personal page, the emergency phone, photos, job types, self-introduction and the
 * adviser rating. me signs in and restarts from the splash screen, so the header loads from the
 * saved session. started and next follow the screens a tap starts, taking each from Robolectric's
 * record of started intents, and tapItem clicks grid or list cells by their text. Tests then check
 * the stub server's tables after saving.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import com.zenrolia.android.worker.func.main.CustomerEvaluationsActivity;
import com.zenrolia.android.worker.func.main.CustomerEvaluationsHistoryActivity;
import com.zenrolia.android.worker.func.main.CustomerEvaluationsHistoryDetailActivity;
import com.zenrolia.android.worker.func.main.EditContactActivity;
import com.zenrolia.android.worker.func.main.ImageTitleShowActivity;
import com.zenrolia.android.worker.func.main.JobIntentionActivity;
import com.zenrolia.android.worker.func.main.adapter.JobIntentionGridViewAdapter;
import com.zenrolia.android.worker.func.main.MyPicturesActivity;
import com.zenrolia.android.worker.func.main.PersonalInformationActivity;
import com.zenrolia.android.worker.func.main.SelectContactsActivity;
import com.zenrolia.android.worker.func.main.SelfIntroductionActivity;
import com.zenrolia.android.worker.func.splash.SplashActivity;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.service.SessionService;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.widget.CesDialog;
import com.zenrolia.android.worker.inf.widget.ContactDialog;
import com.zenrolia.android.worker.inf.widget.EWMShowDialog;
import com.zenrolia.android.worker.inf.widget.ImagePagerActivity;
import com.zenrolia.android.worker.inf.widget.InsuranceDialog;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.zenrolia.android.worker.stub.StubServer;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J13 to J16: contact phones, my profile and photos, job intention and self-introduction, rating my adviser. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/** The signed-in worker's start, on the tab 我的 once its header has loaded. */
	static Activity me(String bh) {
		// The session is changed, saved and restored into the application before the splash screen
		// opens, so the app starts with the chosen bh.
		Session session = Screens.signIn();
		session.getUser().getProfile().setBh(bh);
		SessionService.saveSession(session);
		Baomu51Application.getInstance().restoreSession();
		// The splash screen is opened as a launcher start, and the screen it starts next is taken
		// as the main screen.
		Activity main = Screens.next(Screens.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN)));
		main.findViewById(R.id.nav_training_data).performClick();
		return main;
	}

	static Activity me() {
		Activity main = me("1001");
		// The header counts as loaded once its name field shows the expected worker's name.
		assertTrue(Screens.until(() -> "王秀英".equals(Screens.text(main, R.id.user_profile_name))));
		return main;
	}

	/** Waits for {@code from} to start the screen (skipping others it started) and gives its Intent. */
	static Intent started(Activity from, Class<?> screen) {
		// A one-slot array holds the result because the lambda cannot assign a local. Each poll
		// removes one started intent, so intents for other screens are discarded until one for the
		// wanted class appears.
		Intent[] started = new Intent[1];
		Screens.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(screen.getName()));
		assertNotNull("no " + screen.getSimpleName(), started[0]);
		return started[0];
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Builds the wanted screen from the intent its caller started, so extras reach it as in
		// the app.
		return Screens.open(screen, started(from, screen));
	}

	/** Taps the cell of the grid whose item shows the text, as the user does. */
	static void tapItem(AdapterView<?> grid, String text) {
		// Waits for a non-empty adapter. Each cell is built fresh through the adapter, and the
		// click gets the built view, position and item id as a real tap would.
		assertTrue(Screens.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (Screens.texts(adapter.getView(i, null, grid)).contains(text)) {
				grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no cell shows " + text);
	}

	private static ActivityController<PersonalInformationActivity> personal(Intent started) {
		// setup drives the activity through create, start and resume, and the controller is
		// returned so a test can later replay its lifecycle. The enabled evaluation entry is taken
		// as the sign that the page has loaded.
		ActivityController<PersonalInformationActivity> c = Robolectric.buildActivity(PersonalInformationActivity.class, started).setup();
		assertTrue(Screens.until(() -> c.get().findViewById(R.id.user_customer_evaluation).isEnabled()));
		return c;
	}

	/** 个人信息 from the header of the tab 我的. */
	private static PersonalInformationActivity personal(Activity main) {
		// Taps the header entry and builds the personal page from the intent it started.
		main.findViewById(R.id.user_personal_information).performClick();
		return personal(started(main, PersonalInformationActivity.class)).get();
	}

	private static String error(Activity screen) {
		// Reads the error view these screens use in place of a toast.
		return Screens.text(screen, R.id.toast_error);
	}

	@Test
	public void theEmergencyPhoneIsCheckedKeptAndSent() {
		StubServer.reset(); // the seeded worker, without an emergency phone
		Activity main = me();
		// A worker with no emergency phone shows the placeholder in the header.
		assertEquals("暂无联系人电话", Screens.text(main, R.id.user_contact));
		// Shows the contact prompt directly; its ok button must start the personal page.
		ContactDialog prompt = new ContactDialog(main, R.style.CustomDialog, 2);
		prompt.show();
		prompt.findViewById(R.id.contact_dialog_ok).performClick();
		ActivityController<PersonalInformationActivity> c = personal(started(main, PersonalInformationActivity.class));
		PersonalInformationActivity personal = c.get();
		assertEquals("添加紧急联系人", Screens.text(personal, R.id.user_profile_phone2));
		personal.findViewById(R.id.user_profile_phone2).performClick();
		EditContactActivity edit = next(personal, EditContactActivity.class);
		// A seven-digit number is refused; the eleven-digit one is saved and the edit screen
		// finishes.
		Screens.type(edit, R.id.edit_contact, "1361234");
		edit.findViewById(R.id.save).performClick();
		assertEquals("手机号码格式不正确", error(edit));
		Screens.type(edit, R.id.edit_contact, "13612345678");
		edit.findViewById(R.id.save).performClick();
		assertTrue(edit.isFinishing());
		// Replays leaving and returning to the personal page so it reloads, then waits for the
		// stub users row to hold the new number.
		c.pause().stop().restart().start().resume();
		assertTrue(Screens.until(() -> contact("13612345678") != null));
		assertEquals("13612345678", Screens.text(c.get(), R.id.user_profile_phone2));
		// A fresh start of the tab must show the new contact, while the worker's own phone stays
		// as it was.
		Activity again = me();
		assertTrue(Screens.until(() -> "13612345678".equals(Screens.text(again, R.id.user_contact))));
		assertEquals("13800138000", Screens.text(again, R.id.user_profile_phone));
	}

	/** The phone's address book: one contact with one number. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Answers every query with one row: a single number column for Phone.CONTENT_URI, and a
		 * name with _ID "5" for any other uri, which matches the id the pick result points to. The
		 * other operations do nothing and report no rows changed.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			boolean phones = uri.equals(Phone.CONTENT_URI);
			MatrixCursor c = new MatrixCursor(phones ? new String[] {Phone.NUMBER} : new String[] {Contacts.DISPLAY_NAME, Contacts._ID});
			c.addRow(phones ? new Object[] {"13712345670"} : new Object[] {"张姐", "5"});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void theEmergencyPhoneCanComeFromTheAddressBook() {
		// Registers the address book under the contacts authority so the app's queries reach it.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		PersonalInformationActivity personal = personal(me());
		personal.findViewById(R.id.contact2).performClick();
		SelectContactsActivity select = next(personal, SelectContactsActivity.class);
		select.findViewById(R.id.done).performClick();
		// The done button must start a pick, and the test then feeds back a result pointing at
		// contact 5.
		Intent pick = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "5")));
		// On the result, the select screen finishes and starts the personal page again, and the
		// number from the address book is saved.
		assertTrue(select.isFinishing());
		PersonalInformationActivity back = next(select, PersonalInformationActivity.class);
		assertTrue(Screens.until(() -> contact("13712345670") != null));
		assertEquals("13712345670", Screens.text(back, R.id.user_profile_phone2));
	}

	private static Map<String, Object> contact(String phone) {
		// ID is compared through StubServer.text; returns the row of worker 1001 only if its
		// JINJILIANXIFANGSHI equals the phone, else null.
		for (Map<String, Object> row : StubServer.table("users")) {
			if ("1001".equals(StubServer.text(row.get("ID"))) && phone.equals(row.get("JINJILIANXIFANGSHI"))) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void myHeaderQrCodeAvatarAndTiles() {
		Activity main = me();
		// Neither logout nor profile_id may be visible on this tab.
		assertFalse(main.findViewById(R.id.logout).isShown() || main.findViewById(R.id.profile_id).isShown());
		assertEquals("13800138000", Screens.text(main, R.id.user_profile_phone));
		// The number text carries a trailing space.
		assertEquals("1001 ", Screens.text(main, R.id.wybh_id));
		main.findViewById(R.id.img_erweima).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof EWMShowDialog);
		// The QR dialog is dismissed before the avatar is tapped, and the avatar is tapped only
		// once it is enabled.
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(Screens.until(() -> main.findViewById(R.id.userImage).isEnabled()));
		main.findViewById(R.id.userImage).performClick();
		next(main, ImageTitleShowActivity.class);
		GridView tiles = main.findViewById(R.id.gridView1);
		assertTrue(Screens.until(() -> tiles.getAdapter() != null));
		assertTrue(Screens.texts(tiles.getAdapter().getView(0, null, tiles)).contains("雇主评价"));
	}

	@Test
	public void aWorkerWithoutInsuranceIsOfferedIt() {
		// With bh 1011 the tab must show the insurance dialog.
		me("1011");
		assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() instanceof InsuranceDialog));
	}

	@Test
	public void myPersonalPageShowsLabelsHistoryAndPhotos() {
		Activity main = me();
		PersonalInformationActivity personal = personal(main);
		// (?s) lets .* cross line breaks; the three texts must appear in this order.
		assertTrue(Screens.until(() -> Screens.texts(personal).matches("(?s).*望京西路.*朝阳家政学校.*会做面食.*")));
		GridView photos = personal.findViewById(R.id.gridview);
		assertTrue(Screens.until(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2));
		// Tapping the image of the second photo opens the pager at "2/2".
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.city_selector_image).performClick();
		ImagePagerActivity pager = next(personal, ImagePagerActivity.class);
		assertEquals("2/2", Screens.text(pager, R.id.indicator));
		personal.findViewById(R.id.more_ll).performClick();
		MyPicturesActivity mine = next(personal, MyPicturesActivity.class);
		GridView grid = mine.findViewById(R.id.city_selector_gridview);
		assertTrue(Screens.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
	}

	@Test
	public void jobIntentionAndSelfIntroductionAreSaved() {
		PersonalInformationActivity personal = personal(me());
		personal.findViewById(R.id.jobIntention).performClick();
		JobIntentionActivity jobs = next(personal, JobIntentionActivity.class);
		GridView grid = jobs.findViewById(R.id.gridView);
		// The first tap clears a type that was already ticked, so saving with none ticked is
		// refused.
		tapItem(grid, "育儿嫂");
		jobs.findViewById(R.id.done).performClick();
		assertEquals("请输入工作类型", error(jobs));
		tapItem(grid, "育儿嫂");
		tapItem(grid, "月嫂");
		jobs.findViewById(R.id.done).performClick();
		assertTrue(Screens.until(jobs::isFinishing));
		// The two ticked types are stored joined with a colon.
		assertEquals("育儿嫂:月嫂", worker().get("LEIXING"));
		PersonalInformationActivity again = personal(me());
		again.findViewById(R.id.jobIntention).performClick();
		GridView ticked = next(again, JobIntentionActivity.class).findViewById(R.id.gridView);
		assertTrue(Screens.until(() -> ticked.getAdapter() != null));
		// Compared as sets, so the order of the check list does not matter.
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("育儿嫂", "月嫂")),
				new java.util.HashSet<>(((JobIntentionGridViewAdapter) ticked.getAdapter()).getCheckList()));
		// The self-introduction is reached from the first personal page, which is still open.
		personal.findViewById(R.id.selfIntroduction).performClick();
		SelfIntroductionActivity self = next(personal, SelfIntroductionActivity.class);
		Screens.type(self, R.id.self_introduction, "会做月子餐，带过双胞胎");
		self.findViewById(R.id.done).performClick();
		assertTrue(Screens.until(self::isFinishing));
		assertEquals("会做月子餐，带过双胞胎", worker().get("ZIWOJIESHAO"));
	}

	private static Map<String, Object> worker() {
		List<Map<String, Object>> rows = StubServer.table("users");
		// Drops every row but worker 1001 from the list and returns the first; an empty result
		// throws IndexOutOfBoundsException.
		rows.removeIf(row -> !"1001".equals(StubServer.text(row.get("ID"))));
		return rows.get(0);
	}

	@Test
	public void rateMyAdviserThenSeeTheHistory() {
		PersonalInformationActivity personal = personal(me());
		personal.findViewById(R.id.user_customer_evaluation).performClick();
		CustomerEvaluationsActivity rate = next(personal, CustomerEvaluationsActivity.class);
		assertEquals("李顾问", Screens.text(rate, R.id.ces_name));
		Screens.type(rate, R.id.ces_feedback, "很好的顾问");
		rate.findViewById(R.id.ces_done).performClick();
		// Feedback under ten characters is refused.
		assertEquals("请输入至少10个字的评价！", error(rate));
		// With ces_good1 tapped and the longer text, the stored rating must carry GONGZUOTAIDU 4
		// and KEFU_ID 7.
		rate.findViewById(R.id.ces_good1).performClick();
		String text = "顾问回复及时，推荐的雇主很合适";
		Screens.type(rate, R.id.ces_feedback, text);
		rate.findViewById(R.id.ces_done).performClick();
		assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() instanceof CesDialog));
		List<Map<String, Object>> rated = StubServer.table("adviser_rating_history");
		rated.removeIf(row -> !text.equals(row.get("WENZI_PINGJIA")));
		assertEquals(4, ((Number) rated.get(0).get("GONGZUOTAIDU")).intValue());
		assertEquals(7, ((Number) rated.get(0).get("KEFU_ID")).intValue());
		rate.findViewById(R.id.ces_history).performClick();
		CustomerEvaluationsHistoryActivity history = next(rate, CustomerEvaluationsHistoryActivity.class);
		// The history row is found by the RIQI of the rating just stored, and its detail must show
		// the attitude label and the text.
		tapItem(((PullToRefreshListView) history.findViewById(R.id.mPullToRefreshListView)).getRefreshableView(), (String) rated.get(0).get("RIQI"));
		CustomerEvaluationsHistoryDetailActivity detail = next(history, CustomerEvaluationsHistoryDetailActivity.class);
		assertEquals("满意", Screens.text(detail, R.id.ces_history_attitude));
		assertEquals(text, Screens.text(detail, R.id.ces_history_content));
	}
}
