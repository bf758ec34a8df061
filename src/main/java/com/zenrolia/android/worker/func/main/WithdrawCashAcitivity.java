/*
 * Screen where a worker withdraws cash: it loads the largest withdrawable amount and pages of held
 * records, lets the user tick records and type an amount, asks for an SMS code for the bound
 * phone, and submits. Each network call runs on a new Thread and hands its result back to the main
 * thread through mHandler, whose message codes 0 to 4 mean submit rejected, submit accepted, page
 * arrived, empty page and load finished. Ticked records live in two parallel lists, selectedList
 * of ID strings and selectedListMap of record maps, which the text watcher, the item click and the
 * withdrawal request builder each sum into one total. With ticked records, submitting first shows
 * a confirm dialog, then posts the ticked IDs and, only on status 1, posts the withdrawal. Paging
 * uses the shared static About_CurrentPage.notification_list_currentPage counter, reset to 0
 * before each fresh load.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.ClearEditText;
import com.zenrolia.android.worker.inf.widget.MyCount;
import com.zenrolia.android.worker.pull.PullToRefreshBase;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @描述：提现确认
 */
public class WithdrawCashAcitivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, HttpResponseListener {
	private static final String TAG = "WithdrawCashAcitivity";
	/** 查看提现说明 */
	private TextView cash_note, tv_tx_phone;
	/** 申请提现 */
	private TextView withdraw_applytocash;
	/** 提现金额列表为空 */
	private LinearLayout salaryHistoryNo_ll;
	/** 最大可提现额度 */
	private TextView withdraw_maximum_amount;
	/** 全部提现 */
	private TextView withdraw_all;
	/** 错误提示信息 */
	private TextView error_tv;
	/**
	 * Holds the page size and is given each page's PageInfo in updateListView; created lazily by
	 * initConditions or mkQueryStringMap, whichever runs first.
	 */
	QueryCondition queryCondition;
	/**
	 * results holds the max-amount reply from loadAYiBao and result holds the latest page of
	 * records from loadRemoteEmployers; both are written on worker threads and read in runnables
	 * or messages handled on the main thread.
	 */
	QueryResult<Map<String, Object>> results, result;
	/** 滚轮 */
	private LinearLayout loading;
	/** 赎回确认对话框 */
	private FrameLayout dialog;
	/** 错误提示视图 */
	private View toast_error;
	/** 列表数据地址 */
	private String dataUrl;
	/** 确认/取消赎回按钮 */
	private Button update, notUpdate;
	/**
	 * Reply to the verification-code request, written on the worker thread and read in the
	 * runnable posted to handler.
	 */
	private RespProtocol res;
	private String money;
	/**
	 * session_phone is the raw bound number, empty when the profile has none; it is sent with the
	 * code request and the withdrawal, while tv_tx_phone shows a spaced form.
	 */
	private String count, session_phone;
	/** 调用接取验证码接口 */
	private Button register_checknum;
	/** 获取到的验证码 */
	private ClearEditText ed_yzmClearEditText;
	/**
	 * Code typed by the user, captured when the submit button is pressed and sent with the
	 * withdrawal.
	 */
	private String yanzhengma;
	/**
	 * Main-thread handler for results of the worker threads; message codes are sent by
	 * postWithdrawCash and loadRemoteEmployers.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Submit rejected: clears the typed amount so the total must be entered again, and
			// shows the server message carried in msg.obj.
			case 0:
				loading.setVisibility(View.GONE);
				et.setText("");

				Toast.makeText(WithdrawCashAcitivity.this, "" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			// Submit accepted: moves to the completion screen and closes this one.
			case 1:
				intentWithdrawCashCompleted();
				break;
			// A page with rows arrived; result is the page just loaded, appended to the list
			// before the refresh indicators are closed.
			case 2:
				salaryHistoryNo_ll.setVisibility(View.GONE);
				// 刷新可申请的理财记录
				if (result != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			// Empty page: shows the empty view and turns off both the pull-down and the pull-up
			// gesture.
			case 3:
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullLoadEnabled(false);
				mPullToRefreshListView.setPullRefreshEnabled(false);
				break;
			// Sent from the finally blocks of loadRemoteEmployers and postWithdrawCash, so it runs
			// after success or IOException; clearing isLoading is what lets safeLoading start
			// another list load.
			case 4:
				isLoading = false;
				loading.setVisibility(View.GONE);
				withdraw_applytocash.setEnabled(true);
			}
		}
	};
	private EditText et;
	private String amount;
	/**
	 * Shared reply slot for both the redemption and the withdrawal; the posted runnables read it
	 * after the worker thread has written it.
	 */
	private RespProtocol mRespProtocol;
	/**
	 * Maximum amount cut to whole units, as shown in withdraw_maximum_amount.
	 */
	private int counts;
	/**
	 * Scratch slot reused by every loop that sums the ticked records.
	 */
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_withdraw_cash);
		PushAgent.getInstance(this).onAppStart();
		// Resets the shared page counter so the first list request asks for page 0.
		About_CurrentPage.notification_list_currentPage = 0;
		initView();

	}

	/** 跳转到提现完成界面 */
	private Intent intent;
	/**
	 * Registers this activity with the application before leaving, then opens the bank-card or
	 * in-store completion screen depending on the withdrawal type stored in the application, and
	 * finishes this screen.
	 */
	protected void intentWithdrawCashCompleted() {
		Baomu51Application.getInstance().addActivity(this);
		if ("银行卡提现".equals(Baomu51Application.getInstance().getWithdrawalType())) {
			intent = new Intent(this, WithdrawCashCardCompletedAcitivity.class);
		}else if ("门店提现".equals(Baomu51Application.getInstance().getWithdrawalType())) {
			intent = new Intent(this, WithdrawCashCompletedAcitivity.class);
		}
		startActivity(intent);
		finish();
	}
	/**
	 * Hides the soft keyboard tied to the given field's window before leaving the screen or
	 * submitting.
	 */
	private void hideKeyboard(EditText et2) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et2.getWindowToken(), 0);
	}

	/**
	 * Binds views and listeners, formats the phone, then starts the first list load and the
	 * max-amount load; handler is created first because getVerificationCode posts its results to
	 * it.
	 */
	private void initView() {

		handler = new Handler();
		dialog = (FrameLayout) findViewById(R.id.dialog);
		update = (Button) findViewById(R.id.update);
		update.setOnClickListener(this);
		notUpdate = (Button) findViewById(R.id.notUpdate);
		notUpdate.setOnClickListener(this);
		withdraw_all = (TextView) findViewById(R.id.withdraw_all);
		withdraw_all.setOnClickListener(this);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		loading = (LinearLayout) findViewById(R.id.loading);

		toast_error = findViewById(R.id.toast_error);
		cash_note = (TextView) findViewById(R.id.cash_note);
		cash_note.setOnClickListener(this);
		withdraw_applytocash = (TextView) findViewById(R.id.withdraw_applytocash);
		findViewById(R.id.integral_rule_back).setOnClickListener(this);
		findViewById(R.id.cash_history).setOnClickListener(this);
		withdraw_applytocash.setOnClickListener(this);
		withdraw_maximum_amount = (TextView) findViewById(R.id.withdraw_maximum_amount);
		// error_tv and toast_error look up the same view id; toastError works through error_tv.
		error_tv = (TextView) findViewById(R.id.toast_error);

		et = (EditText) findViewById(R.id.withdraw_cash_et);
		// Recomputes the submit label on every edit: gray and disabled when both the amount box
		// and the selection are empty, otherwise green with the total of every ticked JINE and
		// SHIJIFANXIAN plus the typed amount, cut to a whole number.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0&&selectedListMap.size() ==0 ) {
					withdraw_applytocash.setText("申请提现");
					withdraw_applytocash.setEnabled(false);
					withdraw_applytocash
							.setBackgroundResource(R.color.color_gray_dcdcdc);
				}else{
					if (selectedListMap.size() != 0) {
						double dd1 = 0;// 累加计算每一个勾选item的钱是多少
						double dd2 = 0;// 累加计算每一个勾选item的-福利是多少
						for (int i = 0; i < selectedListMap.size(); i++) {
							LogUtil.i("TAG", "selectedListMap===" + i
									+ "======" + selectedListMap.get(i).get("ID"));
							map = selectedListMap.get(i);
							double d1 =(Double)map.get("JINE");
							double d2 =(Double)map.get("SHIJIFANXIAN");
							dd1 = dd1 + d1;
							dd2 = dd2 + d2;
						}
						if(!"".equals(et.getText().toString())){
							// For example, ticked rows of 100.0/2.3 and 50.5/1.0 with 20 typed
							// give 100 + 50.5 + 2.3 + 1.0 + 20 = 173.8, shown as 173.
							dd1 = dd1 + dd2 + Double.valueOf(et.getText().toString());
						}else{
							dd1 = dd1 + dd2;
						}
						withdraw_applytocash.setText("申请提现（共" + (int)dd1 + "元）");
						withdraw_applytocash.setEnabled(true);
						withdraw_applytocash.setBackgroundResource(R.color.color_green_12b37d);
					}else{
						if (s.length() != 0) {
							double dd1 = 0;// 累加计算每一个勾选item的钱是多少
							double dd2 = 0;// 累加计算福利
							if(selectedListMap.size()!=0){
								for (int i = 0; i < selectedListMap.size(); i++) {
									LogUtil.i("TAG", "selectedListMap===" + i
											+ "======" + selectedListMap.get(i).get("ID"));
									map = selectedListMap.get(i);
									double d1 =(Double)map.get("JINE");
									double d2 =(Double)map.get("SHIJIFANXIAN");
									dd1 = dd1 + d1;
									dd2 = dd2 + d2;
								}
								dd1 = dd1 + dd2 + Double.valueOf(et.getText().toString());
							}else{
								// Nothing ticked, so the label shows the typed amount alone, e.g.
								// 35 typed gives a total of 35.
								dd1 = Double.valueOf(et.getText().toString());
							}
							
							withdraw_applytocash.setText("申请提现（共" + (int)dd1 + "元）");
							withdraw_applytocash.setEnabled(true);
							withdraw_applytocash.setBackgroundResource(R.color.color_green_12b37d);
						}
					}
				}
			}

			

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Pull-down reloads from page 0 and pull-up loads the next page; loading on scroll stays
		// off.
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setOnItemClickListener(this);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A load is already running, so only the pull indicator is closed instead
						// of starting a second load.
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						withdraw_applytocash.setText("申请提现");
						withdraw_applytocash.setEnabled(false);
						withdraw_applytocash
								.setBackgroundResource(R.color.color_gray_dcdcdc);
						// Dropping the adapter makes the next updateListView build a new one and
						// makes setPicList clear its ID list, so the list restarts from scratch;
						// the selection and label are cleared to match.
						adapter = null;
						selectedList.clear();
						selectedListMap.clear();
						About_CurrentPage.notification_list_currentPage = 0;
						safeLoading("", "正在加载数据...");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last page is reached when pageIndex equals pageCount - 1, e.g. index
						// 2 of 3 pages; then only a toast is shown.
						if (result != null && result.getPageInfo().getPageIndex() == result
								.getPageInfo().getPageCount() - 1) {
							mPullToRefreshListView.onPullUpRefreshComplete();

							Toast.makeText(WithdrawCashAcitivity.this,
									"没有更多数据了", Toast.LENGTH_SHORT).show();
						} else {
							safeLoading("", "");
						}
					}
				});
		tv_tx_phone = (TextView) findViewById(R.id.tv_tx_phone);
		Session session = Baomu51Application.getInstance().getSession();
		// A missing phone becomes the empty string, which findCheckNum later treats as no bound
		// phone.
		session_phone = session.getUser().getProfile().getTel() == null ? ""
				: session.getUser().getProfile().getTel().toString();
		System.out.println("session_phone.length() == 11=====>"
				+ session_phone.length());
		// An 11-digit number is shown in groups of 3, 4 and 4, e.g. 12345678901 becomes 123 4567
		// 8901; any other length is shown unchanged.
		if (session_phone.length() == 11) {
			String result_phone = session_phone.substring(0, 3) + " "
					+ session_phone.substring(3, 7) + " "
					+ session_phone.substring(7, session_phone.length());
			tv_tx_phone.setText(result_phone);
		} else {
			tv_tx_phone.setText(session_phone);
		}
		register_checknum = (Button) findViewById(R.id.register_checknum);
		register_checknum.setOnClickListener(this);
		ed_yzmClearEditText = (ClearEditText) findViewById(R.id.ed_yzmClearEditText);
		// initConditions starts the first page load, and loadAYiBao fetches the maximum amount on
		// its own thread in parallel.
		initConditions();
		loadAYiBao();
	}

	/**
	 * Each branch logs a click event through MobclickAgent before acting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integral_rule_back:
			MobclickAgent.onEvent(this, "WithdrawCashAcitivity1");// 统计点击返回按钮
			hideKeyboard(et);
			finish();
			break;
		case R.id.register_checknum:// 获取验证码
			MobclickAgent.onEvent(this, "WithdrawCashAcitivity8");// 统计点击获取验证码
			findCheckNum();
			break;
		case R.id.cash_history:
			MobclickAgent.onEvent(this, "WithdrawCashAcitivity2");// 统计点击提现记录
			hideKeyboard(et);
			intentWithdrawHistory();
			break;
		case R.id.withdraw_all:// 全部提现
			MobclickAgent.onEvent(this, "WithdrawCashAcitivity5");// 统计点击全额提现
			// Copies the shown maximum into the amount box, which fires the text watcher and so
			// updates the label.
			et.setText(withdraw_maximum_amount.getText());
			break;
		case R.id.cash_note:// 查看提现说明
			MobclickAgent.onEvent(this, "WithdrawCashAcitivity4");// 统计点击查看提现说明
			intentCN();
			break;
		case R.id.withdraw_applytocash:// 申请提现
			MobclickAgent.onEvent(this, "WithdrawCashAcitivity3");// 统计点击申请提现
			hideKeyboard(et);
			// Checks run in this order: code present, then amount at least 1, then amount not
			// above the maximum; the first failure shows an error and stops.
			yanzhengma = ed_yzmClearEditText.getText() == null ? "" : ed_yzmClearEditText.getText().toString();
			if("".equals(yanzhengma)){
				toastError("请输入验证码");// 没有输入验证码
				return;
			}
			amount = et.getText() == null ? "" :et.getText().toString();
			if(!"".equals(amount)){
				// The typed amount and the maximum are parsed as whole numbers, e.g. 50 against a
				// maximum of 120 passes while 130 is refused.
				int amounts = Integer.valueOf(amount);
				LogUtil.e("amount", "==="+amounts);
				if(amounts >= 1){
					if(amounts <= Integer.valueOf(withdraw_maximum_amount.getText().toString())){
						// With no ticked rows the withdrawal is sent at once and the button stays
						// disabled until message 4 enables it again; with ticked rows the confirm
						// dialog must be accepted first.
						if(selectedListMap.size() == 0){
							withdraw_applytocash.setEnabled(false);
							postWithdrawCash();
						}else{
							dialog.setVisibility(View.VISIBLE);
						}
					}else{
						toastError("输入金额不能超过最大可提现额度");
					}
			}else{
				toastError("输入金额不能小于1元");
				}
			}else{
				// An empty amount is allowed only when rows are ticked, because then the ticked
				// rows alone make up the total.
				if(selectedListMap.size() == 0){
					toastError("请输入提现金额");
				}else{
					dialog.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.notUpdate:
			MobclickAgent.onEvent(this, "WithdrawCashAcitivity6");// 统计点击取消赎回
			dialog.setVisibility(View.GONE);
			break;
		// Confirm hides the dialog and posts the ticked IDs; postRedemption chains the withdrawal
		// on success.
		case R.id.update:
			MobclickAgent.onEvent(this, "WithdrawCashAcitivity7");// 统计点击确认赎回
			dialog.setVisibility(View.GONE);
			postRedemption();
			break;
		}
	}

	/**
	 * Asks for a code only when a phone is shown, the stored number passes
	 * ApiUtil.checkMobilePhoneNO and the network is up; each failed check gets its own message.
	 */
	private void findCheckNum() {
		String phone = tv_tx_phone.getText() == null ? "" : tv_tx_phone
				.getText().toString().trim();
		if ("".equals(phone)) {
			toastError("未绑定手机号，请绑定");

		} else {
			if (!ApiUtil.checkMobilePhoneNO(session_phone)) {
				toastError("手机号码格式有误，请重新绑定");
				return;
			}
			if (IsConnectNetWork.network(WithdrawCashAcitivity.this)) {
				// 加载网络数据
				System.out
						.println("dataUrl===========>https://api.service.example/wcfayi/appdata.svc/i_p_yanzhengma");
				getVerificationCode("https://api.service.example/wcfayi/appdata.svc/i_p_yanzhengma");
			} else {
				Toast.makeText(WithdrawCashAcitivity.this, "网络异常！请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Created in initView on the main thread; getVerificationCode posts its results here so views
	 * are touched only on that thread.
	 */
	private Handler handler;

	/** 加载数据 提交验证码获取接口 */
	private void getVerificationCode(final String url) {
		// Disabled up front so repeated taps cannot send more requests; enabled again on a bad
		// status or IOException, while on success the MyCount started with 60000 ms and 1000 ms
		// steps takes over the button.
		register_checknum.setEnabled(false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					res = JsonLoader.postJsonLoader(url,
							mkQueryStringMapGVC(), WithdrawCashAcitivity.this)
							.transform(RespTransformer.getInstance());
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (res != null) {
								if (res.getStatus() != 1) {
									toastError(res.getMessage());
									register_checknum.setEnabled(true);
								} else {
									toastError("验证码发送成功");
									new MyCount(60 * 1000, 1000,
											register_checknum,
											WithdrawCashAcitivity.this).start();// 调用构造方法，开始计时
									// The reply data is parsed as JSON into a local map, and a
									// parse failure is only printed.
									String dataStr = res.getData();
									try {
										Map<String, Object> map = SingletonHolder.OBJECT_MAPPER
												.readValue(dataStr, Map.class);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							toastError("网络异常！");
							register_checknum.setEnabled(true);
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * 提交验证码获取接口
	 * 
	 * @return
	 */
	private Map<String, String> mkQueryStringMapGVC() {
		// Builds the code request: the phone and a fixed type go into dataMap, which is serialized
		// to JSON as the data field; the other envelope fields are fixed values, the device ID, a
		// random UUID as request ID and the current time in milliseconds.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		dataMap.put("shoujihao", session_phone);
		dataMap.put("leixing", "提现验证码");

		// 初始化请求协议对象
		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");

		// 用UUID 生成请求id
		reqProtocol.setReqId(UUID.randomUUID().toString());
		// 设置请求时间
		reqProtocol.setReqTime(new Date().getTime());

		// 获取请求数据
		if (dataMap != null) {
			// If serialization throws, data stays null and is still set on the envelope; the error
			// is only logged.
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// 不可能发生的错误
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * @描述：赎回所选理财记录，成功后再申请提现
	 * */
	private void postRedemption() {

		// Posts the ticked IDs from mkCategoryQueryStringMap1 on a new thread. On status 1 it goes
		// on to postWithdrawCash on the main thread; any other status clears the amount and shows
		// the server message, and a null reply is turned into an IOException so it shares the
		// network-error toast.
		synchronized (this) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						mRespProtocol = JsonLoader
								.postJsonLoader(
										"https://api.service.example/wcfayi/appdata.svc/i_p_baomulicaishuhui",
										mkCategoryQueryStringMap1(),
										WithdrawCashAcitivity.this)
								.transform(RespTransformer.getInstance());
						if (mRespProtocol != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mRespProtocol.getStatus() == 1) {// 提交成功
										postWithdrawCash();
									} else {
										et.setText("");
										Toast.makeText(getApplicationContext(),
												mRespProtocol.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						} else {
							throw new IOException("查找阿姨异常！");
						}

					} catch (IOException e) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"网络异常！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			thread.start();
		}
	}

	/** 跳转到查看提现说明 */
	private void intentCN() {
		startActivity(new Intent(this, BackwardDescriptionActivity.class));
	}

	/** 跳转到提现记录 */
	private void intentWithdrawHistory() {
		// Opens the history screen only when the network is up, otherwise shows a network toast.
		if (IsConnectNetWork.network(WithdrawCashAcitivity.this)) {
			// 加载网络数据
			startActivity(new Intent(this, WithdrawHistoryAcitivity.class));
		} else {
			Toast.makeText(this, "网络异常！请检查网络...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One shared Runnable, so toastError can cancel a pending hide by identity.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/** 显示两秒的错误提示 */
	public void toastError(String str) {
		error_tv.setText(str);
		error_tv.setVisibility(View.VISIBLE);
		// Cancelling first means a second error shown within two seconds gets its own full two
		// seconds instead of vanishing when the first timer fires.
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	/** 查询条件 */
	private void initConditions() {
		// Starts a list load when the network is up, else hides the spinner and shows a centered
		// toast.
		if (IsConnectNetWork.network(WithdrawCashAcitivity.this)) {
			// 加载网络数据
			safeLoading("", "");
		} else {
			loading.setVisibility(View.GONE);
			Toast toast = Toast.makeText(this, "网络异常！请检查网络设置",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
	}

	/**
	 * title and tip are not used; the isLoading guard keeps one list load at a time, since
	 * isLoading is set true in loadRemoteEmployers and cleared only by message 4.
	 */
	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			loading.setVisibility(View.VISIBLE);
			loadRemoteEmployers();
		}
	}
	/** 阿姨宝最大可提现额度 */
	public void loadAYiBao() {
		// Fetches the maximum on a new thread; KETIXIANYUE of the first row is parsed as a double
		// and cut to int, e.g. 123.75 shows as 123. An empty reply shows the server message, and
		// an IOException is only logged, leaving the shown value as it was.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					results = JsonLoader.getLoader("https://api.service.example/wcfayi/appdata.svc/i_g_ayibao",
							mkQueryStringMap1(), WithdrawCashAcitivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					if (results.getDataInfo() != null
							&& !results.getDataInfo().isEmpty()) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// 得到最大可提现金额
								String money = results.getDataInfo().get(0).get("KETIXIANYUE").toString();
								double acount = Double.valueOf(money);
								counts = (int)acount;
								withdraw_maximum_amount.setText(counts + "");
							}
						});
						
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(WithdrawCashAcitivity.this, results.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading https://api.service.example/wcfayi/appdata.svc/i_g_ayibao", e);
				}
			}
		});
		thread.start();
	}

	/** 申请提现 */
	private void postWithdrawCash() {
		// The spinner shows before the thread starts. The posted runnable resends the result as
		// message 1 or 0, and the finally queues message 4, which hides the spinner and enables
		// the button again whatever happened; since message 4 is queued while that runnable is
		// still waiting, it is handled before the 0 or 1 the runnable sends, and a null reply gets
		// only message 4.
		loading.setVisibility(View.VISIBLE);
		synchronized (this) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						mRespProtocol = JsonLoader
								.postJsonLoader(
										"https://api.service.example/wcfayi/appdata.svc/i_p_tixian",
										mkCategoryQueryStringMap(),
										WithdrawCashAcitivity.this)
								.transform(RespTransformer.getInstance());
						if (mRespProtocol != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mRespProtocol.getStatus() == 1) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = mRespProtocol.getMessage();
										mHandler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = mRespProtocol.getMessage();
										mHandler.sendMessage(msg);
									}
								}
							});
						}
					} catch (IOException e) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"网络异常！", Toast.LENGTH_SHORT).show();
							}
						});
					} finally {
						mHandler.sendEmptyMessage(4);
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * 申请提现
	 * 
	 * @return
	 */
	private Map<String, String> mkCategoryQueryStringMap() {
		// Builds the withdrawal request from the user ID, the same total the label shows, the
		// withdrawal type stored in the application, the phone and the code captured in onClick.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("baomu_id", Baomu51Application.getInstance().getSession()
				.getUser().getId());
		double dd1 = 0;//累加计算每一个勾选item的钱是多少
		double dd2 = 0;//福利
		if (selectedListMap.size() != 0) {
			for (int i = 0; i < selectedListMap.size(); i++) {
				LogUtil.i("TAG", "selectedListMap===" + i + "======"
						+ selectedListMap.get(i).get("ID"));
				map = selectedListMap.get(i);
				double d1 =(Double)map.get("JINE");
				double d2 =(Double)map.get("SHIJIFANXIAN");
				dd1 = dd1 + d1;
				dd2 = dd2 + d2;
			}
		}
		if(!"".equals(et.getText().toString())){
			dd1 = dd1 + dd2 + Double.valueOf(et.getText().toString());
		}else{
			dd1 = dd1 + dd2;
		}
		// The total is sent unrounded as a string, e.g. a ticked row of 100.0/2.3 plus 20 typed
		// gives jine "122.3", while the label shows 122.
		dataMap.put("jine", dd1 + "");
		dataMap.put("tixianleixing", Baomu51Application.getInstance()
				.getWithdrawalType());
		LogUtil.e("TAG",
				"====getWithdrawalType========="
						+ Baomu51Application.getInstance().getWithdrawalType());
		dataMap.put("laiyuan", "无忧阿姨安卓");
		dataMap.put("shoujihao", session_phone);
		dataMap.put("leixing", "提现验证码");
		dataMap.put("yanzhengma", yanzhengma);
		return mkQueryStringMap(dataMap);
	}

	/**
	 * POST使用，拼接 ID 1,2,3,4,5,6
	 * 
	 * @return
	 */
	private Map<String, String> mkCategoryQueryStringMap1() {
		// Joins the ticked IDs in tick order with commas, e.g. 7, 9 and 12 give "7,9,12"; one ID
		// gives just that ID and none gives the empty string.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("baomu_id", Baomu51Application.getInstance().getSession()
				.getUser().getId());

		String ids = "";
		if (selectedList.size() == 1) {
			ids = selectedList.get(0);
		} else if (selectedList.size() > 1) {
			ids = selectedList.get(0);
			for (int i = 1; i < selectedList.size(); i++) {
				ids = ids + "," + selectedList.get(i);
			}
		}
		dataMap.put("licaiid_set", ids);

		return mkQueryStringMap(dataMap);
	}

	/** 同步数据 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		// 初始化请求协议对象
		ReqProtocol reqProtocol = new ReqProtocol();

		// Shared envelope for redemption and withdrawal; it has the same layout as the other
		// builders except that the token is "1".
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("1");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");

		// 用UUID 生成请求id
		reqProtocol.setReqId(UUID.randomUUID().toString());
		// 设置请求时间
		reqProtocol.setReqTime(new Date().getTime());

		// 获取请求数据
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// 不可能发生的错误
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/** 加载持有中的理财列表 */
	private void loadRemoteEmployers() {
		// Sets isLoading before the thread starts so a second safeLoading call is refused at once.
		// A non-empty page advances the shared page counter and sends 2, an empty one clears
		// hasMore and sends 3, and the finally sends 4; an IOException sends only 4.
		dataUrl = "https://api.service.example/wcfayi/appdata.svc/i_g_ayibaolicai";
		isLoading = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),
							WithdrawCashAcitivity.this).transform(
							OrdersQueryResultTransformer.getInstance());
					if (result.getDataInfo() != null
							&& !result.getDataInfo().isEmpty()) {
						About_CurrentPage.notification_list_currentPage++;
						hasMore = true;
						mHandler.sendEmptyMessage(2);
					} else {
						hasMore = false;
						mHandler.sendEmptyMessage(3);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
				} finally {
					mHandler.sendEmptyMessage(4);
				}
			}
		});
		thread.start();
	}

	/** 获取最大可提现额度 */
	private Map<String, String> mkQueryStringMap1() {
		// Restores the session once if it is absent; the profile's Bh value has to be a decimal
		// integer string, since Integer.valueOf throws NumberFormatException otherwise.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));

		// 初始化请求协议对象
		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");

		// 用UUID 生成请求id
		reqProtocol.setReqId(UUID.randomUUID().toString());
		// 设置请求时间
		reqProtocol.setReqTime(new Date().getTime());

		// 获取请求数据
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// 不可能发生的错误
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();

	}

	/**
	 * True from the start of a list load until message 4 is handled.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	String picType;
	/**
	 * IDs of every loaded row in adapter order, so list.get(position) gives the clicked row's ID.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/** 勾选列表 */
	private ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * Kept index-aligned with selectedList: entry i of each is the same record, so both are always
	 * added to and removed from together.
	 */
	private List<Map<String, Object>> selectedListMap = new ArrayList<Map<String, Object>>();
	/** ID到记录的map */
	private HashMap<String, Object> picMap = new HashMap<String, Object>();
	/**
	 * Null means the next page replaces everything; pull-down and onResume set it to null to force
	 * a fresh start.
	 */
	private EfficientAdapter adapter;
	/** 上次点击的位置 */
	private int selectedPosition = -1;

	/** 获取网络数据 */
	private Map<String, String> mkQueryStringMap() {
		// Asks for one page of records with zhuangtai fixed to a single state value; the page
		// number comes from the shared counter and the page size from queryCondition's PageInfo.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		PageInfo pageInfo = queryCondition.getPageInfo();

		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));

		dataMap.put("currentPage",
				About_CurrentPage.notification_list_currentPage);

		dataMap.put("pageSize", pageInfo.getPageSize());
		dataMap.put("zhuangtai", "持有中");

		// 初始化请求协议对象
		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");

		// 用UUID 生成请求id
		reqProtocol.setReqId(UUID.randomUUID().toString());
		// 设置请求时间
		reqProtocol.setReqTime(new Date().getTime());

		// 获取请求数据
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// 不可能发生的错误
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/** 更改带勾的图片状态 */
	private void upDateItemUi(ImageView imgView, boolean b) {
		// txxz1 marks a ticked row and txxz2 an unticked one, matching what getView draws.
		if (b) {
			imgView.setImageBitmap(BitmapFactory.decodeResource(
					imgView.getResources(), R.drawable.txxz1));
			LogUtil.i("TAG", "======b=====1====" + b);
		} else {
			imgView.setImageBitmap(BitmapFactory.decodeResource(
					imgView.getResources(), R.drawable.txxz2));
			LogUtil.i("TAG", "======b=====2====" + b);
		}
	}

	/** 线程更新单元状态 */
	class UpDateListStaus implements Runnable {
		/**
		 * Repaints only the clicked row's tick icon; flag true means the row was just ticked, and
		 * the two-argument constructor leaves it false.
		 */
		private EfficientAdapter mAdapt;
		private View mView;
		private boolean flag;

		public UpDateListStaus(View view, EfficientAdapter adapt) {
			mAdapt = adapt;
			mView = view;
		}

		public UpDateListStaus(View view, EfficientAdapter adapt, boolean flag) {
			mAdapt = adapt;
			mView = view;
			this.flag = flag;
		}

		@Override
		public void run() {

			ViewHolder tmp = new ViewHolder();
			tmp.imgView = (ImageView) this.mView.findViewById(R.id.single);

			upDateItemUi(tmp.imgView, flag);
		}
	}

	/** 更新加载下提示文字 */
	private void setListUpdate() {
		// Closes both pull indicators and stamps the refresh time as month-day hour:minute.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// Any non-empty page keeps more data on; the end of paging is found in onPullUpToRefresh
		// or by the empty page of message 3.
		if (result.getDataInfo().size() == 0 || result.getDataInfo().isEmpty()) {
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/** 刷新网络数据 更改UI */
	private void updateListView(QueryResult<Map<String, Object>> result1) {
		// Pages are appended, first to picMap and list, then to the adapter's data. Setting the
		// adapter again is what redraws the rows, since EfficientAdapter.notifyDataSetChanged does
		// nothing, and setSelection then returns to the last clicked row.
		setPicList(result1.getDataInfo());

		if (adapter == null) {
			adapter = new EfficientAdapter(this);
			adapter.add(result1.getDataInfo());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result1.getDataInfo());
			mrListView.setAdapter(adapter);
			mrListView.setSelection(selectedPosition);
		}
		queryCondition.setPageInfo(result1.getPageInfo());
	}

	/** 得到已选列表为single提供数据 */
	private void setPicList(List<Map<String, Object>> list2) {
		// With no adapter the ID map and ID list start empty; otherwise this page's IDs are
		// appended after the earlier pages, keeping list in the same order as the adapter's rows.
		if (adapter == null) {
			picMap.clear();
			list.clear();
			picType = "";
		}
		for (int i = 0; i < list2.size(); i++) {
			picMap.put(list2.get(i).get("ID") + "", list2.get(i));
			list.add(list2.get(i).get("ID") + "");
		}
	}

	/**
	 * Refreshes the maximum each time the screen resumes. When a list is already shown, as on
	 * return from another screen, the selection, label and page counter are reset and the list
	 * reloads from page 0.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WithdrawCashAcitivity");
		MobclickAgent.onResume(this);
		loadAYiBao();
		if (adapter != null) {
			selectedList.clear();
			selectedListMap.clear();
			map =null;
			money = "";
			withdraw_applytocash.setText("申请提现");
			// Detaching the adapter before dropping it clears the rows on screen until the new
			// page arrives.
			mrListView.setAdapter(null);
			adapter.notifyDataSetChanged();
			adapter = null;
			About_CurrentPage.notification_list_currentPage = 0;
			initConditions();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WithdrawCashAcitivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * HttpResponseListener callback; it only logs the body.
	 */
	@Override
	public void onStatus(int statusCode, String body) {
		LogUtil.e("TAG", "=========" + body);
	}

	/**
	 * Toggles the clicked row: if its ID is already in selectedList it is removed from both lists
	 * at the same index, otherwise its record from picMap is appended to both. flag ends true for
	 * a tick and false for an untick and is handed to UpDateListStaus to repaint the icon.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		picType = list.get(position);
		boolean flag = true;
		if (selectedList.size() != 0) {
			for (int i = 0; i < selectedList.size(); i++) {
				LogUtil.i("TAG", "picType========================" + picType);
				LogUtil.i("TAG", "===selectedList===" + i + "===="
						+ selectedList.get(i));
				if (picType.equals(selectedList.get(i))) {
					flag = false;
					selectedList.remove(i);
					selectedListMap.remove(i);
					LogUtil.i("TAG", "===selectedList.size()===--=="
							+ selectedList.size());
					break;
				}
			}
			if (flag == true) {
				selectedList.add(picType);
				selectedListMap.add((Map<String, Object>) picMap.get(picType));
				LogUtil.i("TAG", "===selectedList.size()===++=="
						+ selectedList.size());
			}
		} else {
			selectedList.add(picType);
			selectedListMap.add((Map<String, Object>) picMap.get(picType));
			LogUtil.i("TAG", "===selectedList.size()===++=="
					+ selectedList.size());
		}
		LogUtil.i("TAG", "JINE========================" + money);
		LogUtil.i("TAG", "position========================" + position);
		EfficientAdapter adapt = (EfficientAdapter) parent.getAdapter();
		adapt.setCurSelectPosition(position);// 记录下用户选定的position
		// Posting runs the icon update after this click handler returns, without redrawing the
		// whole list.
		new Handler().post(new UpDateListStaus(view, adapt, flag));
		selectedPosition = position;

		// Same total rule as the text watcher, e.g. one ticked row of 200.0/5.5 with an empty box
		// gives 205.5, shown as 205.
		if (selectedListMap.size() != 0) {
			double dd1 = 0;// 累加计算每一个勾选item的钱是多少
			double dd2 = 0;// 累加计算福利
			for (int i = 0; i < selectedListMap.size(); i++) {
				LogUtil.i("TAG", "selectedListMap===" + i + "======"
						+ selectedListMap.get(i).get("ID"));
				map = selectedListMap.get(i);
				double d1 =(Double)map.get("JINE");
				double d2 =(Double)map.get("SHIJIFANXIAN");
				dd1 = dd1 + d1;
				dd2 = dd2 + d2;
			}
			if(!"".equals(et.getText().toString())){
				dd1 = dd1 + dd2 + Double.valueOf(et.getText().toString());
			}else{
				dd1 = dd1 + dd2;
			}
			
			withdraw_applytocash
					.setBackgroundResource(R.color.color_green_12b37d);
			withdraw_applytocash.setEnabled(true);
			withdraw_applytocash.setText("申请提现（共" + (int)dd1 + "元）");
		} else {

			if (et.getText().length() == 0) {
				withdraw_applytocash.setText("申请提现");
				withdraw_applytocash.setEnabled(false);
				withdraw_applytocash
						.setBackgroundResource(R.color.color_gray_dcdcdc);
			} else {
				withdraw_applytocash
						.setBackgroundResource(R.color.color_green_12b37d);
				withdraw_applytocash.setEnabled(true);
				// No ticked rows, so the label repeats the typed text as it stands.
				withdraw_applytocash.setText("申请提现（共" + et.getText() + "元）");
			}
		}
	}

	/** 理财列表适配器 */
	private class EfficientAdapter extends BaseAdapter {
		/**
		 * Holds the appended pages; add keeps the first list passed in and appends later pages
		 * into it. notifyDataSetChanged is overridden to do nothing, so update() and clear() do
		 * not redraw, and callers set the adapter on the list again instead.
		 */
		private int mCurSelectPosition = -1;
		private LayoutInflater mInflater;
		private ViewHolder mHolder;
		private ViewHolder mSelectHolder;

		public void setCurSelectPosition(int curSelectPosition) {
			mCurSelectPosition = curSelectPosition;
		}

		public ViewHolder getSelectHolder() {
			return mSelectHolder;
		}

		public void setSelectHolder(ViewHolder selectHolder) {
			mSelectHolder = selectHolder;
		}

		private List<Map<String, Object>> data;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public EfficientAdapter(Context context,
				List<Map<String, Object>> data2) {
			mInflater = LayoutInflater.from(context);
			data = data2;
		}

		@Override
		public int getCount() {
			// Needs add or the two-argument constructor to have set data first.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so mHolder refers
			// to the latest row built.
			convertView = mInflater.inflate(R.layout.adpt_withdraw_cash, null);
			mHolder = new ViewHolder();
			mHolder.imgView = (ImageView) convertView.findViewById(R.id.single);
			mHolder.t1 = (TextView) convertView.findViewById(R.id.principal);
			mHolder.t2 = (TextView) convertView
					.findViewById(R.id.expected_return_date);
			mHolder.t3 = (TextView) convertView.findViewById(R.id.cash_back);
			mHolder.t4 = (TextView) convertView.findViewById(R.id.cash_date);
			mHolder.t6 = (TextView) convertView.findViewById(R.id.cash_date1);
			mHolder.t5 = (TextView) convertView
					.findViewById(R.id.expected_amount);

			// Missing dates show as empty text and missing amounts as 0.00; amounts use two
			// decimals, e.g. 1234.5 shows as 1234.50.
			String time1 = (String) (data.get(position).get("KAISHISHIJIAN") == null ? ""
					: data.get(position).get("KAISHISHIJIAN"));
			String time2 = (String) (data.get(position).get("BENQI") == null ? ""
					: data.get(position).get("BENQI"));
			String time3 = (String) (data.get(position).get("XIAQI") == null ? ""
					: data.get(position).get("XIAQI"));
			String t1 = new DecimalFormat("0.00").format((data.get(position)
					.get("JINE") == null ? 0 : data.get(position).get("JINE")));
			String t2 = new DecimalFormat("0.00")
					.format((data.get(position).get("SHIJIFANXIAN") == null ? 0
							: data.get(position).get("SHIJIFANXIAN")));
			String t4 = new DecimalFormat("0.00").format((data.get(position)
					.get("XIAQIFANXIAN") == null ? 0 : data.get(position).get(
					"XIAQIFANXIAN")));
			mHolder.t1.setText(t1);
			mHolder.t2.setText("存入日期 : " + time1);
			mHolder.t3.setText(t2);
			mHolder.t5.setText(t4);
			mHolder.t4.setText(time2);
			mHolder.t6.setText(time3);

			// A row shows txxz1 only when its ID string is in selectedList, so ticks survive
			// paging and redraws.
			String id = data.get(position).get("ID") + "";
			boolean flag = false;
			if (selectedList.size() != 0) {
				for (int i = 0; i < selectedList.size(); i++) {
					if (id.equals(selectedList.get(i))) {
						flag = true;
						break;
					}
				}
				if (flag) {
					mHolder.imgView.setImageBitmap(BitmapFactory
							.decodeResource(mHolder.imgView.getResources(),
									R.drawable.txxz1));
				} else {
					mHolder.imgView.setImageBitmap(BitmapFactory
							.decodeResource(mHolder.imgView.getResources(),
									R.drawable.txxz2));
				}
			} else {
				mHolder.imgView.setImageBitmap(BitmapFactory
						.decodeResource(mHolder.imgView.getResources(),
								R.drawable.txxz2));
			}

			return convertView;
		}

		public void update(List<Map<String, Object>> data) {
			this.data = data;
			update();
		}

		public void clear(List<Map<String, Object>> data) {
			this.data = data;
			data.clear();
			update();
		}

		/**
		 * The first call adopts the given list object itself, so later pages are appended into
		 * that same list.
		 */
		public void add(List<Map<String, Object>> data) {
			if (this.data == null) {
				this.data = data;
			} else
				this.data.addAll(data);
		}

		public void update() {
			notifyDataSetChanged();
		}

	}

	/** 显示带勾的图片 */
	private class ViewHolder {
		/**
		 * Row view references filled by getView; UpDateListStaus fills only imgView.
		 */
		ImageView imgView;
		ImageView icon;
		TextView id;
		TextView name;
		/** 本金 */
		TextView t1;
		/** 存入日期 */
		TextView t2;
		/** 实际返现额福利 */
		TextView t3;
		/** 回款日期 */
		TextView t4;
		/** 期望返现金额 */
		TextView t5;
		/** 回款日期 */
		TextView t6;

		TextView t7;

		TextView t8;

	}
}
