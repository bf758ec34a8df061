/*
 * Shows a two-tab screen. Tapping either header restyles both tabs and swaps the fragment shown in
 * one container, keyed by string-resource tags. onCreate builds the views and shows the banner
 * fragment. Each click then goes through setTabSelection and switchFragment, which share the
 * pending mFragmentTransaction and curFragmentTag: the current fragment is detached, the new one
 * is attached or added, and the batch is committed. A separate background loader fetches one
 * record and hands its first row to a main-thread Handler.
 */
package com.zenrolia.android.worker.func.main;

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
import com.zenrolia.android.worker.func.main.fragments.BannerFragment;
import com.zenrolia.android.worker.func.main.fragments.BaseFragment;
import com.zenrolia.android.worker.func.main.fragments.SelectionFragment;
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
 * Only onClick does real work among the listener methods; the list, scroll, condition and HTTP
 * callbacks have empty bodies.
 */
public class WinningAuntActivity extends FragmentActivity  implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener,
		QueryCondition.ChangedListener, HttpResponseListener {

	private static final String TAG = "WinningAuntActivity";
	/**
	 * result, tList and tmap are written on the loader's worker thread; only tmap is handed back
	 * to the UI thread, through the Handler message.
	 */
	private QueryResult<Map<String, Object>> result;
	private String dataUrl;
	private List<Map<String, Object>> tList;
	private Map<String, Object> tmap;
	public BannerFragment mBannerFragment;
	private SelectionFragment mSelectionFragment;
	/**
	 * Pending transaction shared by the switch helpers; it is null after a commit, so
	 * ensureTransaction knows to start a new one.
	 */
	private FragmentTransaction mFragmentTransaction;
	private FragmentManager fragmentManager;

	private View integral_layout, exchange_layout;
	private TextView integral_histoty, exchange_history;
	/**
	 * The tag of this instance's visible fragment. switchFragment returns early when the
	 * requested tag equals it.
	 */
	public String curFragmentTag;// 当前fragment的tag
	private TextView title;
	private ImageView iv1, iv2;
	private TextView integral_line, exchange_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_winning_aunt);
		initViews();
		fragmentManager = getSupportFragmentManager();
		setCurrentFragment();
	}

	/**
	 * Finds and labels the tab views, registers this activity with the application object and
	 * routes the two tab clicks and the rule button through onClick.
	 */
	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		title.setText("优质阿姨");
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		integral_layout = findViewById(R.id.integral_layout);
		exchange_layout = findViewById(R.id.exchange_layout);
		integral_histoty = (TextView) findViewById(R.id.integral_histoty);
		exchange_history = (TextView) findViewById(R.id.exchange_history);
		integral_histoty.setText("口碑好阿姨");
		exchange_history.setText("无忧好阿姨");
		integral_line = (TextView) findViewById(R.id.integral_line);
		exchange_line = (TextView) findViewById(R.id.exchange_line);

		Baomu51Application.getInstance().addActivity(this);
		integral_layout.setOnClickListener(this);
		exchange_layout.setOnClickListener(this);
		findViewById(R.id.integral_rule).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.integral_layout:
			MobclickAgent.onEvent(WinningAuntActivity.this,
					"WinningAuntActivity1");
			setTabSelection(getString(R.string.winning_aunt_banner));
			break;
		case R.id.exchange_layout:
			MobclickAgent.onEvent(WinningAuntActivity.this,
					"WinningAuntActivity2");
			setTabSelection(getString(R.string.winning_aunt_selection));
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the request on a new thread. The first data row goes to the handler as what=0. If the
	 * list is empty, get(0) throws IndexOutOfBoundsException; the catch prints it and no message
	 * is sent.
	 */
	private void loadRemoteEmployers() {

		dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_tongjishuju";

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					result = JsonLoader.getLoader(dataUrl,
							mkQueryStringMap(), WinningAuntActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					tList = result.getDataInfo();
					tmap = tList.get(0);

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
	 * 提交 请求 数据帅选
	 */

	private Map<String, String> mkQueryStringMap() {

		Map<String, Object> dataMap = new HashMap<String, Object>();

		Session session = Baomu51Application.getInstance().getSession();
		// If no session is held, it is restored once and read again. A restore that still leaves
		// it null fails on the next line.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		LogUtil.e("telephonyManager", telephonyManager + "1111111");
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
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
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread, so handleMessage and runInMainThread bodies run on the UI thread.
	 */
	Handler handler = new Handler()

	{

		@Override
		public void handleMessage(Message msg)

		{
			super.handleMessage(msg);

			switch (msg.what)

			{

			case 0:

				LogUtil.e("handler case0:", "case0");
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				LogUtil.e("msg.obj=========>", map.toString());
				if (map != null) {

					String jfjl = "";
					// JIFENGJILU is read as text, and an absent key leaves jfjl empty.
					if (map != null && map.get("JIFENGJILU") != null) {
						jfjl = map.get("JIFENGJILU").toString();
					}
					// 判断获取到的的记录
					if (jfjl != null) {
						// The split is on a literal dot and keeps the integer part; for example
						// "120.50" gives "120" and "120" stays "120".
						String yuEr = jfjl.split("[.]")[0];

					}
				}

			}

		}

	};

	/**
	 * Initial state: the first tab is styled and the banner fragment is added under its tag.
	 * curFragmentTag is set afterwards, so a later click on the same tab returns early in
	 * switchFragment.
	 */
	private void setCurrentFragment() {

		clearSelection();
		mFragmentTransaction = fragmentManager.beginTransaction();
		iv1.setImageResource(R.drawable.search_triangle_up_dark);
		iv2.setImageResource(R.drawable.search_triangle_down_light);
		integral_histoty.setTextColor(getResources().getColor(
				R.color.color_gray_333333));
		integral_line.setBackgroundColor(getResources().getColor(
				R.color.color_green_12b37d));

		if (mBannerFragment == null) {
			mBannerFragment = new BannerFragment();
			mFragmentTransaction.replace(R.id.integral_record_content1,
					mBannerFragment,
					getString(R.string.winning_aunt_banner));
			commitTransactions();
		}
		curFragmentTag = getString(R.string.winning_aunt_banner);
	}

	/**
	 * Resets both tabs, then highlights the chosen one. The switch itself uses getFragment by tag,
	 * not the mBannerFragment or mSelectionFragment fields, and reuses the transaction begun here
	 * through ensureTransaction.
	 */
	public void setTabSelection(String tag) {
		clearSelection();
		mFragmentTransaction = fragmentManager.beginTransaction();
		if (TextUtils.equals(tag, getString(R.string.winning_aunt_banner))) {
			iv1.setImageResource(R.drawable.search_triangle_up_dark);
			iv2.setImageResource(R.drawable.search_triangle_down_light);
			integral_histoty.setTextColor(getResources().getColor(
					R.color.color_green_12b37d));
			integral_line.setBackgroundColor(getResources().getColor(
					R.color.color_green_12b37d));
			if (mBannerFragment == null) {
				mBannerFragment = new BannerFragment();
			}

		} else if (TextUtils.equals(tag, getString(R.string.winning_aunt_selection))) {
			iv1.setImageResource(R.drawable.search_triangle_down_light);
			iv2.setImageResource(R.drawable.search_triangle_up_dark);
			exchange_history.setTextColor(getResources().getColor(
					R.color.color_green_12b37d));
			exchange_line.setBackgroundColor(getResources().getColor(
					R.color.color_green_12b37d));
			LogUtil.e("WinningAuntActivity", "exchange_history");
			if (mSelectionFragment == null) {
				mSelectionFragment = new SelectionFragment();
			}

		}
		switchFragment(tag);
	}

	/**
	 * Same tag: returns before any commit, so nothing changes. Otherwise the current fragment is
	 * detached, the target is attached or added, and everything is committed in one batch.
	 */
	public void switchFragment(String tag) {

		if (TextUtils.equals(tag, curFragmentTag)) {

			LogUtil.e("switchFragment", "curTag == tag");
			return;
		}
		if (curFragmentTag != null) {

			detachFragment(getFragment(curFragmentTag));
		}

		attachFragment(R.id.integral_record_content1, getFragment(tag), tag);
		curFragmentTag = tag;
		LogUtil.e(" after switchFrag", "currenttag--->" + curFragmentTag);
		commitTransactions();
	}

	/**
	 * Detaching keeps the fragment in the manager under its tag, so getFragment finds it again and
	 * attachFragment can reattach it.
	 */
	private void detachFragment(Fragment f) {
		if (f != null && !f.isDetached()) {

			ensureTransaction();
			mFragmentTransaction.detach(f);
		}
	}

	/**
	 * The fade transition is set only when this creates the transaction. A transaction begun by
	 * setTabSelection is reused as it is.
	 */
	private FragmentTransaction ensureTransaction() {
		if (mFragmentTransaction == null) {
			mFragmentTransaction = fragmentManager.beginTransaction();
			mFragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		}
		return mFragmentTransaction;
	}

	/**
	 * A detached fragment is reattached. One never added is put in the container with replace
	 * under its tag, so findFragmentByTag finds it later. One already added and attached needs no
	 * change.
	 */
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

	/**
	 * commitAllowingStateLoss does not throw if the activity's state was already saved. An empty
	 * transaction is neither committed nor cleared.
	 */
	private void commitTransactions() {
		if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
			mFragmentTransaction.commitAllowingStateLoss();
			mFragmentTransaction = null;
		}
	}

	/**
	 * Reuses the fragment the manager holds under this tag; otherwise BaseFragment.newInstance
	 * builds one for the tag.
	 */
	private Fragment getFragment(String tag) {
		LogUtil.e("aaaaa", "1111111111111");
		Fragment f = fragmentManager.findFragmentByTag(tag);
		LogUtil.e("bbbbb", "1111111111111");
		if (f == null) {
			LogUtil.e("cccccc", "11111111111111111");
			f = BaseFragment.newInstance(getApplicationContext(), tag);
			LogUtil.e("dddddd", "11111111111111111" + tag);
		}

		return f;
	}

	/**
	 * Puts both tabs in the unselected look, gray text and a transparent underline, so only the
	 * tab styled afterwards stands out.
	 */
	private void clearSelection() {
		integral_histoty.setTextColor(getResources().getColor(
				R.color.color_gray_cccccc));
		integral_line.setBackgroundColor(getResources().getColor(
				R.color.app_transparent));
		exchange_history.setTextColor(getResources().getColor(
				R.color.color_gray_cccccc));
		exchange_line.setBackgroundColor(getResources().getColor(
				R.color.app_transparent));
	}

	@Override
	public void onConditionChanged(QueryCondition condition) {
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Closes the screen with no other work.
	 */
	public void record_back(View view) {
		finish();
	}

	public void runInMainThread(Runnable runnable) {

		handler.post(runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WinningAuntActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WinningAuntActivity"); // 与 onPageStart 中的参数一致
		MobclickAgent.onPause(this); // 统计时长
	}
}
