/*
 * Drives the worker app's payment screens under Robolectric against the stub server. Each test
 * signs in, opens a screen, types and taps as a user would, and follows the screens that start
 * with Screens.next. It then checks the rows the stub server's tables hold. Helpers read those
 * tables (order, balance, text) and tap popup buttons (choose). Others read or pick rows of the
 * first list on a screen (shown, row, findList) by building each row through its adapter. Tests
 * that read lists poll with Screens.until before asserting.
 */
package com.zenrolia.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrolia.android.worker.alipay.PayZhiFuBaoActivity;
import com.zenrolia.android.worker.func.main.AuntFinanceActivity;
import com.zenrolia.android.worker.func.main.InsuranceActivity;
import com.zenrolia.android.worker.func.main.InsuranceDoneActivity;
import com.zenrolia.android.worker.func.main.InsuranceHistoryActivity;
import com.zenrolia.android.worker.func.main.InsuranceOrderActivity;
import com.zenrolia.android.worker.func.main.OnlinePaymentAcitivity;
import com.zenrolia.android.worker.func.main.OrderActivity;
import com.zenrolia.android.worker.func.main.PlatformFeeActivity;
import com.zenrolia.android.worker.func.main.PlatformFeeFailureActivity;
import com.zenrolia.android.worker.func.main.PlatformFeeSussess_Activity;
import com.zenrolia.android.worker.func.main.PrepaidCallActivity;
import com.zenrolia.android.worker.func.main.PrepaidCallsDoneActivity;
import com.zenrolia.android.worker.func.main.PurchaseInsuranceActivity;
import com.zenrolia.android.worker.func.main.RechargeOrderActivity;
import com.zenrolia.android.worker.func.main.RechargeRecordActivity;
import com.zenrolia.android.worker.func.main.ZhiFuActivity;
import com.zenrolia.android.worker.func.main.ZhiFuFailure_Activity;
import com.zenrolia.android.worker.func.main.ZhiFuSussess_Activity;
import com.zenrolia.android.worker.stub.StubServer;
import com.zenrolia.android.worker.wxapi.WXPayEntryActivity;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J30, J35 to J38: online recharge, orders, platform fee, insurance, phone top-up. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	/**
	 * Runs before each test, so every test starts with a signed-in worker.
	 */
	@Before
	public void signIn() {
		Screens.signIn();
	}

	/**
	 * Returns the last payment_orders row whose field, compared through text, equals the value's
	 * string form, or null if none does. When several rows match, the one later in the table is
	 * used. For example, a ZONGJIA of 88.0 reads as "88" and matches the value "88".
	 */
	private static Map<String, Object> order(String field, Object value) {
		Map<String, Object> last = null;
		for (Map<String, Object> row : StubServer.table("payment_orders")) {
			if (String.valueOf(value).equals(text(row.get(field)))) {
				last = row;
			}
		}
		return last;
	}

	/**
	 * Reads YUE of the first wallets row; the cast throws ClassCastException if that value is not
	 * a Number, and a null value throws NullPointerException.
	 */
	private static double balance() {
		return ((Number) StubServer.table("wallets").get(0).get("YUE")).doubleValue();
	}

	/**
	 * Numbers are cut to their long value, so a stored 66.0 reads as "66" and a fraction is
	 * dropped (50.5 would read "50"). Anything else goes through String.valueOf, which gives
	 * "null" for null.
	 */
	private static String text(Object v) {
		return v instanceof Number ? String.valueOf(((Number) v).longValue()) : String.valueOf(v);
	}

	/** Taps a button of the popup the screen just showed. */
	private static void choose(int button) {
		// Uses the popup window Robolectric last recorded for the application, so it must come
		// right after the tap that opened the popup; the button is looked up in that popup's
		// content, not in the activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/**
	 * Opens the wallet screen and taps its recharge entry; the cast fails if the screen started
	 * next is not ZhiFuActivity.
	 */
	private static ZhiFuActivity recharge() {
		Activity wallet = Screens.open(AuntFinanceActivity.class, new Intent());
		wallet.findViewById(R.id.want_recharge_rl).performClick();
		return (ZhiFuActivity) Screens.next(wallet);
	}

	@Test
	public void rechargeByAlipayIsOrderedAndEndsUnpaid() {
		ZhiFuActivity pay = recharge();
		// An amount with two decimal points must be refused with the amount toast.
		Screens.type(pay, R.id.zhi_fu_jine, "8.8.8");
		pay.findViewById(R.id.zhi_fu_alipay).performClick();
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		Screens.type(pay, R.id.zhi_fu_jine, "88");
		pay.findViewById(R.id.zhi_fu_alipay).performClick();
		Activity alipay = Screens.next(pay);
		assertTrue(alipay instanceof PayZhiFuBaoActivity);
		// The Alipay screen moves on to the failure page, and the order created for 88 keeps its
		// waiting status instead of becoming paid.
		assertTrue(Screens.next(alipay) instanceof ZhiFuFailure_Activity);
		assertEquals("支付等待", order("ZONGJIA", "88").get("DINGDANZHUANGTAI"));
		// opened without an amount, it has nothing to pay and ends on the failure page too
		assertTrue(Screens.next(Screens.open(PayZhiFuBaoActivity.class, new Intent())) instanceof ZhiFuFailure_Activity);
	}

	@Test
	public void rechargePaidByWeChatIsConfirmed() {
		// The balance is read first, so the check after payment works by difference whatever
		// amount the wallet starts with.
		double before = balance();
		ZhiFuActivity pay = recharge();
		Screens.type(pay, R.id.zhi_fu_jine, "66");
		// Sets the next WeChat result code to 0 before the tap; with it, the test expects the
		// success page, a paid order and a balance raised by exactly 66.
		WXAPIFactory.setNextErrCodeForTest(0);
		pay.findViewById(R.id.zhi_fu_weixin).performClick();
		Activity wx = Screens.next(pay);
		assertTrue(wx instanceof WXPayEntryActivity);
		Activity done = Screens.next(wx);
		assertTrue(done instanceof ZhiFuSussess_Activity);
		assertTrue(Screens.texts(done).contains("66元"));
		Map<String, Object> row = order("ZONGJIA", "66");
		assertEquals("支付成功", row.get("DINGDANZHUANGTAI"));
		assertEquals(before + 66, balance(), 0);
		// Takes the last PayReq the WeChat API recorded and looks up its prepayId in the wxprepay
		// table. That row's ORDERID must equal the recharge order's DINGDANHAO, which ties the
		// request sent to the order. findFirst().get() throws if no prepay row matches.
		PayReq sent = (PayReq) WXAPIFactory.SENT_REQUESTS.get(WXAPIFactory.SENT_REQUESTS.size() - 1);
		assertEquals(text(row.get("DINGDANHAO")), text(StubServer.table("wxprepay").stream()
				.filter(r -> sent.prepayId.equals(text(r.get("PREPAYID")))).findFirst().get().get("ORDERID")));
	}

	@Test
	public void ordersFilterByStateAndPayAPendingRecharge() {
		OrderActivity orders = Screens.open(OrderActivity.class, new Intent());
		// Order 7005 must appear before filtering, so its absence afterwards comes from the filter
		// and not from a list still loading.
		assertTrue(Screens.until(() -> shown(orders).contains("7005")));
		orders.findViewById(R.id.layout_zhuangtai).performClick();
		// Filters by state; afterwards 7005 must be gone while 7001 stays.
		choose(R.id.btn_dzf_order);
		assertTrue(Screens.until(() -> !shown(orders).contains("7005") && shown(orders).contains("7001")));
		orders.findViewById(R.id.layout_leixing).performClick();
		// A type filter must then drop 7003 while 7001 still shows.
		choose(R.id.btn_bmfgz_order);
		assertTrue(Screens.until(() -> !shown(orders).contains("7003") && shown(orders).contains("7001")));
		// Paying 7001 from its row opens the payment screen with that order's amount already in
		// the field, here 50.5.
		row(orders, "7001").findViewById(R.id.qx_order).performClick();
		ZhiFuActivity pay = (ZhiFuActivity) Screens.next(orders);
		assertEquals("50.5", Screens.text(pay, R.id.zhi_fu_jine));
		pay.findViewById(R.id.zhi_fu_alipay).performClick();
		// Follows two started screens, the Alipay one and then its result page, so the flow is
		// complete before the requests are counted.
		Screens.next(Screens.next(pay));
		// Exactly one Alipay signing request may name order 7001.
		assertEquals(1, StubServer.requests().stream().filter(r -> "i_p_alipayRSASign".equals(r.get("endpoint"))
				&& "7001".equals(((Map<?, ?>) r.get("data")).get("orderID"))).count());
	}

	@Test
	public void aPendingInsuranceTakenFromIncomeEndsOnTheDonePage() {
		OrderActivity orders = Screens.open(OrderActivity.class, new Intent());
		assertTrue(Screens.until(() -> shown(orders).contains("7004")));
		// Tapping the pending insurance order 7004 leads straight to the done page, with no
		// payment screen in between.
		row(orders, "7004").findViewById(R.id.qx_order).performClick();
		assertTrue(Screens.next(orders) instanceof InsuranceDoneActivity);
	}

	@Test
	public void aPendingPhoneTopUpIsPaidFromTheWallet() {
		OrderActivity orders = Screens.open(OrderActivity.class, new Intent());
		orders.findViewById(R.id.layout_leixing).performClick();
		// The type filter must show 7002 and hide 7001.
		choose(R.id.btn_lsxsg_order);
		assertTrue(Screens.until(() -> shown(orders).contains("7002") && !shown(orders).contains("7001")));
		row(orders, "7002").findViewById(R.id.qx_order).performClick();
		Activity confirm = Screens.next(orders);
		assertTrue(confirm instanceof RechargeOrderActivity);
		assertTrue(Screens.texts(confirm).contains("13800138000"));
		// balance() is a double, so for a YUE of 500 the expected text is "500.0元"; the screen
		// must show the wallet balance in that form.
		assertTrue(Screens.texts(confirm).contains(balance() + "元"));
		confirm.findViewById(R.id.recharge_order_pay).performClick();
		assertTrue(Screens.next(confirm) instanceof PrepaidCallsDoneActivity);
		// order gets the number 7002, whose string form matches the DINGDANHAO text.
		assertEquals("支付成功", order("DINGDANHAO", 7002).get("DINGDANZHUANGTAI"));
	}

	/**
	 * Opens the online-payment menu and follows its platform-fee entry; the cast fails if another
	 * screen starts.
	 */
	private static PlatformFeeActivity fee() {
		Activity menu = Screens.open(OnlinePaymentAcitivity.class, new Intent());
		menu.findViewById(R.id.make_money_btn).performClick();
		return (PlatformFeeActivity) Screens.next(menu);
	}

	@Test
	public void platformFeeIsPaidFromTheWallet() {
		PlatformFeeActivity fee = fee();
		// Zero must be refused with a toast.
		Screens.type(fee, R.id.platform_fee_jine, "0");
		fee.findViewById(R.id.platform_fee_pay).performClick();
		assertEquals("请输入正确的平台费金额", ShadowToast.getTextOfLatestToast());
		Screens.type(fee, R.id.platform_fee_jine, "120");
		fee.findViewById(R.id.platform_fee_pay).performClick();
		assertTrue(Screens.next(fee) instanceof PlatformFeeSussess_Activity);
		Map<String, Object> row = order("ZONGJIA", "120");
		assertEquals("平台费", row.get("SHANGPINMINGCHENG"));
		assertEquals("支付成功", row.get("DINGDANZHUANGTAI"));
		// DINGDANLEIXING is compared through text, so a stored 19.0 matches "19".
		assertEquals("19", text(row.get("DINGDANLEIXING")));
		assertTrue(row.get("XIADANSHIJIAN") != null);
	}

	/** Pays a platform fee of that amount from the wallet and gives the page it ends on. */
	private static Activity payFee(String amount) {
		PlatformFeeActivity fee = fee();
		Screens.type(fee, R.id.platform_fee_jine, amount);
		fee.findViewById(R.id.platform_fee_pay).performClick();
		return Screens.next(fee);
	}

	@Test
	public void aWalletPaymentLowersTheBalanceAndOneAboveItIsRefused() {
		// Paying 100 must lower the balance by exactly 100 (delta 0). The second payment asks for
		// the starting balance cut to a whole number, which is more than what is left. With 500.0
		// at the start, 400.0 remains, "500" is refused on the failure page, and the balance stays
		// at 400.0.
		double before = balance();
		assertTrue(payFee("100") instanceof PlatformFeeSussess_Activity);
		assertEquals(before - 100, balance(), 0);
		assertTrue(payFee(String.valueOf((long) before)) instanceof PlatformFeeFailureActivity);
		assertEquals(before - 100, balance(), 0);
	}

	private static Activity buyInsurance() {
		com.zenrolia.android.worker.inf.util.About_CurrentPage.payment_details_currentPage = 1; // as a list seen before leaves it
		Activity menu = Screens.open(OnlinePaymentAcitivity.class, new Intent());
		menu.findViewById(R.id.make_money_pay).performClick();
		Activity products = Screens.next(menu);
		assertTrue(products instanceof PurchaseInsuranceActivity);
		// Waits for the product to appear in the list, then taps the t5 view of its row.
		assertTrue(Screens.until(() -> shown(products).contains("家政意外险")));
		row(products, "家政意外险").findViewById(R.id.t5).performClick();
		Activity buy = Screens.next(products);
		assertTrue(buy instanceof InsuranceOrderActivity);
		return buy;
	}

	@Test
	public void insuranceByWeChatFailsWithItsOrderOrEndsThePayment() {
		Activity buy = buyInsurance();
		// With no result code set first, the two started screens must end on the failure page,
		// which shows the product name and the amount 30.0.
		buy.findViewById(R.id.insurance_order_weixin).performClick();
		Activity failed = Screens.next(Screens.next(buy));
		assertTrue(failed instanceof ZhiFuFailure_Activity);
		assertEquals("家政意外险", Screens.text(failed, R.id.sb_type));
		assertEquals("30.0", Screens.text(failed, R.id.sb_dingdanjine));
		// With code 0, the same button leads to a result page whose back_home must finish both
		// that page and the order screen.
		WXAPIFactory.setNextErrCodeForTest(0);
		buy.findViewById(R.id.insurance_order_weixin).performClick();
		Activity done = Screens.next(Screens.next(buy));
		done.findViewById(R.id.back_home).performClick();
		assertTrue(buy.isFinishing() && done.isFinishing());
	}

	@Test
	public void insuranceIsBoughtFromTheWallet() {
		Activity buy = buyInsurance();
		buy.findViewById(R.id.insurance_order_wallet).performClick();
		// Paying from the wallet ends on the same success page the platform fee uses.
		assertTrue(Screens.next(buy) instanceof PlatformFeeSussess_Activity);
		// The last order for this product is the one just paid; its number must then appear in the
		// insurance history with the paid label in its row.
		Map<String, Object> row = order("SHANGPINMINGCHENG", "家政意外险");
		assertEquals("支付成功", row.get("DINGDANZHUANGTAI"));
		Activity history = Screens.open(InsuranceHistoryActivity.class, new Intent());
		assertTrue(Screens.until(() -> shown(history).contains(text(row.get("DINGDANHAO")))));
		assertTrue(Screens.texts(row(history, text(row.get("DINGDANHAO")))).contains("已支付"));
	}

	@Test
	public void insuranceHistoryFiltersAndOpensThePolicy() {
		Activity history = Screens.open(InsuranceHistoryActivity.class, new Intent());
		assertTrue(Screens.until(() -> shown(history).contains("家政责任险")));
		// ll1 of a row opens the policy page, which must show that policy's number.
		row(history, "家政意外险").findViewById(R.id.ll1).performClick();
		Activity policy = Screens.next(history);
		assertTrue(policy instanceof InsuranceActivity && Screens.texts(policy).contains("YW2024010500018"));
		history.findViewById(R.id.exchange_layout).performClick();
		// The state filter hides the first product and keeps the other, whose t5 opens the order
		// screen with its amount 60元.
		choose(R.id.btnState2);
		assertTrue(Screens.until(() -> !shown(history).contains("家政意外险") && shown(history).contains("家政责任险")));
		row(history, "家政责任险").findViewById(R.id.t5).performClick();
		Activity pay = Screens.next(history);
		assertTrue(pay instanceof InsuranceOrderActivity);
		assertTrue(Screens.texts(pay).contains("60元"));
	}

	@Test
	public void thePolicyLoadsTheWorkersInsuranceList() {
		Activity history = Screens.open(InsuranceHistoryActivity.class, new Intent());
		assertTrue(Screens.until(() -> shown(history).contains("家政意外险")));
		row(history, "家政意外险").findViewById(R.id.ll1).performClick();
		Activity policy = Screens.next(history);
		// The progress bar going GONE marks the end of loading; the list is read only after that.
		assertTrue(Screens.until(() -> policy.findViewById(R.id.customer_evaluation_progressBar).getVisibility() == View.GONE));
		assertTrue(shown(policy).contains("家政意外险") && shown(policy).contains("家政责任险"));
	}

	@Test
	public void topUpRecordsListTheWorkersPhoneOrders() {
		com.zenrolia.android.worker.inf.util.About_CurrentPage.notification_list_currentPage = 1; // as a list seen before leaves it
		Activity records = Screens.open(RechargeRecordActivity.class, new Intent());
		// The records list holds the phone order 7002 with its amount, but not the recharge order
		// 7001.
		assertTrue(Screens.until(() -> shown(records).contains("7002") && shown(records).contains("30元")));
		assertTrue(!shown(records).contains("7001"));
	}

	@Test
	public void aPhoneTopUpFromItsScreenIsOrdered() {
		Activity topUp = Screens.open(PrepaidCallActivity.class, new Intent());
		// A seven-digit number is refused with an error shown in jf_toast_error, not as a toast.
		Screens.type(topUp, R.id.points_for_calls_tel, "1380013");
		topUp.findViewById(R.id.points_for_calls_done).performClick();
		assertEquals("手机号格式有误，请重新输入！", Screens.text(topUp, R.id.jf_toast_error));
		Screens.type(topUp, R.id.points_for_calls_tel, "13900139038");
		topUp.findViewById(R.id.points_for_calls_spinner).performClick();
		// Picks tv1_hf from the dialog the spinner opens; the confirm screen must then show 50元.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv1_hf).performClick();
		topUp.findViewById(R.id.points_for_calls_done).performClick();
		Activity confirm = Screens.next(topUp);
		assertTrue(Screens.texts(confirm).contains("50元"));
		// Pay is tapped only once loading has ended on the confirm screen.
		assertTrue(Screens.until(() -> confirm.findViewById(R.id.loading).getVisibility() == View.GONE));
		confirm.findViewById(R.id.recharge_order_pay).performClick();
		assertTrue(Screens.next(confirm) instanceof PrepaidCallsDoneActivity);
		Map<String, Object> row = order("SHOUJIHAO", "13900139038");
		assertEquals("50", text(row.get("JINE")));
		assertEquals("充值成功", row.get("ZHUANGTAI"));
		// Exactly one top-up request may carry the new number.
		assertEquals(1, StubServer.requests().stream().filter(r -> "i_p_shoujichongzhi".equals(r.get("endpoint"))
				&& "13900139038".equals(((Map<?, ?>) r.get("data")).get("shoujihao"))).count());
	}

	/** The texts of the rows the screen's list holds. */
	private static String shown(Activity screen) {
		// Builds every row through the adapter with no recycled view, so rows off screen count
		// too, and joins their texts with no separator. Throws NullPointerException if the screen
		// has no ListView.
		StringBuilder out = new StringBuilder();
		android.widget.ListView list = findList(screen.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(Screens.texts(row(list, i)));
		}
		return out.toString();
	}

	private static View row(android.widget.ListView list, int i) {
		// Each call builds a new view, so a click on it acts on that new view and not on one shown
		// on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** The list row of a screen that shows the text. */
	private static View row(Activity screen, String text) {
		// Returns the first row whose text contains the given text as a substring; the matching
		// row is built a second time for the return.
		android.widget.ListView list = findList(screen.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Screens.texts(row(list, i)).contains(text)) {
				return row(list, i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Searches the view tree depth-first in child order; the first ListView found is returned, and
	 * null means there is none.
	 */
	private static android.widget.ListView findList(View v) {
		if (v instanceof android.widget.ListView) {
			return (android.widget.ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
