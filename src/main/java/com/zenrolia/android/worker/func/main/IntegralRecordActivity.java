/*
 * Shows the points screen: a total fetched from the server, and two tabs, points history and
 * exchange history, that share one fragment container. onCreate builds the views, shows the points
 * tab and starts a fetch, and onResume starts another, so a fresh start runs two fetches. Each
 * fetch runs on its own thread and sends a request built from the session profile's Bh and the
 * device id. It takes the first returned row and passes it to the handler, which writes
 * JIFENGJILU, cut at the first dot, into the total label. Tab switches build one pending
 * transaction that is shared by the detach and attach helpers and committed by commitTransactions.
 */
package com.zenrolia.android.worker.func.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.fragments.BaseFragment;
import com.zenrolia.android.worker.func.main.fragments.ExchangeHistoryFragment;
import com.zenrolia.android.worker.func.main.fragments.IntegralHistoryFragment;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The scroll, item-click, condition-changed and status callbacks all have empty bodies.
 */
public class IntegralRecordActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		QueryCondition.ChangedListener, HttpResponseListener {

	private  static final String TAG="IntegralRecordActivity";
	private ImageView integral_record_btn;
	/**
	 * The transaction now being built. It is null when nothing is pending, and the detach and
	 * attach helpers add to it.
	 */
	private FragmentTransaction mFragmentTransaction;
	private View integral_layout;
	private View exchange_layout;
	private TextView integral_histoty;
	private TextView exchange_history;
	private TextView integral_line;
	private TextView exchange_line;
	private TextView integral;
	private FragmentManager fragmentManager;
	/**
	 * Holds the tag of the fragment this instance now shows and is compared in switchFragment.
	 */
	public String curFragmentTag;
	public IntegralHistoryFragment integralHistoryFragment;
	private ExchangeHistoryFragment exchangeHistoryFragment;
	private String dataUrl;
	/**
	 * 网络请求返回结果
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * 网络请求返回结果
	 */
	private List<Map<String, Object>> tList;
	/**
	 * 网络请求返回结果
	 */
	private Map<String, Object> tmap;
	/**
	 * 处理网络请求结果，显示积分
	 */
	Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so this callback can safely
		// update the label.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				LogUtil.e("handler case0:", "case0");
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				String jfjl = "";
				LogUtil.e("msg.obj=========>", map.toString());
				if (map != null) {

					if (map != null && map.get("JIFENGJILU") != null) {
						jfjl = map.get("JIFENGJILU").toString();
					}
					if (jfjl != null) {
						// This keeps only the text before the first dot. For example, "120.5"
						// becomes "120", and "80" stays "80".
						jfjl = jfjl.split("[.]")[0];
					} else {
						jfjl = "";
					}
				
					integral.setText(jfjl);
					

				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integral_record);
		initViews();
		// The manager must be set before setCurrentFragment, which begins a transaction on it.
		fragmentManager = getSupportFragmentManager();
		setCurrentFragment();
		loadRemoteEmployers();
	}

	private void initViews() {
		integral_record_btn = (ImageView) findViewById(R.id.integral_record_btn);
		integral_layout = findViewById(R.id.integral_layout);
		exchange_layout = findViewById(R.id.exchange_layout);
		integral_histoty = (TextView) findViewById(R.id.integral_histoty);
		exchange_history = (TextView) findViewById(R.id.exchange_history);
		integral_line = (TextView) findViewById(R.id.integral_line);
		exchange_line = (TextView) findViewById(R.id.exchange_line);
		integral = (TextView) findViewById(R.id.integral);

		integral_layout.setOnClickListener(this);
		exchange_layout.setOnClickListener(this);
		integral_record_btn.setOnClickListener(this);
		findViewById(R.id.integral_rule).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integral_rule:// 积分规则
			MobclickAgent.onEvent(this, "IntegralRecordActivity4");
			startActivity(new Intent(IntegralRecordActivity.this,
					IntegralRuleAcitivity.class));
			break;
		case R.id.integral_layout:// 积分记录
			MobclickAgent.onEvent(this, "IntegralRecordActivity1");
			// Each tab is identified by its string resource. The same string serves as the
			// fragment's tag in the manager.
			setTabSelection(getString(R.string.integral_histoty));
			break;
		case R.id.exchange_layout:// 兑换记录
			MobclickAgent.onEvent(this, "IntegralRecordActivity2");
			setTabSelection(getString(R.string.exchange_history));
			break;
		case R.id.integral_record_btn:
			MobclickAgent.onEvent(this, "IntegralRecordActivity3");
			Intent intent = new Intent(IntegralRecordActivity.this,
					PointsForCallsActivity.class);
			intent.putExtra("jfjl", "jfjl");
			startActivity(intent);
			break;
		}
	}

	private void loadRemoteEmployers() {
		
		dataUrl = "https://api.example/wcfayi/appdata.svc/i_g_tongjishuju";
		// Results are kept in fields and sent to the main thread as message 0. Any exception,
		// including an empty data list failing at get(0), is caught and printed, and the label
		// keeps its old text.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(),IntegralRecordActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					tList = result.getDataInfo();
					tmap=tList.get(0);
					LogUtil.e("IntegralRecordActivity tmap", tmap.get("JIFENGJILU")+"==JIFENGJILU");
					LogUtil.e("IntegralRecordActivity tmap=================>", tmap.toString());
					Message mess = Message.obtain();
					mess.what = 0;
					mess.obj = tmap;
					handler.sendMessage(mess);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	/**
	 * Runs on the fetch thread. It wraps {"baomu_id": profile Bh} as JSON in a ReqProtocol with
	 * fixed header fields, the device id as client id, a fresh random UUID as request id and the
	 * current time in milliseconds. toRequestMap then flattens it into string pairs.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Session session = Baomu51Application.getInstance().getSession();
		// If the session is still null after the restore, the next line throws. The fetch thread's
		// catch absorbs this.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put(
				"baomu_id",
				session.getUser().getProfile()
						.getBh());
		ReqProtocol reqProtocol = new ReqProtocol();
		// 保留数据 version
		reqProtocol.setVersion("0.1");
		// 保留数据 签名
		reqProtocol.setSign("sign");
		// 保留数据 返回数据类型
		reqProtocol.setDataType("json");
		// token 登录令牌，用于身份辨识
		reqProtocol.setToken("login_token");
		// 设备标识
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		LogUtil.e("telephonyManager", telephonyManager + "1111111");
		String clientId = telephonyManager.getDeviceId();

		reqProtocol.setClientId(clientId);
		// 保留数据 apikey
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				// If serialization fails, data stays null and is still set on the request.
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * 初始化Fragment界面
	 */
	private void setCurrentFragment() {
		// Both fragments are created, and the points fragment put into the container, only when
		// integralHistoryFragment is null. The current tag is set to the points tag every time, so
		// a later tap on the points tab changes nothing in switchFragment.
		clearSelection();// 先将所有选项卡变灰
		mFragmentTransaction = fragmentManager.beginTransaction();
		integral_histoty.setTextColor(getResources().getColor(
				R.color.color_green_12b37d));
		integral_line.setBackgroundColor(getResources().getColor(
				R.color.color_green_12b37d));
		if (integralHistoryFragment == null) {
			integralHistoryFragment = new IntegralHistoryFragment();
			exchangeHistoryFragment = new ExchangeHistoryFragment();
		
			mFragmentTransaction.replace(R.id.integral_record_content1,
					integralHistoryFragment, getString(R.string.integral_histoty));
			commitTransactions();
		}
		curFragmentTag = getString(R.string.integral_histoty);
	}

	public void setTabSelection(String tag) {
		clearSelection();// 先将所有选项卡变灰
		// Begins a new transaction, replacing any earlier one that was never committed.
		mFragmentTransaction = fragmentManager.beginTransaction();
		LogUtil.e("setTagSele", "currentTag"+ curFragmentTag +"-----tag----"+tag);
		if (TextUtils.equals(tag, getString(R.string.integral_histoty))) {
			integral_histoty.setTextColor(getResources().getColor(
					R.color.color_green_12b37d));
			integral_line.setBackgroundColor(getResources().getColor(
					R.color.color_green_12b37d));
			if (integralHistoryFragment == null) {
				integralHistoryFragment = new IntegralHistoryFragment();
			}
		} else if (TextUtils.equals(tag,
				getString(R.string.exchange_history))) {
			LogUtil.e("ssssssss123","1111111111111111111");
			exchange_history.setTextColor(getResources().getColor(
					R.color.color_green_12b37d));
			exchange_line.setBackgroundColor(getResources().getColor(
					R.color.color_green_12b37d));
			LogUtil.e("IntegralRecordActivity", "exchange_history");
			if (exchangeHistoryFragment == null) {
				LogUtil.e("ssssssss","1111111111111111111");
				exchangeHistoryFragment = new ExchangeHistoryFragment();
			}
		} 
		switchFragment(tag);
	}

	/**
	 * 切换界面
	 * 
	 */

	public void switchFragment(String tag) {
		// When the tag matches the current tab, the transaction begun in setTabSelection is left
		// uncommitted.
		if (TextUtils.equals(tag, curFragmentTag)) {
			LogUtil.e("switchFragment", "curTag == tag");
		} else {
			if (curFragmentTag != null) {
				// The fragments are looked up by tag in the manager, not taken from the fields.
				// For example, the first tap on the exchange tab detaches the points fragment.
				// That tap also creates the exchange fragment through BaseFragment.newInstance and
				// puts it into the container. Tapping points again re-attaches the detached points
				// fragment.
				detachFragment(getFragment(curFragmentTag));
			}

			attachFragment(R.id.integral_record_content1,
					getFragment(tag), tag);
			curFragmentTag = tag;
			LogUtil.e(" after switchFrag", "currenttag--->" + curFragmentTag);
			commitTransactions();
		}
	}

	private void detachFragment(Fragment f) {
		// A fragment that is already detached is skipped, so it is never detached twice.
		if (f != null && !f.isDetached()) {
			ensureTransaction();
			mFragmentTransaction.detach(f);
		}
	}

	private FragmentTransaction ensureTransaction() {
		// This creates a transaction, with a fade transition, only when none is pending. Tab
		// clicks always begin one first, so the fade applies only to transactions created here.
		if (mFragmentTransaction == null) {
			mFragmentTransaction = fragmentManager.beginTransaction();
			mFragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		return mFragmentTransaction;
	}

	private void attachFragment(int layout, Fragment f, String tag) {
		if (f != null) {
			if (f.isDetached()) {
				ensureTransaction();
				mFragmentTransaction.attach(f);
			} else if (!f.isAdded()) {
				ensureTransaction();
				mFragmentTransaction.replace(layout, f, tag);
			}
		}
	}

	private void commitTransactions() {
		// An empty transaction is not committed and stays pending. commitAllowingStateLoss lets
		// the commit go through after state has been saved. Clearing the field afterwards makes
		// the next change start a fresh transaction.
		if (mFragmentTransaction != null
				&& !mFragmentTransaction.isEmpty()) {
			mFragmentTransaction.commitAllowingStateLoss();
			mFragmentTransaction = null;
		}
	}

	private Fragment getFragment(String tag) {
		Fragment f;
		LogUtil.e("aaaaa","1111111111111");
		f = fragmentManager.findFragmentByTag(tag);
		LogUtil.e("bbbbb","1111111111111");
		if (f == null) {
			LogUtil.e("cccccc","11111111111111111");
			// The new fragment is only created here, not added. attachFragment then puts it into
			// the container with this tag.
			f = BaseFragment.newInstance(getApplicationContext(), tag);
			LogUtil.e("dddddd","11111111111111111"+tag);
		}
		return f;
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		integral_histoty.setTextColor(getResources().getColor(
				R.color.color_gray_cccccc));
		integral_line.setBackgroundColor(getResources().getColor(
				R.color.color_gray_cccccc));
		exchange_history.setTextColor(getResources().getColor(
				R.color.color_gray_cccccc));
		
		exchange_line.setBackgroundColor(getResources().getColor(
				R.color.color_gray_cccccc));
	}

	

	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * It takes a View, the signature a layout onClick handler needs.
	 */
	public void record_back(View view) {
		IntegralRecordActivity.this.finish();
	}
	/**
	 * The runnable runs on the main thread, which the handler is bound to.
	 */
	public void runInMainThread(Runnable runnable) {
		handler.post(runnable);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// The total is fetched again each time the screen resumes, so it picks up changes made on
		// other screens.
		loadRemoteEmployers();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
