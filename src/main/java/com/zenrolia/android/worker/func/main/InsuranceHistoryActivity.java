/*
 * Shows the signed-in worker's insurance records in a pull-to-refresh list that can be filtered by
 * a type and a payment state, each chosen from its own drop-down popup. A load starts on resume,
 * on a filter change, on refresh or on load more. Each load runs on a background thread: it builds
 * a request map with paging, the session user's id and both filters, fetches and transforms the
 * JSON, then posts the outcome back to the main thread through the shared handler. A generation
 * counter lets only the newest load change order_list, result and the indicators. Paging lives in
 * queryCondition's PageInfo, which moves on only after a full page of 10 rows arrives.
 */
package com.zenrolia.android.worker.func.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.InsuranceHistoryListViewAdapter;
import com.zenrolia.android.worker.func.main.fragments.InsuranceHistoryCompletedFragment;
import com.zenrolia.android.worker.func.main.fragments.InsuranceHistoryUnfinishedFragment;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InsuranceHistoryActivity extends FragmentActivity implements
		XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, QueryCondition.ChangedListener,
		HttpResponseListener {

	/**
	 * Used as the analytics page name in onResume and onPause, and as the log tag for load
	 * failures.
	 */
	private static final String TAG = "InsuranceHistoryActivity";

	private XListView xListView;

	private ImageView img_zwsu;
	private TextView tv_zwsu;
	private ImageView iv1;
	private ImageView iv2;
	private TextView integral_histoty;
	private TextView exchange_history;

	private Button btnState1;
	private Button btnState2;
	private Button btnState3;
	private Button btnType1;
	private Button btnType2;
	private Button btnType3;
	private Button btnType4;
	private Button btnType5;
	private Button btnType6;
	private Button btnType7;

	/**
	 * Text of the chosen payment-state button, sent as zhifuzhuangtai; null until one is picked,
	 * which is sent the same as the literal 全部.
	 */
	private String state;
	/**
	 * Text of the chosen type button, sent as leixing; null is handled the same way as for state.
	 */
	private String type;

	private TextView integral_line;
	private TextView exchange_line;
	private View integral_layout;
	private View exchange_layout;

	private InsuranceHistoryListViewAdapter adapter;
	private LinearLayout loading;
	private LinearLayout no;

	/**
	 * Set true when a fresh list load is prepared and false once a load's result is applied on the
	 * main thread.
	 */
	private boolean load = true;
	/**
	 * True from the start of LoadOrderList until its background thread's finally block.
	 */
	private boolean isLoading = false;
	/**
	 * Written by the background thread: false when a response has no rows, true when it has some.
	 */
	private boolean hasMore = true;
	private PopupWindow popState;
	private PopupWindow popType;

	/**
	 * Rows shown by the list; cleared when filters change or on resume, and appended to page by
	 * page in updateListView.
	 */
	public InsuranceHistoryCompletedFragment mInsuranceHistoryCompletedFragment;
	private InsuranceHistoryUnfinishedFragment mInsuranceHistoryUnfinishedFragment;

	private List<Map<String, Object>> order_list = new ArrayList<Map<String, Object>>();
	/**
	 * Created while the activity is constructed, so it runs on the main thread: message 3 hides
	 * the empty-state views once a result has pages, message 2 shows them and disables both pulls
	 * when the result has zero pages, and message 4 only refreshes the adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 3:
				if (result != null
						&& result.getPageInfo().getPageCount() > 0) {
					xListView.setPullRefreshEnable(true);// 不显示没有资料
					img_zwsu.setVisibility(View.INVISIBLE);
					tv_zwsu.setVisibility(View.INVISIBLE);
					loading.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (result != null
						&& result.getPageInfo().getPageCount() == 0) {
					loading.setVisibility(View.GONE);
					img_zwsu.setVisibility(View.VISIBLE);
					tv_zwsu.setVisibility(View.VISIBLE);
					xListView.setPullRefreshEnable(false);
					xListView.setPullLoadEnable(false);
				}
				break;
			case 4:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * Last result accepted from the newest load; the handler reads it for messages 2 and 3.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Bumped by each LoadOrderList call; a callback whose captured value no longer matches returns
	 * at once. For example, a refresh starts load 5 and a filter change then starts load 6, so
	 * load 5's late reply is dropped.
	 */
	private int loadGeneration = 0;
	private String dataUrl;
	private Session session;
	private QueryCondition queryCondition;

	/**
	 * Page index of the last load-more request; onLoadMore compares it with PageInfo so a page is
	 * not requested twice.
	 */
	private int currentPage = 0;

	private Map<String, Object> tmap;
	private List<Map<String, Object>> tList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PushAgent.getInstance(this).onAppStart();

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insurance_history);

		initViews();
	}

	private void initViews() {
		// Registers this activity in the application's activity list.
		Baomu51Application.getInstance().addActivity(InsuranceHistoryActivity.this);
		// 错误提示
		no = (LinearLayout) findViewById(R.id.no);
		loading = (LinearLayout) findViewById(R.id.loading);
		img_zwsu = (ImageView) findViewById(R.id.img_zwsu);
		tv_zwsu = (TextView) findViewById(R.id.tv_zwsu);
		// 列表
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setOnItemClickListener(this);
		xListView.setHeaderDividersEnabled(false);
		xListView.setFooterDividersEnabled(false);
		// Load more stays off until updateListView receives a full page.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);

		adapter = new InsuranceHistoryListViewAdapter(this);
		xListView.setAdapter(adapter);


		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);

		integral_layout = findViewById(R.id.integral_layout);
		exchange_layout = findViewById(R.id.exchange_layout);

		integral_histoty = (TextView) findViewById(R.id.integral_histoty);
		exchange_history = (TextView) findViewById(R.id.exchange_history);
		integral_line = (TextView) findViewById(R.id.integral_line);
		exchange_line = (TextView) findViewById(R.id.exchange_line);

		integral_layout.setOnClickListener(this);
		exchange_layout.setOnClickListener(this);
		findViewById(R.id.integral_rule).setOnClickListener(this);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
	}

	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	public void onClick(View view) {
		// Header taps toggle the popups, and button taps inside a popup store the filter and
		// reload from page 0.
		switch (view.getId()) {
		// 类型筛选
		case R.id.integral_layout:

			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity1");

			// A second tap on the header closes the open type popup. Otherwise the state popup is
			// closed first so only one is shown, and a fresh type popup is built on each open.
			if (popType != null && popType.isShowing()) {
				popType.dismiss();
			} else {
				if (popState != null && popState.isShowing()) {
					popState.dismiss();

				}
				initType();
				popType.showAsDropDown(view, 0, 5); // 设置pop出先的偏移量，即显示在某个控件的x,y点
				iv1.setImageResource(R.drawable.search_triangle_up_dark);
				iv2.setImageResource(R.drawable.search_triangle_down_light);

				integral_histoty.setTextColor(getResources().getColor(
						R.color.color_gray_333333));
				exchange_history.setTextColor(getResources().getColor(
						R.color.color_gray_cccccc));

				integral_line.setBackgroundColor(getResources().getColor(
						R.color.color_green_12b37d));
				integral_line.setVisibility(View.VISIBLE);
				exchange_line.setVisibility(View.INVISIBLE);

			}

			break;
		// 支付状态筛选
		case R.id.exchange_layout:

			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity2");

			if (popState != null && popState.isShowing()) {
				popState.dismiss();
			} else {
				// The state popup is always closed at this point because of the outer check, so
				// initState simply builds a new one.
				if (popState != null && popState.isShowing()) {
					popState.dismiss();
				}
				initState();
				popState.showAsDropDown(view, 0, 5); // 设置pop出先的偏移量，即显示在某个控件的x,y点
				iv2.setImageResource(R.drawable.search_triangle_up_dark);
				iv1.setImageResource(R.drawable.search_triangle_down_light);

				exchange_history.setTextColor(getResources().getColor(
						R.color.color_gray_333333));
				integral_histoty.setTextColor(getResources().getColor(
						R.color.color_gray_cccccc));

				exchange_line.setBackgroundColor(getResources().getColor(
						R.color.color_green_12b37d));

				integral_line.setVisibility(View.INVISIBLE);
				exchange_line.setVisibility(View.VISIBLE);

			}

			break;
		// 支付状态
		case R.id.btnState1:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity10");
			// The button's visible text is both the header label and the value sent to the server.
			state = btnState1.getText().toString();
			exchange_history.setText(state);
			ordertype();
			popState.dismiss();
			break;
		case R.id.btnState2:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity11");
			state = btnState2.getText().toString();
			exchange_history.setText(state);
			ordertype();
			popState.dismiss();
			break;
		case R.id.btnState3:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity12");
			state = btnState3.getText().toString();

			exchange_history.setText(state);
			ordertype();
			popState.dismiss();
			break;
		// 类型
		case R.id.btnType1:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity3");
			type = btnType1.getText().toString();

			integral_histoty.setText(type);
			ordertype();
			popType.dismiss();
			break;
		case R.id.btnType2:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity4");
			type = btnType2.getText().toString();
			integral_histoty.setText(type);
			ordertype();
			popType.dismiss();
			break;
		case R.id.btnType3:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity5");
			type = btnType3.getText().toString();
			integral_histoty.setText(type);
			ordertype();
			popType.dismiss();
			break;
		case R.id.btnType4:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity6");
			type = btnType4.getText().toString();
			integral_histoty.setText(type);
			ordertype();
			popType.dismiss();
			break;
		case R.id.btnType5:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity7");
			type = btnType5.getText().toString();
			integral_histoty.setText(type);
			ordertype();
			popType.dismiss();
			break;
		case R.id.btnType6:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity8");
			type = btnType6.getText().toString();
			integral_histoty.setText(type);
			ordertype();
			popType.dismiss();
			break;
		case R.id.btnType7:
			MobclickAgent.onEvent(InsuranceHistoryActivity.this, "InsuranceHistoryActivity9");
			type = btnType7.getText().toString();
			integral_histoty.setText(type);
			ordertype();
			popType.dismiss();
			break;

		}
	}

	/**
	 * Restarts the list with the current filters: page 0, load more off, a new default condition
	 * and an empty list. Nothing is loaded unless the session holds a user id, which
	 * mkSearchEmployerQueryStringMap later reads without checking.
	 */
	private void ordertype() {
		currentPage = 0;
		xListView.setPullLoadEnable(false);
		session = Baomu51Application.getInstance().getSession();// 判断保姆是否有登录
		if (session == null || session.getUser() == null
				|| session.getUser().getId() == null) {

		} else {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
			queryCondition.resetPageInfo();
			load = true;
			order_list.clear();
			// Both the list and the adapter are emptied before the load, so old rows disappear at
			// once and do not wait for the response.
			adapter.clear(order_list);
			LoadOrderList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * Inflates a new type popup on every call and wires all seven type buttons to onClick, which
	 * then stores the picked text in type.
	 */
	private void initType() {

		View v = getLayoutInflater().inflate(R.layout.insurance_pop_type, null,
				false);
		popType = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popType.setOutsideTouchable(true); // 设置允许在外点击消失
		popType.setFocusable(true); // 使其聚集

		// 点击屏幕其他地方消失
		ColorDrawable dw = new ColorDrawable(0xb0000000); // 半透明
		popType.setBackgroundDrawable(dw);// 设置背景后要想点外部消失，必须设置setBackgroundDrawable
		// Touches that reach the popup's root view dismiss it and null the field. Returning false
		// leaves the event unconsumed.
		v.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (popType != null && popType.isShowing()) {
					popType.dismiss(); // 关闭
					popType = null;

				}
				return false;
			}
		});

		btnType1 = (Button) v.findViewById(R.id.btnType1);
		btnType2 = (Button) v.findViewById(R.id.btnType2);
		btnType3 = (Button) v.findViewById(R.id.btnType3);
		btnType4 = (Button) v.findViewById(R.id.btnType4);
		btnType5 = (Button) v.findViewById(R.id.btnType5);
		btnType6 = (Button) v.findViewById(R.id.btnType6);
		btnType7 = (Button) v.findViewById(R.id.btnType7);

		btnType1.setOnClickListener(this);
		btnType2.setOnClickListener(this);
		btnType3.setOnClickListener(this);
		btnType4.setOnClickListener(this);
		btnType5.setOnClickListener(this);
		btnType6.setOnClickListener(this);
		btnType7.setOnClickListener(this);

	}

	/**
	 * Builds the state popup the same way as initType, with three buttons that set state.
	 */
	private void initState() {

		View v = getLayoutInflater().inflate(R.layout.insurance_pop_state,
				null, false);
		popState = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popState.setOutsideTouchable(true); // 设置允许在外点击消失
		popState.setFocusable(true); // 使其聚集

		// 点击屏幕其他地方消失
		ColorDrawable dw = new ColorDrawable(0xb0000000); // 半透明
		popState.setBackgroundDrawable(dw);// 设置背景后要想点外部消失，必须设置setBackgroundDrawable
		v.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (popState != null && popState.isShowing()) {
					popState.dismiss(); // 关闭
					popState = null;

				}
				return false;
			}
		});

		btnState1 = (Button) v.findViewById(R.id.btnState1);
		btnState2 = (Button) v.findViewById(R.id.btnState2);
		btnState3 = (Button) v.findViewById(R.id.btnState3);

		btnState1.setOnClickListener(this);
		btnState2.setOnClickListener(this);
		btnState3.setOnClickListener(this);

	}

	/**
	 * 加载保险记录列表
	 */
	synchronized private void LoadOrderList() {

		loading.setVisibility(View.VISIBLE);
		isLoading = true;
		final int generation = ++loadGeneration;
		final Thread getUrlDataThread = new Thread(new Runnable() {
			public void run() {
				try {
					// 传入condition获取数据
					final QueryResult<Map<String, Object>> loaded = JsonLoader
							.getLoader("https://www.app-server.example/wcfayi/appdata.svc/i_g_ayibaoxianjilu",
									mkSearchEmployerQueryStringMap(),
									InsuranceHistoryActivity.this).transform(
									OrdersQueryResultTransformer.getInstance());

					LogUtil.e("TAG",
							"=====getDataInfo=======" + (loaded == null ? null : loaded.getDataInfo()));
					// A null response, a missing row list and an empty row list are all treated as
					// no data.
					if (null == loaded || loaded.getDataInfo() == null
							|| loaded.getDataInfo().isEmpty()) {
						hasMore = false;
						runInMainThread(new Runnable() {
							@Override
							public void run() {
								if (generation != loadGeneration) {
									return;
								}
								result = loaded;
								PageInfo pageInfo = queryCondition
										.getPageInfo();
								// The empty-state views appear only when page 0 is empty. An empty
								// later page just stops the pull indicators and keeps the rows
								// already shown.
								if (pageInfo.getPageIndex() == 0) {
									load = false;
									handler.sendEmptyMessage(2);
									// Rows left from an earlier load are cleared, and the no view
									// stays hidden. When nothing was showing, the no view is made
									// visible.
									if (order_list.size() > 0
											&& order_list != null) {
										order_list.clear();
										adapter.notifyDataSetChanged();
										no.setVisibility(View.GONE);// 没资料了不显示暂无数据图片
									} else {

										no.setVisibility(View.VISIBLE);
									}
								}
								myOnLoad();

							}
						});
					} else {
						hasMore = true;
						runInMainThread(new Runnable() {
							@Override
							public void run() {
								if (generation != loadGeneration) {
									return;
								}
								result = loaded;
								PageInfo pageInfo = queryCondition
										.getPageInfo();
								// Page 0 replaces earlier rows. onRefresh does not clear
								// order_list, so without this step a refresh would append page 0 a
								// second time.
								if (pageInfo.getPageIndex() == 0
										&& order_list.size() > 0
										&& order_list != null) {
									order_list.clear();
								}
								load = false;
								updateListView(result);

							}
						});

					}
				} catch (IOException ioe) {
					LogUtil.e(TAG, "load insurance list failed: " + ioe);
					runInMainThread(new Runnable() {
						@Override
						public void run() {
							if (generation != loadGeneration) {
								return;
							}
							loading.setVisibility(View.GONE);
							myOnLoad();
						}
					});
				} finally {
					// Runs on both success and IOException. An IOException leaves the list as it
					// was and only ends the loading and refresh indicators.
					isLoading = false;
					// Sent from the background thread after the runInMainThread post, so the
					// handler sees result only after the success callback has assigned it.
					handler.sendEmptyMessage(3);
				}
			}
		});
		getUrlDataThread.start();
	}

	/**
	 * Appends the page to order_list, hands the list to the adapter on page 0, and only notifies
	 * the adapter for later pages. A full page of 10 turns load more on and moves PageInfo to the
	 * next page. A short page turns it off, so 23 rows arrive as 10, 10 and 3, and the pulls stop
	 * after the third page.
	 */
	private void updateListView(QueryResult<Map<String, Object>> tqr) {

		if (tqr.getDataInfo() == null || tqr.getDataInfo().size() <= 0) {
			xListView.setPullLoadEnable(false);
			myOnLoad();
		} else {
			order_list.addAll(tqr.getDataInfo());
			if (tqr != null && tqr.getDataInfo().size() > 0) {
				if (queryCondition.getPageInfo().getPageIndex() == 0) {
					adapter.notifyDataSetChanged();
					adapter.update(order_list);
					myOnLoad();
				} else {
					adapter.notifyDataSetChanged();
					myOnLoad();
				}
				if (tqr.getDataInfo().size() < 10) {

					xListView.setPullLoadEnable(false);
				} else {
					xListView.setPullLoadEnable(true);
					queryCondition.setPageInfo(queryCondition.getPageInfo().nextPage());
				}
			}

		}

	}

	/**
	 * Ends both pull animations and stamps the header with the current time of day.
	 */
	private void myOnLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		String text = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
		xListView.setRefreshTime(text);
	}

	/**
	 * 用条件组装路由
	 */
	private Map<String, String> mkSearchEmployerQueryStringMap() {
		// Page size is fixed at 10, which matches the full-page test in updateListView. With no
		// PageInfo, page 0 is requested.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		if (queryCondition.getPageInfo() != null) {
			dataMap.put("currentPage", queryCondition.getPageInfo()
					.getPageIndex());
			dataMap.put("pageSize", 10);
		} else {
			dataMap.put("currentPage", 0);
			dataMap.put("pageSize", 10);

		}

		// Assumes a logged-in session, which ordertype and onResume check before loading.
		dataMap.put("baomu_id", Baomu51Application.getInstance().getSession().getUser().getId());

		if (type == null || type.equals("全部")) {
			dataMap.put("leixing", "全部");

		} else {
			dataMap.put("leixing", type);

		}

		if (state == null || state.equals("全部")) {
			dataMap.put("zhifuzhuangtai", "全部");
		} else {
			dataMap.put("zhifuzhuangtai", state);
		}

		// The filter map is wrapped in the common request envelope.
		return mkQueryStringMap(dataMap);
	}

	/**
	 * 用条件组装请求
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		// Fills the envelope with fixed protocol fields, the device id, a random request id and
		// the current time in milliseconds.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("1.0");
		reqProtocol.setSign("1");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("2");

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("1");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());
		if (dataMap != null) {
			String data = null;
			// The filters are sent as a JSON string. If serialization throws, data stays null and
			// the request is sent without it.
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException ioe) {

			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/**
	 * Public and taking a View, the signature Android uses for click handlers named in a layout;
	 * it closes the screen.
	 */
	public void record_back(View v) {

		finish();

	}

	/**
	 * Queues the runnable on the main-thread handler, in order with the handler's own messages.
	 */
	public void runInMainThread(Runnable r) {
		handler.post(r);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this); 

		// Each return to the screen reloads from page 0 with a new default condition, so the list
		// reflects changes made elsewhere; the same guard as ordertype applies.
		currentPage = 0;
		xListView.setPullLoadEnable(false);
		session = Baomu51Application.getInstance().getSession();// 判断保姆是否有登录
		if (session == null || session.getUser() == null
				|| session.getUser().getId() == null) {

		} else {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
			queryCondition.resetPageInfo();
			load = true;
			order_list.clear();
			adapter.clear(order_list);
			LoadOrderList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this); 
	}



	/**
	 * Restarts from page 0 but keeps order_list, which the page-0 branch of the load clears once
	 * data arrives. It assumes queryCondition was already set by a logged-in onResume.
	 */
	@Override
	public void onRefresh() {
		queryCondition.resetPageInfo();
		currentPage = 0;
		xListView.setPullLoadEnable(false);
		LoadOrderList();
	}

	@Override
	public void onLoadMore() {
		// Loads only after updateListView has moved PageInfo past the last page requested.
		// Otherwise the call only stops the indicators. For example, once page 0 arrives full,
		// PageInfo points past 0, so the first pull loads. A second pull before that page returns
		// finds the index equal to currentPage and does nothing.
		if (currentPage < queryCondition.getPageInfo().getPageIndex()) {
			currentPage = queryCondition.getPageInfo().getPageIndex();
			LoadOrderList();
		} else {
			myOnLoad();
		}
	}
}
