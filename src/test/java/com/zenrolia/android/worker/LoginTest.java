/*
 * Checks the SMS-code login against StubServer. requestCode opens a fresh login screen, types the
 * phone, clicks the code button and reads the new code from the sms table, and the tests then type
 * that code into the password field. The login field always holds the screen opened most recently,
 * so type and error act on that screen.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.service.SessionService;
import com.zenrolia.android.worker.stub.StubServer;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J03: log in with the phone number and the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Set by requestCode or by the test itself. type and error read this field, so one of those
	 * must run first.
	 */
	private LoginActivity login;

	private void type(int field, String text) {
		Screens.type(login, field, text);
	}

	private String error() {
		return Screens.text(login, R.id.toast_error);
	}

	/** Asks for a code and returns the one the stand-in sent to the phone. */
	private String requestCode(String phone) {
		login = Screens.open(LoginActivity.class, new Intent());
		type(R.id.loginId, phone);
		// Rows up to this count existed before the click, and codeFor ignores them.
		int sent = StubServer.table("sms").size();
		login.findViewById(R.id.register_checknum).performClick();
		String[] code = new String[1];
		// The assignment inside the condition keeps the latest lookup result each time it runs, so
		// the code is held once it is found.
		Screens.until(() -> (code[0] = codeFor(phone, sent)) != null);
		assertNotNull(code[0]);
		return code[0];
	}

	/** The code the stand-in sent to the phone after its first {@code sent} messages. */
	private static String codeFor(String phone, int sent) {
		List<Map<String, Object>> sms = StubServer.table("sms");
		// Scans from the newest row down to index sent, so the most recent code for the phone is
		// returned. With sent = 3 and five rows, for example, indices 4 then 3 are checked.
		for (int i = sms.size() - 1; i >= sent; i--) {
			if (phone.equals(String.valueOf(sms.get(i).get("SHOUJIHAO")))) {
				return String.valueOf(sms.get(i).get("YANZHENGMA"));
			}
		}
		return null;
	}

	@Test
	public void theIssuedCodeLogsInAndOpensTheMainScreen() {
		String code = requestCode("13800138000");
		type(R.id.password, code);
		login.findViewById(R.id.login_login).performClick();
		assertTrue(Screens.next(login) instanceof MainActivity);
		// The session restored from shared preferences carries the worker's profile, bh 1001 and
		// zts 120, which shows the login was persisted.
		assertEquals("1001", SessionService.restoreFromSharedPreferences().getUser().getProfile().getBh());
		assertEquals("120", SessionService.restoreFromSharedPreferences().getUser().getProfile().getZts());
		assertEquals("13800138000", Baomu51Application.getInstance().getLastUserId().getString("lastUserId", null));
		// the stored login stays on the device: the app is kept out of backups
		assertEquals(0, login.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() {
		String code = requestCode("13800138000");
		// Picks a six-digit code that differs from the issued one: 111111 if the issued code
		// happens to be 000000, otherwise 000000.
		type(R.id.password, code.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.login_login).performClick();
		assertTrue(Screens.until(() -> error().equals("验证码错误")));
	}

	@Test
	public void anEmptyPhoneIsRefusedByTheScreen() {
		login = Screens.open(LoginActivity.class, new Intent());
		// An empty phone is refused by the screen before any request is made.
		type(R.id.loginId, "");
		login.findViewById(R.id.register_checknum).performClick();
		assertEquals("请输入手机号", error());
	}
}
