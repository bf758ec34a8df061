/*
 * Drives the withdrawal bank-card and pay-card screens under Robolectric against StubServer's
 * tables, signing in before each test. bindForm walks from the wallet through the withdrawal-mode
 * screen and the card list to the bind form, and returns once the form's bank types are loaded.
 * The tests type into fields, click buttons, and then check the toast_error text, whether a screen
 * finished, and the bankcards rows. The main test runs in a fixed order: it binds the card, makes
 * it the default, then unbinds it, and each step reads the row the previous step produced.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import com.zenrolia.android.worker.func.main.AuntFinanceActivity;
import com.zenrolia.android.worker.func.main.BindBankCardActivity;
import com.zenrolia.android.worker.func.main.PayCardActivity;
import com.zenrolia.android.worker.func.main.PayCardHistoryActivity;
import com.zenrolia.android.worker.func.main.PresentationModeAcitivity;
import com.zenrolia.android.worker.func.main.SelectedBankCardActivity;
import com.zenrolia.android.worker.stub.StubServer;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J33, J34: bank cards for withdrawal, the pay card application. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
	/**
	 * The card number the first test binds. card() finds its bankcards row by this number, and the
	 * screens show it by its last four digits, 3445.
	 */
	private static final String CARD = "6222020200112233445";

	@Before
	public void signIn() {
		Screens.signIn();
	}

	private static Map<String, Object> card() {
		// Returns the first bankcards row whose YINHANGKAHAOMA equals CARD, or null when no such
		// row remains. The unbind step checks for that null.
		return StubServer.table("bankcards").stream().filter(r -> CARD.equals(r.get("YINHANGKAHAOMA"))).findFirst().orElse(null);
	}

	/** 钱包 → 提现方式 → 选择银行卡 → 添加银行卡, the bank types loaded. */
	private static BindBankCardActivity bindForm() {
		Activity wallet = Screens.open(AuntFinanceActivity.class, new Intent());
		wallet.findViewById(R.id.want_withdrawal_rl).performClick();
		Activity mode = Screens.next(wallet);
		assertTrue(Screens.until(() -> mode.findViewById(R.id.rls).isEnabled()));
		mode.findViewById(R.id.rls).performClick();
		Activity cards = Screens.next(mode);
		assertTrue(cards instanceof SelectedBankCardActivity);
		// Waiting for 5678 to appear means the card list has been filled before the add row is
		// tapped.
		assertTrue(Screens.until(() -> Screens.texts(cards).contains("5678")));
		cards.findViewById(R.id.addCard_rl).performClick();
		BindBankCardActivity bind = (BindBankCardActivity) Screens.next(cards);
		// The spinner gets its adapter only once the bank types have arrived, and the test selects
		// from it right after this returns.
		assertTrue(Screens.until(() -> ((Spinner) bind.findViewById(R.id.re_type)).getAdapter() != null));
		return bind;
	}

	@Test
	public void aBoundCardIsListedMadeDefaultAndUnbound() {
		BindBankCardActivity bind = bindForm();
		((Spinner) bind.findViewById(R.id.re_type)).setSelection(1);
		Screens.type(bind, R.id.card, CARD);
		Screens.type(bind, R.id.name, "王秀英");
		Screens.type(bind, R.id.phone, "13800138000");
		bind.findViewById(R.id.find_checknum).performClick();
		// The code-sent message appears in the toast_error view, so success and refusal are both
		// read from it.
		assertTrue(Screens.until(() -> Screens.text(bind, R.id.toast_error).equals("验证码发送成功")));
		// WalletTest.lastCode supplies the code sent to this phone, and it must be typed before
		// done is clicked.
		Screens.type(bind, R.id.check, WalletTest.lastCode("13800138000"));
		bind.findViewById(R.id.done).performClick();
		assertTrue(Screens.until(bind::isFinishing));
		assertEquals("交通银行", card().get("KAIHUHANG"));

		SelectedBankCardActivity cards = Screens.open(SelectedBankCardActivity.class, new Intent());
		assertTrue(Screens.until(() -> Screens.texts(cards).contains("3445")));
		ListView list = cards.findViewById(R.id.list);
		// The newly bound card is taken to be the last row, so last = count − 1 (for example 2
		// with three rows). The same index is reused in the second list below, which relies on the
		// card still being last there.
		int last = list.getAdapter().getCount() - 1;
		// Tapping a row picks that card as the default and closes the list, as the isFinishing
		// wait and the SHIFOUMOREN check confirm.
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		assertTrue(Screens.until(cards::isFinishing));
		assertEquals("是", card().get("SHIFOUMOREN"));
		Activity mode = Screens.open(PresentationModeAcitivity.class, new Intent());
		// The mode screen shows the default card as the bank name plus the tail 3445, which proves
		// the default change reached the server.
		assertTrue(Screens.until(() -> Screens.text(mode, R.id.tv2).equals("交通银行（尾号3445）")));

		SelectedBankCardActivity again = Screens.open(SelectedBankCardActivity.class, new Intent());
		assertTrue(Screens.until(() -> Screens.texts(again).contains("3445")));
		ListView rows = again.findViewById(R.id.list);
		// The long press is fired through the listener directly, and it opens the delete dialog
		// that is confirmed next.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(last, null, rows), last, last);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_bank_card_ok).performClick();
		// Both the server row and the list text must disappear. The first proves the delete
		// request went through, the second that the list refreshed.
		assertTrue(Screens.until(() -> card() == null));
		assertTrue(Screens.until(() -> !Screens.texts(again).contains("3445")));
	}

	@Test
	public void aCardNumberOfTheWrongLengthIsRefused() {
		BindBankCardActivity bind = bindForm();
		// A 12-digit number is refused by the form itself before any request, and the screen stays
		// open.
		Screens.type(bind, R.id.card, "622202020011");
		bind.findViewById(R.id.done).performClick();
		assertEquals("银行卡号格式有误，请重新输入", Screens.text(bind, R.id.toast_error));
		assertFalse(bind.isFinishing());
	}

	@Test
	public void thePayCardFormChecksTheIdNumberAndShowsTheHistory() {
		Activity form = Screens.open(PayCardActivity.class, new Intent());
		// Waiting for 1001 in et1 means the form has been filled from the server before anything
		// is typed.
		assertTrue(Screens.until(() -> Screens.text(form, R.id.et1).equals("1001")));
		// This ID number has 17 characters, one short of 18, and the screen refuses it before the
		// history button is tried.
		Screens.type(form, R.id.et4, "11010519850312004");
		form.findViewById(R.id.done).performClick();
		assertEquals("身份证格式不正确", Screens.text(form, R.id.toast_error));
		form.findViewById(R.id.history).performClick();
		assertTrue(Screens.next(form) instanceof PayCardHistoryActivity);
	}
}
