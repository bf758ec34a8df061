/*
 * Runs the worker app's wallet screens under Robolectric against the StubServer's tables, starting
 * each test signed in, then clicking through screens and checking both the texts shown and the
 * server rows afterwards. wallet and lastCode read worker 1001's wallet row and the newest SMS
 * code, so expectations follow the seeded data rather than fixed balances. loadedWallet,
 * rechargeCard, withdrawal, typeCode and idPhoto are shared step sequences that the tests chain
 * together. Conditions that only hold once a screen's data has arrived go through Screens.until,
 * and Screens.next(x) takes the activity that a tap on x started.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.zenrolia.android.worker.func.main.AccountBalanceDetailsActivity;
import com.zenrolia.android.worker.func.main.BackwardDescriptionActivity;
import com.zenrolia.android.worker.func.main.CheckPayCardActivity;
import com.zenrolia.android.worker.func.main.AuntFinanceActivity;
import com.zenrolia.android.worker.func.main.EmployersPayQRCodeActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.MakeMoneyAcitivity;
import com.zenrolia.android.worker.func.main.PayCardActivity;
import com.zenrolia.android.worker.func.main.PayCardHistoryActivity;
import com.zenrolia.android.worker.func.main.PaymentDetailsAcitivity;
import com.zenrolia.android.worker.func.main.PresentationModeAcitivity;
import com.zenrolia.android.worker.func.main.ReturnBalanceActivity;
import com.zenrolia.android.worker.func.main.SalaryHistoryDetailsAcitivity;
import com.zenrolia.android.worker.func.main.UploadPicSuccessAcitivity;
import com.zenrolia.android.worker.func.main.WithdrawCashAcitivity;
import com.zenrolia.android.worker.func.main.WithdrawCashCompletedAcitivity;
import com.zenrolia.android.worker.func.main.WithdrawHistoryAcitivity;
import com.zenrolia.android.worker.inf.util.Bimp;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.zenrolia.android.worker.stub.StubServer;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J28, J29, J31, J32, J34: pay QR code and salary receipts, the wallet and its statements, prepaid cards, withdrawal, pay card. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	@Before
	public void signIn() {
		// Each test starts from a fresh Screens.signIn, so the wallet rows read below belong to
		// the account the screens show.
		Screens.signIn();
	}

	/** Worker 1001's wallet field as the stand-in holds it now. */
	static double wallet(String field) {
		// Matches the first wallets row whose BAOMU_ID, as a string, is "1001", so a numeric or a
		// text id both match. The value is read through Number, so an int or a double column both
		// yield a double. A missing row makes get() throw NoSuchElementException.
		return ((Number) StubServer.table("wallets").stream().filter(r -> "1001".equals(String.valueOf(r.get("BAOMU_ID"))))
				.findFirst().get().get(field)).doubleValue();
	}

	/** The code the stand-in sent last to the phone. */
	static String lastCode(String phone) {
		List<Map<String, Object>> sms = StubServer.table("sms");
		// Walks the sms table from its end, so the newest code sent to the phone wins, and returns
		// null when none was sent.
		for (int i = sms.size() - 1; i >= 0; i--) {
			if (phone.equals(String.valueOf(sms.get(i).get("SHOUJIHAO")))) {
				return String.valueOf(sms.get(i).get("YANZHENGMA"));
			}
		}
		return null;
	}

	private static Activity loadedWallet() {
		Activity wallet = Screens.open(AuntFinanceActivity.class, new Intent());
		// The screen counts as loaded once its balance text equals String.valueOf of the double
		// YUE; for example, a balance of 5000 must read "5000.0".
		assertTrue(Screens.until(() -> Screens.text(wallet, R.id.user_account_balance).equals(String.valueOf(wallet("YUE")))));
		return wallet;
	}

	@Test
	public void theWalletTabShowsTheBalancesAndStatements() {
		Activity main = Screens.open(MainActivity.class, new Intent());
		// The nav_more tab of MainActivity carries the same balance views as the wallet screen, so
		// the same ids are read from main.
		main.findViewById(R.id.nav_more).performClick();
		assertTrue(Screens.until(() -> Screens.text(main, R.id.user_account_balance).equals(String.valueOf(wallet("YUE")))));
		assertEquals(String.valueOf(wallet("CHONGZHIKAYUE")), Screens.text(main, R.id.prepaid_card_balance));
		assertEquals("36.0", Screens.text(main, R.id.expected_return));
		main.findViewById(R.id.user_total_income_ll).performClick();
		// Each tap starts a new activity from main, so main stays the source for the next two
		// taps.
		Activity all = Screens.next(main);
		assertTrue(all instanceof PaymentDetailsAcitivity);
		assertTrue(Screens.until(() -> Screens.texts(all).contains("返现") && Screens.texts(all).contains("4500")));
		main.findViewById(R.id.af_tw_ll).performClick();
		Activity salary = Screens.next(main);
		assertTrue(salary instanceof AccountBalanceDetailsActivity);
		assertTrue(Screens.until(() -> Screens.texts(salary).contains("4500")));
		// The salary statement must list the 4500 entry but leave out the 返现 entry that the full
		// statement shows.
		assertFalse(Screens.texts(salary).contains("返现"));
		main.findViewById(R.id.expected_return_rl).performClick();
		Activity expected = Screens.next(main);
		assertTrue(expected instanceof ReturnBalanceActivity);
		assertTrue(Screens.until(() -> Screens.texts(expected).contains("2000")));
	}

	@Test
	public void thePayQrCodeLoadsAndLeadsToTheSalaryReceipts() throws Exception {
		Activity money = Screens.open(MakeMoneyAcitivity.class, new Intent());
		money.findViewById(R.id.make_money_pay).performClick();
		Activity qr = Screens.next(money);
		assertTrue(qr instanceof EmployersPayQRCodeActivity);
		assertTrue(Screens.until(() -> ((ImageView) qr.findViewById(R.id.img_ewm)).getDrawable() != null));
		// Decodes the QR picture with ZXing and expects the worker id 1001 as its text.
		assertEquals("1001", scanned(((android.graphics.drawable.BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_ewm)).getDrawable()).getBitmap()));
		qr.findViewById(R.id.salary_history).performClick();
		Activity receipts = Screens.next(qr);
		assertTrue(receipts instanceof SalaryHistoryDetailsAcitivity);
		assertTrue(Screens.until(() -> Screens.texts(receipts).contains("张先生") && Screens.texts(receipts).contains("4500.0元")));
	}

	@Test
	public void theSalaryReceiptsOpenedAgainStillListTheReceipts() {
		Activity money = Screens.open(MakeMoneyAcitivity.class, new Intent());
		money.findViewById(R.id.make_money_pay).performClick();
		Activity qr = Screens.next(money);
		qr.findViewById(R.id.salary_history).performClick();
		Activity first = Screens.next(qr);
		assertTrue(Screens.until(() -> Screens.texts(first).contains("4500.0元")));
		// Leaves the receipts and opens them again from the same QR screen; the second instance
		// must still list the rows, whatever state the first opening left.
		first.findViewById(R.id.salary_history_back).performClick();
		qr.findViewById(R.id.salary_history).performClick();
		Activity again = Screens.next(qr);
		assertTrue(Screens.until(() -> Screens.texts(again).contains("张先生") && Screens.texts(again).contains("4500.0元")));
	}

	/** The text of the QR code the picture shows, as a phone's scanner reads it. */
	private static String scanned(android.graphics.Bitmap picture) throws Exception {
		// Copies the ARGB pixels row by row, with stride equal to the width, into one array, then
		// wraps them in a luminance source, binarizes them and decodes them. QRCodeReader.decode
		// throws when it finds no code, hence throws Exception.
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
	}

	private static Dialog rechargeCard(Activity wallet, String number) {
		// hee_refresh opens the prepaid card dialog, which is taken at once as the latest shadowed
		// dialog, before anything else can open one.
		wallet.findViewById(R.id.hee_refresh).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		((TextView) card.findViewById(R.id.rechargeCard)).setText(number);
		card.findViewById(R.id.update).performClick();
		return card;
	}

	@Test
	public void aPrepaidCardAddsItsValueOnce() {
		Activity wallet = loadedWallet();
		double before = wallet("CHONGZHIKAYUE");
		rechargeCard(wallet, "ZR80000001");
		// Card ZR80000001 is worth 100 in the server data, so a card balance of 20.0 must read
		// "120.0".
		assertTrue(Screens.until(() -> Screens.text(wallet, R.id.prepaid_card_balance).equals(String.valueOf(before + 100))));
		assertEquals("充值卡激活成功", ShadowToast.getTextOfLatestToast());
		// Using the same card a second time must be refused, and the server balance must stay
		// exactly before + 100.
		rechargeCard(wallet, "ZR80000001");
		assertTrue(Screens.until(() -> "该记录已使用".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(before + 100, wallet("CHONGZHIKAYUE"), 0);
	}

	@Test
	public void anUnknownOrShortCardIsRefused() {
		Activity wallet = loadedWallet();
		// A short number is refused on the phone, so its toast is read at once. An unknown but
		// well-formed number needs the server's answer, hence the wait for that toast.
		rechargeCard(wallet, "1234");
		assertEquals("充值卡格式不对，请重新输入", ShadowToast.getTextOfLatestToast());
		rechargeCard(wallet, "ZR00000000");
		assertTrue(Screens.until(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** 钱包 → 提现方式 → 门店提现, with the maximum loaded. */
	private static WithdrawCashAcitivity withdrawal() {
		Activity wallet = loadedWallet();
		wallet.findViewById(R.id.want_withdrawal_rl).performClick();
		Activity mode = Screens.next(wallet);
		assertTrue(mode instanceof PresentationModeAcitivity);
		// rl11 only becomes enabled once the withdrawal options screen has loaded, so the tap
		// waits for it.
		assertTrue(Screens.until(() -> mode.findViewById(R.id.rl11).isEnabled()));
		((PresentationModeAcitivity) mode).toastError("网络异常");
		assertEquals("网络异常", Screens.text(mode, R.id.toast_error));
		mode.findViewById(R.id.rl11).performClick();
		WithdrawCashAcitivity cash = (WithdrawCashAcitivity) Screens.next(mode);
		// The maximum is shown as the integer part of KETIXIANYUE; for example, 812.5 shows as
		// "812".
		assertTrue(Screens.until(() -> Screens.text(cash, R.id.withdraw_maximum_amount).equals(String.valueOf((int) wallet("KETIXIANYUE")))));
		return cash;
	}

	@Test
	public void theStoreWithdrawalOpenedOfflineSaysTheNetworkIsDown() {
		Activity wallet = loadedWallet();
		wallet.findViewById(R.id.want_withdrawal_rl).performClick();
		Activity mode = Screens.next(wallet);
		assertTrue(Screens.until(() -> mode.findViewById(R.id.rl11).isEnabled()));
		// The network is marked down only after the screen has loaded, so the tap below still
		// opens the withdrawal screen, which then toasts the network error.
		shadowOf((ConnectivityManager) mode.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		mode.findViewById(R.id.rl11).performClick();
		assertTrue(Screens.next(mode) instanceof WithdrawCashAcitivity);
		assertEquals("网络异常！请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	private static void typeCode(WithdrawCashAcitivity cash) {
		// Asks the server to send a code, waits for the success text, then types the newest code
		// sent to that phone.
		cash.findViewById(R.id.register_checknum).performClick();
		assertTrue(Screens.until(() -> Screens.text(cash, R.id.toast_error).equals("验证码发送成功")));
		Screens.type(cash, R.id.ed_yzmClearEditText, lastCode("13800138000"));
	}

	@Test
	public void aStoreWithdrawalLowersTheBalanceAndIsListed() {
		WithdrawCashAcitivity cash = withdrawal();
		// The balance is read after withdrawal() has loaded, so only this request's 123 is taken
		// off it.
		double before = wallet("YUE");
		typeCode(cash);
		Screens.type(cash, R.id.withdraw_cash_et, "123");
		cash.findViewById(R.id.withdraw_applytocash).performClick();
		Activity done = Screens.next(cash);
		assertTrue(done instanceof WithdrawCashCompletedAcitivity);
		assertEquals(before - 123, wallet("YUE"), 0);
		done.findViewById(R.id.cash_history).performClick();
		Activity history = Screens.next(done);
		assertTrue(history instanceof WithdrawHistoryAcitivity);
		assertTrue(Screens.until(() -> Screens.texts(history).contains("123.0元")));
	}

	@Test
	public void anAmountAboveTheMaximumIsRefused() {
		WithdrawCashAcitivity cash = withdrawal();
		// An arbitrary code is typed without requesting one, yet the amount check must still
		// refuse at once, with no wait.
		Screens.type(cash, R.id.ed_yzmClearEditText, "123456");
		// One above the integer maximum; for example, a maximum of 812 gives "813".
		Screens.type(cash, R.id.withdraw_cash_et, String.valueOf((int) wallet("KETIXIANYUE") + 1));
		cash.findViewById(R.id.withdraw_applytocash).performClick();
		assertEquals("输入金额不能超过最大可提现额度", Screens.text(cash, R.id.toast_error));
		cash.findViewById(R.id.cash_note).performClick();
		assertTrue(Screens.next(cash) instanceof BackwardDescriptionActivity);
	}

	@Test
	public void aHeldInvestmentIsRedeemedIntoTheWithdrawal() {
		com.zenrolia.android.worker.inf.util.About_CurrentPage.notification_list_currentPage = 1; // as a list seen before leaves it
		WithdrawCashAcitivity cash = withdrawal();
		double before = wallet("YUE");
		ListView rows = ((PullToRefreshListView) cash.findViewById(R.id.salaryHistoryListView)).getRefreshableView();
		assertTrue(Screens.until(() -> rows.getAdapter() != null));
		// Builds each row through the adapter and clicks every row showing "500.00", passing i as
		// both position and id, to select the held investment.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (Screens.texts(row).contains("500.00")) {
				rows.performItemClick(row, i, i);
			}
		}
		typeCode(cash);
		Screens.type(cash, R.id.withdraw_cash_et, "45");
		assertEquals("申请提现（共553元）", Screens.text(cash, R.id.withdraw_applytocash));
		cash.findViewById(R.id.withdraw_applytocash).performClick();
		// The confirming update control is looked up on the withdrawal activity itself.
		cash.findViewById(R.id.update).performClick();
		assertTrue(Screens.next(cash) instanceof WithdrawCashCompletedAcitivity);
		// The investment row with ID 2 must be marked 已赎回; StubServer.text turns the stored id
		// into text for the comparison.
		assertEquals("已赎回", StubServer.table("investments").stream().filter(r -> "2".equals(StubServer.text(r.get("ID")))).findFirst().get().get("ZHUANGTAI"));
		// The balance falls only by the typed 45; the redeemed investment does not come out of it.
		assertEquals(before - 45, wallet("YUE"), 0);
	}

	/** In the pay card form: the side's photo from the album; returns the form the photo grid opens again. */
	private static Activity idPhoto(Activity form, int side) {
		// Taps the side's photo area, picks a photo in the album screen it opens, and returns the
		// form opened after the pick. That form is the one the next call must use.
		form.findViewById(side).performClick();
		Activity next = Screens.next(Album.pickFromAlbum(Screens.next(form)));
		assertTrue(Screens.until(() -> Screens.text(next, R.id.et1).equals("1001")));
		return next;
	}

	@Test
	public void aPayCardApplicationSendsBothIdPhotosAndIsCheckedByItsStatus() throws IOException {
		// Empties the static Bimp.pcmap, so the form starts with no earlier picks.
		Bimp.pcmap.clear();
		Album.cameraPhoto("20250501_120000_1.jpg");
		Activity wallet = loadedWallet();
		assertTrue(Screens.until(() -> Screens.text(wallet, R.id.payroll_card).equals("申请工资卡")));
		wallet.findViewById(R.id.payroll_card_rl).performClick();
		Activity form = Screens.next(wallet);
		assertTrue(form instanceof PayCardActivity);
		// Front photo through rl2, then back photo through rl3, chained on the form each pick
		// returns.
		Activity filled = idPhoto(idPhoto(form, R.id.rl2), R.id.rl3);
		filled.findViewById(R.id.done).performClick();
		assertTrue(Screens.next(filled) instanceof UploadPicSuccessAcitivity);
		List<Map<String, Object>> photos = StubServer.table("uploads");
		Map<String, Object> card = StubServer.table("paycards").stream().filter(r -> "1001".equals(r.get("BAOMU_ID"))).findFirst().get();
		// The two newest uploads must be the front and then the back, in that order, as
		// ZHENGMIAN_ID and FANMIAN_ID.
		assertEquals(StubServer.text(photos.get(photos.size() - 2).get("ID")), StubServer.text(card.get("ZHENGMIAN_ID")));
		assertEquals(StubServer.text(photos.get(photos.size() - 1).get("ID")), StubServer.text(card.get("FANMIAN_ID")));
		// A freshly opened wallet must now offer to view the card instead of applying for one.
		Activity again = Screens.open(AuntFinanceActivity.class, new Intent());
		assertTrue(Screens.until(() -> Screens.text(again, R.id.payroll_card).equals("查看工资卡")));
		again.findViewById(R.id.payroll_card_rl).performClick();
		Activity check = Screens.next(again);
		assertTrue(check instanceof CheckPayCardActivity);
		assertEquals("您的信息正在审核中，信息无误后我们将与您联系", Screens.text(check, R.id.content));
		// History is opened from the earlier filled form, which is still available to click.
		filled.findViewById(R.id.history).performClick();
		Activity history = Screens.next(filled);
		assertTrue(history instanceof PayCardHistoryActivity);
		assertTrue(Screens.until(() -> Screens.texts(history).contains("未审批")));
	}
}
