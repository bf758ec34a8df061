/*
 * Shows the signed-in worker's orders with two drop-down filters, order type and order status,
 * plus pull-to-refresh and pull-to-load-more paging. A load starts from onResume, a filter choice,
 * a refresh or a load-more. Each load runs a background thread that builds the query from the
 * chosen filter labels and the current page, wraps it in a request envelope, and fetches one page
 * of orders. Results come back to the main thread through the handler created in onCreate. There a
 * generation counter drops answers from superseded loads before order_list and the adapter are
 * updated. Queued handler messages then hide the loading view or show the empty-state icon and
 * text.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.OrederListViewAdapter;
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

/**
 * 我的订单列表
 */
public class OrderActivity extends Activity implements XListView.IXListViewListener, HttpResponseListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "OrderActivity";  
	/**
	 * Set in onCreate; the worker thread and the request helpers use it as their Context and to
	 * reach runInMainThread.
	 */
	public static OrderActivity orderActivity;
	private TextView title_text; //标题
	private ImageView title_imgsanjiao;//
	private RelativeLayout all_tab_title_back_layout; //返回上一页面
	private LinearLayout loading;//
	
	private View search_chonse_down_lin_one; //点击了第一个控件时屏幕变暗
	private View search_chonse_down_lin_two; //点击了第二个控件时屏幕变暗
	
	private String ordertype;//订单类型
	private String orderstate;//订单状态
	
	private Map<String, Object> item;
	private ImageView order_chose_img_one;//向上的箭头
	private ImageView order_chose_img_two;//向上的箭头
	
	private TextView order_leixing;//当前选中订单类型
	private TextView order_zhuangtai;//订单状态
	private XListView OrderListView;
	private OrederListViewAdapter order_adapter;

    /**
     * Message codes handled by handler_aunt_info; the worker thread and its main-thread callbacks
     * send them.
     */
    private final static int LOADING_ZHIDING_NULL = 2;
    private final static int HIDE_LOADING = 3;
    private final static int UPDATE_LISTVIEW = 4;

	/**
	 * Set to true when a reload starts and to false when the first-page answer of that load is
	 * applied.
	 */
	private boolean load = true;
	/**
	 * True from the start of LoadOrderList until its worker thread reaches its finally block.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * Raised by one on every LoadOrderList call, and each callback compares it with the value it
	 * captured. For example, onResume starts load 1 and the user then picks a filter, which starts
	 * load 2; when load 1's answer arrives, 1 != 2, so it is discarded instead of mixing
	 * old-filter rows into the list.
	 */
	private int loadGeneration = 0;

	/**
	 * Rows shown by the adapter, which receives this list in onCreate. In this class it is cleared
	 * and appended only on the main thread, and the adapter is told after each change.
	 */
	private List<Map<String, Object>> order_list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private QueryCondition queryCondition;//
	/**
	 * Last page result applied on the main thread; the HIDE_LOADING and LOADING_ZHIDING_NULL
	 * messages read its page count to decide the empty state.
	 */
	private QueryResult<Map<String, Object>> result;//
	
	private ImageView img_zwsu; //无订单图标
	private TextView tv_zwsu;//没有数据
	
	/**
	 * Page index last fetched through load-more; onLoadMore compares it with the condition's page
	 * index so the same page is not requested twice.
	 */
	private int currentPage = 0;
	long exitTime = 0L;
	 
	private Session session;
	private PopupWindow popupwindow;
	private PopupWindow popupwindowstate;
	
	private  Baomu51Application applicationCustomer;
	
	//订单类型
	private Button btn_all_order;//全部订单
	private Button btn_lsxsg_order;//临时小时工
	private Button btn_bmfgz_order;//保姆发工资
	private Button btn_hg_order;//护工服务
	private Button btn_hytc_order;//会员特惠项目
	private Button btn_zzfwf_order;//增值服务费
	//订单状态
	private Button btn_qbstate_order;//全部状态
	private Button btn_dzf_order;//待支付
	private Button btn_yzf_order;//已支付
	private Button btn_dpj_order;//待评价
	private Button btn_ypj_order;//已评价
	private Button btn_ywc_order;//已完成
	private Button btn_yqx_order;//已取消
	public OrderActivity() {
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        //推送
        PushAgent.getInstance(this).onAppStart();
        Baomu51Application.getInstance().addActivity(this);
        
        loading=(LinearLayout)findViewById(R.id.loading);
		applicationCustomer = (Baomu51Application) getApplication();
		applicationCustomer.addActivity(this);		
		orderActivity = this;		
		// Must exist before runInMainThread is called; because it is created on the main thread,
		// every runnable posted to it runs there.
		handler = new Handler();

		findViewById(R.id.back).setOnClickListener(this);
		
		//类型
		layout_leixing = (RelativeLayout) findViewById(R.id.layout_leixing);
		layout_leixing.setOnClickListener(this);
		order_leixing = (TextView) findViewById(R.id.order_leixing);
		//状态
		layout_zhuangtai = (RelativeLayout) findViewById(R.id.layout_zhuangtai);
		layout_zhuangtai.setOnClickListener(this);
		order_zhuangtai = (TextView) findViewById(R.id.order_zhuangtai);
		
		search_chonse_down_lin_one = findViewById(R.id.search_chonse_down_lin_one);
		search_chonse_down_lin_two = findViewById(R.id.search_chonse_down_lin_two);

		//向上的箭头
		order_chose_img_one = (ImageView)findViewById(R.id.order_chose_img_one);
		order_chose_img_two = (ImageView)findViewById(R.id.order_chose_img_two);
		
		img_zwsu = (ImageView)findViewById(R.id.img_zwsu);
		tv_zwsu = (TextView)findViewById(R.id.tv_zwsu);
		
		//订单列表
		OrderListView = (XListView) findViewById(R.id.order_activity_listview);
		OrderListView.setOnItemClickListener(this);
		OrderListView.setHeaderDividersEnabled(false);
		OrderListView.setFooterDividersEnabled(false);
		// Pull-to-load starts disabled; updateListView enables it only after a full page of 10
		// rows arrives.
		OrderListView.setPullLoadEnable(false);		
		OrderListView.setPullRefreshEnable(true);
		OrderListView.setXListViewListener(this);
		
		// The adapter also gets handler_aunt_info, so it can post messages to this activity's
		// main-thread queue.
		order_adapter = new OrederListViewAdapter(orderActivity, order_list, handler_aunt_info);
		OrderListView.setAdapter(order_adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity1");//统计订单界面返回数量
			this.finish();
			break;
		case R.id.layout_leixing://订单类型
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity2");//点击订单类型
			// A second tap on the same header closes the open popup. Otherwise a new popup is
			// built each time, which also refreshes the button fields that the cases below read.
			if(popupwindow != null&&popupwindow.isShowing()){
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();// 加载数据
				// 这里就是关键的一行，显示的是PopupWindow跟随的那个组件
				popupwindow.showAsDropDown(v, 0, 5);
				// Hides both dimming masks first, so only the mask under the popup just opened
				// becomes visible.
				bgchange();
				search_chonse_down_lin_one.setVisibility(View.VISIBLE);//
			}
			break;
		case R.id.layout_zhuangtai://订单状态
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity9");//点击了订单状态
			if(popupwindowstate != null&&popupwindowstate.isShowing()){
				popupwindowstate.dismiss();
			} else {
				initStatemPopupWindowView();// 加载数据
				// 这里就是关键的一行，显示的是PopupWindow跟随的那个组件
				popupwindowstate.showAsDropDown(v, 0, 5);
				bgchange();
				search_chonse_down_lin_two.setVisibility(View.VISIBLE);//
			}
			break;
		//订单类型
		case R.id.btn_all_order:
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity3");//点击全部订单
			// The button's label text is the filter value. mkSearchEmployerQueryStringMap turns it
			// into the request field, and ordertype() reloads from page 0.
			ordertype  = btn_all_order.getText().toString();
			order_leixing.setText(ordertype);
			ordertype();
			popupwindow.dismiss();
			break;
		case R.id.btn_hg_order:
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity4");//点击护工
			ordertype  = btn_hg_order.getText().toString();
			order_leixing.setText(ordertype);
			ordertype();
			popupwindow.dismiss();
			break;
		case R.id.btn_lsxsg_order:
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity5");//点击临时小时工
			ordertype  = btn_lsxsg_order.getText().toString();
			order_leixing.setText(ordertype);
			ordertype();
			popupwindow.dismiss();
			break;	
		case R.id.btn_bmfgz_order:
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity6");//点击保姆发工资
			ordertype  = btn_bmfgz_order.getText().toString();
			order_leixing.setText(ordertype);
			ordertype();
			popupwindow.dismiss();
			break;
		case R.id.btn_hytc_order:
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity7");//点击会员特惠
			ordertype  = btn_hytc_order.getText().toString();
			order_leixing.setText(ordertype);
			ordertype();
			popupwindow.dismiss();
			break;
		case R.id.btn_zzfwf_order:
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity8");//点击增值服务费
			ordertype  = btn_zzfwf_order.getText().toString();
			order_leixing.setText(ordertype);
			ordertype();
			popupwindow.dismiss();
			break;
		//订单状态
		case R.id.btn_qbstate_order://点击了全部
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity10");
			// Same pattern for status: the label is stored, shown in the header, and the list
			// reloads from page 0 with both current filters.
			orderstate = btn_qbstate_order.getText().toString();
			order_zhuangtai.setText(orderstate);
			ordertype();
			popupwindowstate.dismiss();
			break;
		case R.id.btn_dzf_order://点击了待支付
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity11");
			orderstate = btn_dzf_order.getText().toString();
			order_zhuangtai.setText(orderstate);
			ordertype();
			popupwindowstate.dismiss();
			break;
		case R.id.btn_yzf_order://点击了已支付
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity12");
			orderstate = btn_yzf_order.getText().toString();
			order_zhuangtai.setText(orderstate);
			ordertype();
			popupwindowstate.dismiss();
			break;
		case R.id.btn_dpj_order://点击了待评价
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity13");
			orderstate = btn_dpj_order.getText().toString();
			order_zhuangtai.setText(orderstate);
			ordertype();
			popupwindowstate.dismiss();
			break;
		case R.id.btn_ypj_order://点击了已评价
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity14");
			orderstate = btn_ypj_order.getText().toString();
			order_zhuangtai.setText(orderstate);
			ordertype();
			popupwindowstate.dismiss();
			break;
		case R.id.btn_ywc_order://点击了已完成
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity15");
			orderstate = btn_ywc_order.getText().toString();
			order_zhuangtai.setText(orderstate);
			ordertype();
			popupwindowstate.dismiss();
			break;
		case R.id.btn_yqx_order://点击了已取消
			MobclickAgent.onEvent(OrderActivity.this, "OrderActivity16");
			orderstate = btn_yqx_order.getText().toString();
			order_zhuangtai.setText(orderstate);
			ordertype();
			popupwindowstate.dismiss();
			break;
		default:
			break;
		}
	}
	
    /**
     * Also runs as the popups' dismiss listener, so closing a popup by any route removes the
     * dimming.
     */
    public void bgchange() {// 隐藏两个变暗遮罩
    	search_chonse_down_lin_one.setVisibility(View.INVISIBLE);
    	search_chonse_down_lin_two.setVisibility(View.INVISIBLE);
	}
    
	/**
	 * 点击按钮后加载订单
	 */
	public void ordertype(){
		// Restarts from the first page using the current type and status labels. If there is no
		// session, user or user id, nothing is loaded and the list keeps its rows.
		currentPage = 0;
		OrderListView.setPullLoadEnable(false);	
		
		session = Baomu51Application.getInstance().getSession();
		if (session != null) {
			if (session.getUser() != null) {
				if (session.getUser().getId() != null) {
					//获取我的订单
					queryCondition = QueryCondition.makeDefaultQueryCondition();
					queryCondition.resetPageInfo();
					load = true;
					// Old rows are cleared before the request starts, so the previous filter's
					// orders are not shown while the new page loads.
					order_list.clear();
					order_adapter.clear(order_list);
					
					LoadOrderList();
				}
			}
		}
	}
		
	/**
	 * 订单类型
	 */
	public void initmPopupWindowView() {
		// # 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.order_popupwindow_show, null, false);
		// # 创建PopupWindow实例，宽度填满，高度自适应
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//点击外面是否自动隐藏
		popupwindow.setOutsideTouchable(true);
		//获取焦点
		popupwindow.setFocusable(true);
		// 必须要设置setBackgroundDrawable，要不点击外部不会消失
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		popupwindow.setBackgroundDrawable(dw);
		// Every dismissal, including an outside tap, goes through bgchange and hides the masks.
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bgchange();
			}
		});
		// 触摸弹窗视图时关闭弹窗
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupwindow && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;

				}
				// Returning false leaves the touch unconsumed, so the view can still handle it
				// after the popup is dismissed.
				return false;
			}
		});

		// These fields are reassigned on every popup build; onClick reads their text, so they
		// always refer to the buttons of the latest popup.
		btn_all_order = (Button) customView.findViewById(R.id.btn_all_order);
		btn_lsxsg_order = (Button) customView.findViewById(R.id.btn_lsxsg_order);
		btn_bmfgz_order = (Button) customView.findViewById(R.id.btn_bmfgz_order);
		btn_hg_order = (Button) customView.findViewById(R.id.btn_hg_order);
		btn_hytc_order = (Button) customView.findViewById(R.id.btn_hytc_order);
		btn_zzfwf_order = (Button) customView.findViewById(R.id.btn_zzfwf_order);

		btn_all_order.setOnClickListener(this);
		btn_lsxsg_order.setOnClickListener(this);
		btn_bmfgz_order.setOnClickListener(this);
		btn_hg_order.setOnClickListener(this);
		btn_hytc_order.setOnClickListener(this);
		btn_zzfwf_order.setOnClickListener(this);
	}
	
	/**
	 * 订单状态
	 */
	public void initStatemPopupWindowView() {
		// # 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.order_state_popupwindow_show, null, false);
		// # 创建PopupWindow实例，宽度填满，高度自适应
		popupwindowstate = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//点击外面是否自动隐藏
		popupwindowstate.setOutsideTouchable(true);
		//获取焦点
		popupwindowstate.setFocusable(true);
		// 必须要设置setBackgroundDrawable，要不点击外部不会消失
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// Same setup as the type popup: outside taps dismiss it, and dismissing hides the masks.
		popupwindowstate.setBackgroundDrawable(dw);
		popupwindowstate.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bgchange();
			}
		});
		// 触摸弹窗视图时关闭弹窗
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupwindowstate && popupwindowstate.isShowing()) {
					popupwindowstate.dismiss();
					popupwindowstate = null;

				}
				return false;
			}
		});
		// Rebound on every build, for the same reason as the type buttons.
		btn_qbstate_order = (Button)customView.findViewById(R.id.btn_qbstate_order);
		btn_dzf_order = (Button)customView.findViewById(R.id.btn_dzf_order);
		btn_yzf_order = (Button)customView.findViewById(R.id.btn_yzf_order);
		btn_dpj_order = (Button)customView.findViewById(R.id.btn_dpj_order);
		btn_ypj_order = (Button)customView.findViewById(R.id.btn_ypj_order);
		btn_ywc_order = (Button)customView.findViewById(R.id.btn_ywc_order);
		btn_yqx_order = (Button)customView.findViewById(R.id.btn_yqx_order);
				
		btn_qbstate_order.setOnClickListener(this);
		btn_dzf_order.setOnClickListener(this);
		btn_yzf_order.setOnClickListener(this);
		btn_dpj_order.setOnClickListener(this);
		btn_ypj_order.setOnClickListener(this);
		btn_ywc_order.setOnClickListener(this);
		btn_yqx_order.setOnClickListener(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    	// Reloads the first page every time the screen becomes visible, using the same steps as
    	// ordertype(). The ordertype and orderstate labels are not reset, so the chosen filters
    	// survive leaving and returning.
    	currentPage = 0;
		OrderListView.setPullLoadEnable(false);	
		// The analytics session opened here is closed in onPause.
		MobclickAgent.onResume(this);
		session = Baomu51Application.getInstance().getSession();
		if (session != null) {
			if (session.getUser() != null) {
				if (session.getUser().getId() != null) {
					queryCondition = QueryCondition.makeDefaultQueryCondition();
					queryCondition.resetPageInfo();
					load = true;
					order_list.clear();
					order_adapter.clear(order_list);
					
					LoadOrderList();
				}
			}
		}	
		
		
		// A pending push payload is read and then cleared in the application, so it is consumed
		// only once.
		String custom = Baomu51Application.getInstance().getUmengPush();
        if(custom!=null){
        	String[] customs=custom.split(";");
            Baomu51Application.getInstance().setUmengPush(null);
            if("xiaoshigongpingjia".equals(customs[1])){
            }else if("hugongpingjia".equals(customs[1])){
            }
        }
	}

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public void onRefresh() {
		// Keeps the current condition and filters and only rewinds paging; queryCondition must
		// already have been built by onResume or ordertype(). The list is not cleared here; the
		// callbacks clear it when the answer for page 0 arrives.
		queryCondition.resetPageInfo();
		currentPage = 0;
		OrderListView.setPullLoadEnable(false);	

		LoadOrderList();
	}

	@Override
	public void onLoadMore() {
		// The page index moves past currentPage only after updateListView saw a full page. For
		// example, if nextPage moves it from 0 to 1, currentPage becomes 1 and page 1 is fetched.
		// A second pull before that runs finds 1 < 1 false and only stops the indicator.
		if (currentPage < queryCondition.getPageInfo().getPageIndex()) {
			currentPage = queryCondition.getPageInfo().getPageIndex();
			LoadOrderList();
		} else {
			myOnLoad();
		}
	}
	
	/**
	 * Called only from main-thread callbacks. It shows the loading view, takes a new generation
	 * number and starts one new thread per call, so the network request never blocks the UI.
	 */
	private synchronized void LoadOrderList() {
		loading.setVisibility(View.VISIBLE);
		isLoading = true;
		final int gen = ++loadGeneration;
		 

		Thread thread = new Thread(new Runnable() {
			@Override
			@SuppressWarnings("unused")
			public void run() {
				try {
					// Blocking fetch and transform on the worker thread; an IOException from
					// either is handled by the catch below.
					final QueryResult<Map<String, Object>> pageResult = JsonLoader.getLoader("https://www.app-service.example/wcfayi/appdata.svc/i_g_wodedingdan",
							mkSearchEmployerQueryStringMap(), orderActivity).transform(OrdersQueryResultTransformer.getInstance());
					
					LogUtil.e("TAG", "=====getDataInfo=======" + pageResult.getDataInfo());
					
					if (pageResult != null && pageResult.getDataInfo() != null && !pageResult.getDataInfo().isEmpty()) {
						hasMore = true;

						// A non-empty page is applied on the main thread, where the list and
						// adapter are touched.
						orderActivity.runInMainThread(new Runnable() {
							
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								// Drops the answer if a newer load started after this one.
								if (gen != loadGeneration) {
									return;
								}
								result = pageResult;
								PageInfo pageInfo = queryCondition.getPageInfo();
								// At page 0 the old rows are cleared before appending, so a
								// refresh replaces the list instead of growing it.
								if (pageInfo.getPageIndex() == 0) {
									if (order_list.size() > 0 && order_list != null) {
										order_list.clear();
									}
								}
								load = false;
								updateListView(result);
							}
						});
					} else {
						// No rows came back: stop the indicators. On the first page, also clear
						// the list and ask for the empty-state view.
						hasMore = false;

						orderActivity.runInMainThread(new Runnable() {
							@Override
							public void run() {
								if (gen != loadGeneration) {
									return;
								}
								result = pageResult;
								myOnLoad();
								int index = queryCondition.getPageInfo().getPageIndex();
								if (index == 0) {
									load = false;
									// Queued on the main thread's message queue, so it is handled
									// after this runnable finishes and result is already set.
									handler_aunt_info.sendEmptyMessage(LOADING_ZHIDING_NULL);
									if (order_list.size() > 0 && order_list != null) {
										order_list.clear();
									}

									order_adapter.notifyDataSetChanged();
								}
							}
						});
					}
				} catch (IOException e) {
					// On a network failure result is left unchanged; the toast also disables both
					// pull gestures.
					showNetworkErrorToast();
				} finally {
					// Runs on every outcome. Both handlers were created on the main thread and
					// share its queue, so HIDE_LOADING is handled after any runnable posted above.
					isLoading = false;	
					handler_aunt_info.sendEmptyMessage(HIDE_LOADING);
				}
			}
		});
		thread.start();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// Appends the page's rows to order_list. At page 0 it also passes the list to the adapter
		// and stops the refresh indicator. Ten rows, matching pageSize, means more may exist.
		if (result.getDataInfo() == null || result.getDataInfo().size() <= 0) {
			OrderListView.setPullLoadEnable(false);	
			myOnLoad();
			return;
		} else {
			order_list.addAll(result.getDataInfo());
			
			if (result.getDataInfo() != null
					&& result.getDataInfo().size() > 0) {
				if (queryCondition.getPageInfo().getPageIndex() == 0) {
					order_adapter.notifyDataSetChanged();
					order_adapter.update(order_list);
					myOnLoad();
				} else {
					order_adapter.notifyDataSetChanged();
				}
				
				//判断是否还有更多数据
				if (result.getDataInfo().size() < 10) {
					OrderListView.setPullLoadEnable(false);	
				} else {
					OrderListView.setPullLoadEnable(true);	
					// The index advances only here, which is what lets onLoadMore see an index
					// greater than currentPage.
					queryCondition.setPageInfo(queryCondition.getPageInfo().nextPage());
				}
			}
		}
    }
	
	/**
	 * Stops both list indicators and stamps the header with the current time of day, formatted for
	 * the device locale.
	 */
	private void myOnLoad() {
		OrderListView.stopRefresh();
		OrderListView.stopLoadMore();
		String time = DateUtils.formatDateTime(orderActivity, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME);
		OrderListView.setRefreshTime(time);
	}
	
	/**
	 * 订单查询参数
	 * @return
	 */
	private Map<String, String> mkSearchEmployerQueryStringMap() {
		// Builds the order query from the paging state, the session user's id and the two filter
		// labels, with a fixed page size of 10. A null or unmatched type label falls through to
		// type code 0, the same code as 全部.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		
			if (queryCondition.getPageInfo() != null) {
				dataMap.put("currentPage", queryCondition.getPageInfo()
						.getPageIndex());
				dataMap.put("pageSize", 10);
			} else {
				dataMap.put("currentPage", 0);
				dataMap.put("pageSize", 10);
			}

		dataMap.put("baomu_id",
				Baomu51Application.getInstance().getSession().getUser().getId());
		dataMap.put("zhuangtai", "");
		
		//订单类型
		if (ordertype != null && ordertype.equals("全部")) {
			dataMap.put("dingdanleixing", 0);
		} else if (ordertype != null && ordertype.equals("积分兑换")) {
			dataMap.put("dingdanleixing", 3);
		} else if (ordertype != null && ordertype.equals("家政保险")) {
			dataMap.put("dingdanleixing", 8);
		} else if (ordertype != null && ordertype.equals("话费充值")) {
			dataMap.put("dingdanleixing", 10);
		} else if (ordertype != null && ordertype.equals("钱包充值")) {
			dataMap.put("dingdanleixing", 9);
		}  else if (ordertype != null && ordertype.equals("增值服务费")) {
			dataMap.put("dingdanleixing", 5);
		}  else if (ordertype != null && ordertype.equals("服务员平台使用费")) {
			dataMap.put("dingdanleixing", 19);
		}
		else {
			dataMap.put("dingdanleixing", 0);
		}
		
		//订单状态
		if (orderstate != null && orderstate.equals("全部")) {
			dataMap.put("zhuangtai", "");//
		} else if (orderstate != null&&orderstate.equals("待支付")) {
			dataMap.put("zhuangtai", "支付等待");
		} else if (orderstate != null&&orderstate.equals("已支付")) {
			dataMap.put("zhuangtai", "支付成功");
		} else if (orderstate != null&&orderstate.equals("待评价")) {
			dataMap.put("zhuangtai", "待评价");
		} else if (orderstate != null&&orderstate.equals("已评价")) {
			dataMap.put("zhuangtai", "已评价");
		} else if (orderstate != null&&orderstate.equals("已完成")) {
			dataMap.put("zhuangtai", "已完成");
		} else if (orderstate != null&&orderstate.equals("已取消")) {
			dataMap.put("zhuangtai", "已取消");
		} else {
			dataMap.put("zhuangtai", "");
		}
		
		return mkQueryStringMap(dataMap);
	}

	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		// Wraps the data in a request envelope with fixed version, sign, data type, token and api
		// key values, plus a new random request id and the current time in milliseconds.
		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("1.0");
		reqProtocol.setSign("1");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("2");

		TelephonyManager telephonyManager = (TelephonyManager) orderActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id from the telephony service serves as the client id; this call needs the
		// phone-state permission at runtime.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("1");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());

		if (dataMap != null) {
			String data = null;
			try {
				// If JSON serialization fails, the exception is swallowed and the envelope is sent
				// with null data.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
			}

			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}
	
    /**
     * Main-thread handler created in onCreate; runInMainThread posts through it.
     */
    private Handler handler;
    
  //更新listView
  	@SuppressWarnings("deprecation")
		private Handler handler_aunt_info = new Handler() {
  		@SuppressWarnings("deprecation")
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			switch (msg.what) {

  			// Always hides the loading view. If the server reported at least one page, it
  			// re-enables pull-to-refresh and hides the empty-state views, undoing an earlier empty
  			// or error state.
  			case HIDE_LOADING://隐藏请求数据显示
  				loading.setVisibility(View.GONE);
  				if (result != null) {
					if (result.getPageInfo().getPageCount() > 0) {
						OrderListView.setPullRefreshEnable(true);
						img_zwsu.setVisibility(View.INVISIBLE);
						tv_zwsu.setVisibility(View.INVISIBLE);
					}
				}
  				break;
  				
  			// Shows the empty icon and text when the server reports zero pages, whichever type is
  			// chosen, and disables both pull gestures. Refresh comes back only through a later
  			// HIDE_LOADING with pages.
  			case LOADING_ZHIDING_NULL://第一页无数据

  				//图标和文字无数据显示
				if (result != null) {
					if (result.getPageInfo().getPageCount() == 0) {
						if ((ordertype != null && ordertype.equals("护工")) || (ordertype != null && ordertype.equals("临时小时工"))) {
							img_zwsu.setVisibility(View.VISIBLE);
							tv_zwsu.setVisibility(View.VISIBLE);
						} else if (ordertype != null && ordertype.equals("全部")) {
							img_zwsu.setVisibility(View.VISIBLE);
							tv_zwsu.setVisibility(View.VISIBLE);
						} else if (ordertype != null && ordertype.equals("保姆发工资")) {
							img_zwsu.setVisibility(View.VISIBLE);
							tv_zwsu.setVisibility(View.VISIBLE);
						} 
						
						img_zwsu.setVisibility(View.VISIBLE);
						tv_zwsu.setVisibility(View.VISIBLE);
						OrderListView.setPullRefreshEnable(false);
						OrderListView.setPullLoadEnable(false);
					} 
				}
  				break;
  			case UPDATE_LISTVIEW:
  			order_adapter.notifyDataSetChanged();
     			break;
  			}
  		}
  	};
  	
    /**
     * Can be called from any thread because the toast is built in a posted runnable. A plain
     * TextView replaces the default toast view so the text uses the app's colour.
     */
    public void showToastText(final String message) {
    	runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(orderActivity, message, Toast.LENGTH_LONG);
		    	toast.setGravity(Gravity.CENTER, 0, 0);
		    	
				TextView textView = new TextView(getApplicationContext());
				textView.setText(message);
				textView.setTextColor(orderActivity.getResources().getColor(R.color.app_dark_background));
				toast.setView(textView);
		        toast.show();
			}
		});
    }
    
    /**
     * Besides the message, it disables both pull gestures until a later load reports pages.
     */
    public void showNetworkErrorToast() {
    	
    	runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(orderActivity, getString(R.string.app_net_error), Toast.LENGTH_LONG);
		    	toast.setGravity(Gravity.CENTER, 0, 0);

		    	TextView textView = new TextView(getApplicationContext());
		    	textView.setText(getString(R.string.app_net_error));
		    	textView.setTextColor(orderActivity.getResources().getColor(R.color.app_dark_background));
		    	toast.setView(textView);
		        toast.show();
		        
		        OrderListView.setPullRefreshEnable(false);
				OrderListView.setPullLoadEnable(false);
			}
		});
    }
    
    /**
     * Needs handler, so it must not be called before onCreate.
     */
    public void runInMainThread(Runnable runnable) {
    	handler.post(runnable);
    }
    
  	/**
  	 * Header rows whose clicks open and close the type and status popups.
  	 */
  	private RelativeLayout layout_leixing;
  	private RelativeLayout layout_zhuangtai;
}
