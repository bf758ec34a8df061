/*
 * Exercises registration, password reset, the agreement page and the hotline, each reached from
 * the login screen, and uses StubServer's sms and users tables to read issued codes and check what
 * was stored. from opens a fresh login screen and follows one button to the screen that button
 * starts. code clicks a code button and scans only the sms rows added after the click. register
 * chains these to reach the details form, and registered fills that form and returns the screen it
 * leads to. The reset tests share the phone 13700137009, while the other flows each use a
 * different number.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;
import com.zenrolia.android.worker.func.login.FillInfoActivity;
import com.zenrolia.android.worker.func.login.FindActivity;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.login.RegisterActivity;
import com.zenrolia.android.worker.func.main.CitySelectorActivity;
import com.zenrolia.android.worker.func.main.FreeVideoOnlineActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.stub.StubServer;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J04 register, J05 reset the password, J06 agreement and hotline: from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginMoreTest {
	/**
	 * Clicks the given button on a new login screen and returns the activity that click started.
	 */
	private static Activity from(int button) {
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		login.findViewById(button).performClick();
		return Screens.next(login);
	}

	/** Taps the code button and returns the code the stand-in then sent to the phone. */
	private static String code(Activity screen, int button, String phone) {
		// The sms row count taken before the click marks where new messages start, so a code sent
		// earlier to the same phone is skipped.
		int sent = StubServer.table("sms").size();
		screen.findViewById(button).performClick();
		String[] code = new String[1];
		Screens.until(() -> {
			// Only rows from index sent onward are scanned. If several match, the last one wins
			// because code[0] is overwritten.
			for (Map<String, Object> sms : StubServer.table("sms").subList(sent, StubServer.table("sms").size())) {
				if (phone.equals(String.valueOf(sms.get("SHOUJIHAO")))) {
					code[0] = String.valueOf(sms.get("YANZHENGMA"));
				}
			}
			return code[0] != null;
		});
		// Fails with the phone in the message when no code turns up.
		assertNotNull("no code for " + phone, code[0]);
		return code[0];
	}

	private static Map<String, Object> user(String phone) {
		// Returns the first users row whose SHOUJIHAO matches, or null if none does; callers read
		// fields from it directly.
		for (Map<String, Object> row : StubServer.table("users")) {
			if (phone.equals(String.valueOf(row.get("SHOUJIHAO")))) {
				return row;
			}
		}
		return null;
	}

	/** Registers the phone and returns the details screen. */
	private static Activity register(String phone) {
		Activity register = from(R.id.login_register);
		assertTrue(register instanceof RegisterActivity);
		Screens.type(register, R.id.register_id, phone);
		// The code argument is evaluated first, so the code button is clicked and its sms read
		// before the typed code goes in and submit is pressed.
		Screens.type(register, R.id.register_check, code(register, R.id.register_checknum, phone));
		register.findViewById(R.id.submit_register).performClick();
		Activity fill = Screens.next(register);
		assertTrue(fill instanceof FillInfoActivity);
		return fill;
	}

	/** Registers the phone as a 月嫂 and gives the screen the details lead to. */
	private static Activity registered(String phone) {
		Activity fill = register(phone);
		// An 18-character ID ending in X. The wrong-check-digit test uses the same first 17
		// characters with a different last one.
		Screens.type(fill, R.id.fill_id, "11010819900307202X");
		((Spinner) fill.findViewById(R.id.fill_work_type)).setSelection(2);
		// Idles briefly between the selection and the click, so the selection is handled first.
		Screens.idle(100);
		fill.findViewById(R.id.fill_info_find_work).performClick();
		return Screens.next(fill);
	}

	@Test
	public void aNewPhoneRegistersAndFinishesItsDetails() {
		// Reaching MainActivity shows the details were accepted. The users row must then hold the
		// typed ID and the chosen type.
		assertTrue(registered("13900139004") instanceof MainActivity);
		Map<String, Object> user = user("13900139004");
		assertEquals("11010819900307202X", user.get("SHENFENZHENGHAO"));
		assertEquals("月嫂", user.get("LEIXING"));
	}

	@Test
	public void aNewWorkersMeTabShowsItsTiles() {
		Activity main = registered("15600156021");
		main.findViewById(R.id.nav_training_data).performClick();
		GridView tiles = main.findViewById(R.id.gridView2);
		// Waits for both the tile adapter and the profile type 月嫂 before counting, so the count
		// comes from a loaded grid: eight tiles, with 工资计算器 at position 5.
		assertTrue(Screens.until(() -> tiles.getAdapter() != null && "月嫂".equals(Screens.text(main, R.id.user_profile_type))));
		assertEquals(8, tiles.getAdapter().getCount());
		assertTrue(Screens.texts(tiles.getAdapter().getView(5, null, tiles)).contains("工资计算器"));
	}

	@Test
	public void anIdNumberWithAWrongCheckDigitIsRefused() {
		Activity fill = register("13900139005");
		// This differs from the accepted ID only in its last character, so only the check digit
		// fails; the refusal shows in toast_error.
		Screens.type(fill, R.id.fill_id, "110108199003072021");
		fill.findViewById(R.id.fill_info_find_work).performClick();
		assertEquals("身份证号格式有误，请重新输入！", Screens.text(fill, R.id.toast_error));
	}

	@Test
	public void anEmptyPhoneGetsNoCode() {
		Activity register = from(R.id.login_register);
		// No phone is typed, so the screen itself refuses the code request.
		register.findViewById(R.id.register_checknum).performClick();
		assertEquals("手机号码不能为空，请重新输入", Screens.text(register, R.id.toast_error));
	}

	@Test
	public void theAddressLinkShowsTheStoreCities() {
		Activity register = from(R.id.login_register);
		register.findViewById(R.id.check_address).performClick();
		Activity cities = Screens.next(register);
		assertTrue(cities instanceof CitySelectorActivity);
		// The expected city label is the first storecities row's DISPLAY value with 门店 appended.
		String city = (String) StubServer.table("storecities").get(0).get("DISPLAY");
		assertTrue(Screens.until(() -> Screens.texts(cities).contains(city + "门店")));
	}

	/**
	 * Runs the forgot-password flow for 13700137009 with the two given passwords, clicks next and
	 * returns the reset screen. The phone has to be in users, because an unregistered one gets
	 * 该手机号未注册 instead (see aRefusedCodeRequestCanBeAskedAgain).
	 */
	private static Activity reset(String first, String again) {
		Activity find = from(R.id.login_forget);
		assertTrue(find instanceof FindActivity);
		Screens.type(find, R.id.find_phonenum, "13700137009");
		Screens.type(find, R.id.find_check, code(find, R.id.find_checknum, "13700137009"));
		Screens.type(find, R.id.reset_password, first);
		Screens.type(find, R.id.reset_password_again, again);
		find.findViewById(R.id.find_password_next).performClick();
		return find;
	}

	@Test
	public void theIssuedCodeResetsThePassword() {
		// Matching passwords lead back to LoginActivity, and the new password is stored as MIMA.
		assertTrue(Screens.next(reset("pw2468", "pw2468")) instanceof LoginActivity);
		assertEquals("pw2468", user("13700137009").get("MIMA"));
	}

	@Test
	public void twoDifferentPasswordsAreRefused() {
		// pw1357 and pw1358 differ only in the last character, which is still enough for the form
		// to refuse them.
		assertEquals("两次输入密码不一致", Screens.text(reset("pw1357", "pw1358"), R.id.toast_error));
	}

	@Test
	public void aRefusedCodeRequestCanBeAskedAgain() {
		Activity find = from(R.id.login_forget);
		Screens.type(find, R.id.find_phonenum, "13900139077");
		find.findViewById(R.id.find_checknum).performClick();
		// 13900139077 is not in users, so the code request is refused. The code button must then
		// be enabled again so the user can retry.
		assertTrue(Screens.until(() -> Screens.text(find, R.id.toast_error).equals("该手机号未注册")));
		assertTrue(find.findViewById(R.id.find_checknum).isEnabled());
	}

	@Test
	public void theAgreementOpensItsPageAndTheHotlineDials() {
		Activity page = from(R.id.tv_wybm_xy);
		assertTrue(page instanceof FreeVideoOnlineActivity);
		assertEquals("2", page.getIntent().getStringExtra("flag"));
		assertEquals("用户注册协议", Screens.text(page, R.id.title_text));
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		login.findViewById(R.id.telephone_consultation).performClick();
		// The hotline does not call directly. The next started activity must be an ACTION_DIAL
		// intent carrying the tel URI, which only opens the dialer.
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
