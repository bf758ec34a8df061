/*
 * Shows a pageable list of nearby employers, with a banner carousel above it and city, filter and
 * sort controls that rebuild the query. Each HTTP request runs on its own background thread.
 * Results come back to the main thread through mainActivity.runInMainThread, the plain handler, or
 * handlerui, whose message codes 1 to 4 end a load, restart a load, bind the carousel adapter and
 * advance the carousel. The shared queryCondition holds the city, the filters, the sort and the
 * PageInfo. mkSearchEmployerQueryStringMap turns it into request parameters, and updateListView
 * writes the server's PageInfo back into it. listDataAdditive decides whether a delivered page is
 * appended or replaces the rows, and the button labels are restored from the application's saved
 * search preferences.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.main.Cnn_MessAge_Activity;
import com.zenrolia.android.worker.func.main.EmployerDetailActivity;
import com.zenrolia.android.worker.func.main.HomeEventsActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.MakeMoneyAcitivity;
import com.zenrolia.android.worker.func.main.NearbyCitySelectorActivity;
import com.zenrolia.android.worker.func.main.WinningAuntActivity;
import com.zenrolia.android.worker.func.main.adapter.Home_Acc_Manager_Adapter;
import com.zenrolia.android.worker.func.main.adapter.SearchEmployerListViewAdapter;
import com.zenrolia.android.worker.func.main.fragments.helper.CityConditionSelector;
import com.zenrolia.android.worker.func.main.fragments.helper.CityConditionSelector.OnCitySelected;
import com.zenrolia.android.worker.func.main.fragments.helper.ComplexQuerySelector;
import com.zenrolia.android.worker.func.main.fragments.helper.FilterConditionSelector;
import com.zenrolia.android.worker.func.main.fragments.helper.FilterConditionSelector.OnDismissBtListener;
import com.zenrolia.android.worker.func.main.fragments.helper.FilterConditionSelector.OnFilterConditionSelectedListener;
import com.zenrolia.android.worker.func.main.fragments.helper.FilterConditionSelector.OnRefreshBtListener;
import com.zenrolia.android.worker.func.main.fragments.helper.SortSelector;
import com.zenrolia.android.worker.func.main.fragments.helper.SortSelector.OnSortSelectedListener;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.CnnManagerImg;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.InnerData.OnCategoryLoadedListener;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.QueryCondition.ChangedListener;
import com.zenrolia.android.worker.inf.data.QueryCondition.Item;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.PullToRefreshView;
import com.zenrolia.android.worker.inf.util.PullToRefreshView.OnFooterRefreshListener;
import com.zenrolia.android.worker.inf.util.PullToRefreshView.OnHeaderRefreshListener;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.ContactDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Nearby-employer list with a banner carousel on top. Every city, filter, sort or category change
 * goes through queryCondition.fireChanged(), which reaches onConditionChanged through the change
 * listener registered in initConditions. A load then starts only if none is already running.
 */
public class SearchEmployerFragment extends Fragment implements OnClickListener, OnCitySelected, ChangedListener, OnScrollListener,
		OnFilterConditionSelectedListener, OnSortSelectedListener, OnItemClickListener, OnCategoryLoadedListener, OnHeaderRefreshListener, OnFooterRefreshListener 
{

	private static final String LOG_TAG = "SearchEmployerFragment";

	private View view;

	private Button city_btn;

	private Button cs_sort;
	
	private Button part_btn;

	private Button type_btn;

	private Button capacity_btn;

	private Button salary_btn;

	private Button carousel_cancel;

	private FilterConditionSelector filterConditionSelector;

	private CityConditionSelector cityConditionSelector;

	private SortSelector sortSelector;

	private ComplexQuerySelector complexQuerySelector;

	private MainActivity mainActivity;

	private ListView searchEmployerListView;

	private LinearLayout lineBar;

	private String cityString = null;

	/**
	 * Decoded carousel response. It is written by the carousel thread and read only on that
	 * thread.
	 */
	private RespProtocol respProtocol;

	/**
	 * Status of the last carousel response; only 0 leads to building the carousel.
	 */
	private int status;

	private QueryCondition queryCondition;

	private SearchEmployerListViewAdapter adapter;

	private Handler handler;

	private String dataUrl;

	/**
	 * Latest list page. It is written by whichever list thread finished last (initial load, footer
	 * or header refresh) and read on the main thread by the runnable that passes it to
	 * updateListView.
	 */
	private QueryResult<Map<String, Object>> result;

	/**
	 * Response of the contact check started from onCreateView; its first data row decides which
	 * ContactDialog, if any, is shown.
	 */
	private QueryResult<Map<String, Object>> result1;

	/**
	 * Thread of the last header refresh, running mRunnable.
	 */
	private Thread mThread;

	/**
	 * Set while a list request thread runs. safeLoading starts nothing while it is true, so the
	 * filter and sort callbacks clear it before firing their change, or their reload would be
	 * dropped.
	 */
	private boolean isLoading = false;

	/**
	 * Monitor for the onScroll body, so the page step and fireChanged run as one unit.
	 */
	private Object lock = new Object();

	private int redundance = -1;

	/**
	 * Pull-to-refresh container; its header and footer pulls reach onHeaderRefresh and
	 * onFooterRefresh.
	 */
	private PullToRefreshView mPullToRefreshView;

	/** 选择城市后第一次调用true需要执行的方法 **/
	private boolean listDataAdditive = false;

	/**
	 * Set by onCitySelected. The next onResume detaches the adapter from the list, so the old
	 * city's rows disappear, and then clears the flag.
	 */
	private boolean isCitySwitch = false;

	/**
	 * Loading indicator and its text. onConditionChanged shows them; handlerui message 1,
	 * setDataMethod, onResume (one second after it finds data) and onDestroy hide them.
	 */
	private ProgressBar fj_progressBar;

	private TextView fj_jiazai;

	/**
	 * Inflated my_toast layout used by the offline toast in setDataMethod.
	 */
	private View toastView;

	private Toast toast;

	/**
	 * Row map of the last clicked list item, serialized into the detail intent.
	 */
	private Map<String, Object> item;
	
	/**
	 * Stays true unless initConditions finds the saved default city in CITY_LIST. While true, the
	 * first city of the list is used instead.
	 */
	private boolean isCity = true;

	/**
	 * Pager adapter built in handlerui message 3 from the static banner list and the image loader.
	 */
	private Home_Acc_Manager_Adapter home_acc_manager_adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		// mainActivity is set before anything else because isCityList may finish it, and every
		// load helper reads it for the device id and for main-thread hand-offs.
		this.mainActivity = (MainActivity) getActivity();
		// With an empty city list the coordinates are zeroed and the login screen is started, but
		// the view is still inflated and returned below.
		isCityList();
		for(Item item : InnerData.CITY_LIST){
			LogUtil.e("onCreateView1", "==================" + item.getValue() + ":" + item.getCode());
		}
		this.view = inflater.inflate(R.layout.frg_search_employer, container, false);

		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		this.fj_progressBar = (ProgressBar) view.findViewById(R.id.fj_progressBar);
		this.fj_jiazai = (TextView) view.findViewById(R.id.fj_jiazai);
		// The pager is created here but added to the carousel layout only by initviewpager, once
		// banner data has arrived.
		viewpager = new ViewPager(getActivity());
		// initConditions must run before sefCommand. sefCommand hands queryCondition to the three
		// selectors, and initValue inside it calls fireChanged(), which needs this fragment
		// registered as change listener. That fire reaches onConditionChanged, so the progress
		// views found above must already be set.
		this.initConditions();
		this.sefCommand();

		// 调用访问接口，推送顶部数据
		this.carouselRemoteEmployers();
		// 调用访问接口，判断跳转界面
		this.loadRemoteEmployers1();
		// The load started through initValue hands its result to the main thread, which is still
		// busy in this method, so the list view and adapter are in place before updateListView
		// reads them.
		this.searchEmployerListView = (ListView) view.findViewById(R.id.searchEmployerListView);
		// An adapter surviving from an earlier view is reused, so recreating the view keeps the
		// rows it already holds.
		if (this.adapter == null)
			this.adapter = new SearchEmployerListViewAdapter(getActivity());
		this.searchEmployerListView.setAdapter(this.adapter);
		this.searchEmployerListView.setOnItemClickListener(this);

		// 下拉刷新注册监听
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 上滑加载注册监听
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Seeds the header's last-updated text before any pull has happened.
		mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());
		return this.view;
	}

	/**
	 * Banner container. The close button hides it, and setDataMethod makes it visible again on the
	 * next onStart.
	 */
	private RelativeLayout rela_carousel;

	/**
	 * One dot per banner. Dot i is dark when the selected page modulo the banner count equals i;
	 * for example page 7 with 3 banners darkens dot 1.
	 */
	private ImageView[] dotView;
	private List<ImageView> dotViewsList;
	private ImageLoader imageLoader;
	// 频道List集合
	public static ArrayList<CnnManagerImg> list;

	/**
	 * Carousel pager. Its current item comes from home_acc_manager_pager, which only grows.
	 */
	private ViewPager viewpager;

	private LinearLayout ll_searchEmployer_carousel;
	// 获得item
	private Map<String, Object> tmap;
	private List<Map<String, Object>> tList;
	/**
	 * Data part of the carousel response, read by the runnable posted to handler.
	 */
	private QueryResult<Map<String, Object>> carouselResult;
	/**
	 * Row of dots under the banners, rebuilt on each carousel delivery.
	 */
	private LinearLayout dotLayout;
	private ImageView imageView;
	/**
	 * Screen height in pixels, shared statically; the carousel pager gets a tenth of it.
	 */
	public static int height;
	/**
	 * Turns carousel rows into CnnManagerImg entries and builds one dot per row. The URL,
	 * URL_TUPIAN and BIAOTI values fill the link, image and title, and a missing key becomes the
	 * text "null" through string concatenation. Each call replaces the static list, so intentCMA
	 * and the pager adapter see only the newest banners. With three rows, three 20 by 20 dots are
	 * added and only the first starts dark.
	 */
	private void initviewpagerurl(List<Map<String, Object>> li) {
		list = new ArrayList<CnnManagerImg>();
		dotLayout = (LinearLayout) view.findViewById(R.id.carousel_origin_ll);
		// Old dots are removed first, so a second delivery does not double the row.
		if(dotLayout.getChildCount()!=0){
			dotLayout.removeAllViews();
		}
		dotView = new ImageView[li.size()];
		LogUtil.e("TAG", "==========" + dotView.length);
		for (int i = 0; i < li.size(); i++) {
			CnnManagerImg cnnimg = new CnnManagerImg();
			cnnimg.setLink("" + li.get(i).get("URL"));
			cnnimg.setSrc_android("" + li.get(i).get("URL_TUPIAN"));
			cnnimg.setTitle("" + li.get(i).get("BIAOTI"));
			LogUtil.e("initviewpagerurl", "====" + li.get(i).get("URL") + "====" + li.get(i).get("URL_TUPIAN") + "====" + li.get(i).get("BIAOTI"));
			list.add(cnnimg);
			imageView = null;
			if (mainActivity != null) {
				imageView = new ImageView(mainActivity);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			// A 20 px left margin spaces the dots; the first dot gets it as well.
			lp.setMargins(20, 0, 0, 0);
			imageView.setLayoutParams(lp);
			dotView[i] = imageView;
			if (i == 0) {
				dotView[i].setBackgroundResource(R.drawable.employer_detail_dot_dark);
			} else {
				dotView[i].setBackgroundResource(R.drawable.employer_detail_dot_light);
			}
			dotLayout.addView(imageView);

		}
		// The pager is set up only when there is at least one banner, since onPageSelected divides
		// by the list size.
		if (list.size() != 0 && list != null) {
			this.initviewpager();
		}
		// A push payload that arrived before the banners were loaded waits in the application;
		// this call handles it now that the list exists.
		this.intentCMA();

	}

	/**
	 * Sizes the pager to a tenth of the screen height (1920 px gives 192 px), adds it to the
	 * carousel layout and installs the page listener. It then asks handlerui, with message 3, to
	 * bind the adapter and start advancing.
	 */
	@SuppressLint("InlinedApi")
	private void initviewpager() {
		if(mainActivity == null){
			mainActivity = new MainActivity();
		}
		Display mDisplay = mainActivity.getWindowManager().getDefaultDisplay();
		height = mDisplay.getHeight();
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 10);
		viewpager.setBackgroundResource(R.color.color_white_ffffff);
		viewpager.setLayoutParams(par);
		ll_searchEmployer_carousel.addView(viewpager);
		ll_searchEmployer_carousel.invalidate();
		imageLoader=ImageLoader.getInstance();
		viewpager.setOnPageChangeListener(onpagerchangelistener);
		handlerui.sendEmptyMessage(3);
	}
	
	/**
	 * Sends the user back to login when no cities are loaded. Zeroed coordinates make the next
	 * list request send "0.0" for both.
	 */
	private void isCityList() {
		if(InnerData.CITY_LIST.size() == 0 ){
				Baomu51Application.getInstance().setJingdu(0.0);
				Baomu51Application.getInstance().setWeidu(0.0);
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				mainActivity.finish();
		}
	}
	
	
	/**
	 * 下接控键的赋值
	 */
	private TextView cs_filter_part_line;
	private TextView cs_filter_type_line;
	private TextView cs_filter_capacity_line;
	private TextView cs_filter_salary_line;
	/**
	 * Arrow buttons next to the four filter tabs. The open tab shows the up-dark triangle, and the
	 * dismiss callbacks set in onClick reset it to down-light.
	 */
	private Button cs_filter_part_arrow;
	private Button cs_filter_type_arrow;
	private Button cs_filter_capacity_arrow;
	private Button cs_filter_salary_arrow;
	/**
	 * Finds the header views, sizes the banner box and restores the saved labels through
	 * initValue. It then wires the click listeners and creates the city, filter, sort and complex
	 * selectors. initValue runs before the selectors exist; its fireChanged needs only the change
	 * listener.
	 */
	private void sefCommand() {
		// Created on the main thread before initValue, because the load that initValue starts may
		// post its empty-result branch to this handler.
		this.handler = new Handler();
		this.lineBar = (LinearLayout) this.view.findViewById(R.id.lineBar);
		this.cs_filter_part_line = (TextView) this.view.findViewById(R.id.cs_filter_part_line);
		this.cs_filter_type_line = (TextView) this.view.findViewById(R.id.cs_filter_type_line);
		this.cs_filter_capacity_line = (TextView) this.view.findViewById(R.id.cs_filter_capacity_line);
		this.cs_filter_salary_line = (TextView) this.view.findViewById(R.id.cs_filter_salary_line);
		this.cs_filter_part_arrow = (Button) this.view.findViewById(R.id.cs_filter_part_arrow);
		this.cs_filter_type_arrow = (Button) this.view.findViewById(R.id.cs_filter_type_arrow);
		this.cs_filter_capacity_arrow = (Button) this.view.findViewById(R.id.cs_filter_capacity_arrow);
		this.cs_filter_salary_arrow = (Button) this.view.findViewById(R.id.cs_filter_salary_arrow);

		this.part_btn = (Button) this.view.findViewById(R.id.cs_filter_part);
		this.type_btn = (Button) this.view.findViewById(R.id.cs_filter_type);
		this.capacity_btn = (Button) this.view.findViewById(R.id.cs_filter_capacity);
		this.salary_btn = (Button) this.view.findViewById(R.id.cs_filter_salary);
		this.city_btn = (Button) this.view.findViewById(R.id.cs_city);

		this.cs_sort = (Button) this.view.findViewById(R.id.cs_sort);

		this.ll_searchEmployer_carousel = (LinearLayout) this.view.findViewById(R.id.ll_searchEmployer_carousel);
		this.rela_carousel = (RelativeLayout) this.view.findViewById(R.id.rela_carousel);
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		int height = mDisplay.getHeight();

		// The banner box takes a tenth of the screen height, the same as the pager placed inside
		// it later.
		this.rela_carousel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 10));
		this.carousel_cancel = (Button) this.view.findViewById(R.id.carousel_cancel);
		// This text stays only when no saved search preferences exist; otherwise initValue
		// overwrites it right away.
		this.city_btn.setText("aaaa");
		initValue();
		
		this.part_btn.setOnClickListener(this);
		
		this.type_btn.setOnClickListener(this);
		this.capacity_btn.setOnClickListener(this);
		this.salary_btn.setOnClickListener(this);
		
		
		this.city_btn.setOnClickListener(this);
		this.cs_sort.setOnClickListener(this);
		this.carousel_cancel.setOnClickListener(this);

		// The city selector gets no queryCondition and reports the new city through
		// onCitySelected, which updates the condition itself.
		this.cityConditionSelector = new CityConditionSelector();
		this.cityConditionSelector.setActivity((MainActivity) getActivity());
		this.cityConditionSelector.setOnCitySelectedListener(this);

		this.filterConditionSelector = new FilterConditionSelector();
		this.filterConditionSelector.setActivity((MainActivity) getActivity());
		this.filterConditionSelector.setFragmentView(this.view);
		this.filterConditionSelector.setQueryCondition(this.queryCondition);
		this.filterConditionSelector.setOnFilterConditionSelectedListener(this);

		this.sortSelector = new SortSelector();
		this.sortSelector.setQueryCondition(this.queryCondition);
		this.sortSelector.setActivity((MainActivity) getActivity());
		this.sortSelector.setFragmentView(this.view);
		this.sortSelector.setOnSortSelectedListener(this);

		this.complexQuerySelector = new ComplexQuerySelector();
		this.complexQuerySelector.setQueryCondition(this.queryCondition);
		this.complexQuerySelector.setActivity((MainActivity) getActivity());
		this.complexQuerySelector.setFragmentView(this.view);
	}

	/**
	 * Restores the button texts from the saved search preferences, falling back to the
	 * application's default city and the four default filter labels, and records the city as
	 * recently visited. Only the texts are restored; the condition codes stay as initConditions
	 * set them. hasMore is cleared and fireChanged then starts the first list load through
	 * onConditionChanged.
	 */
	private void initValue() {
    	SharedPreferences spf = Baomu51Application.getInstance().getSearchEmployer();
    	if(spf != null ){
    		this.city_btn.setText(spf.getString("city", Baomu51Application.getInstance().getDefaultCity()));
    		Baomu51Application.getInstance().setRecentVisitCitys(spf.getString("city", Baomu51Application.getInstance().getDefaultCity()));
    		this.part_btn.setText(spf.getString("part", "所在区域"));
    		this.type_btn.setText(spf.getString("type", "工作类型"));
    		this.capacity_btn.setText(spf.getString("capablity", "工作内容"));
    		this.salary_btn.setText(spf.getString("salary", "工资范围"));
    		// With hasMore false, onScroll requests no further page until onFooterRefresh sets it
    		// true again.
    		hasMore = false;
    		this.queryCondition.fireChanged();
    	}
	}

	/**
	 * Routes header taps. The city tap starts the city picker for a result with request code 202,
	 * and the sort tap opens WinningAuntActivity. Each filter tap restyles the tabs, opens the
	 * shared panel with that tab's title, and sets new text and dismiss callbacks. The callbacks
	 * are set after updateChildView on every tap, so they write into the button whose panel was
	 * opened last. The close tap hides the banner box.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		// 边上的选择城市按钮
		case R.id.cs_city:
			// Each control sends its own MobclickAgent event name, so taps can be counted per
			// control.
			MobclickAgent.onEvent(getActivity(), "SearchEmployerFragment1");
			// 返回当前选择的城市
			String csCitys = this.city_btn.getText().toString();
			// 选择城市
			Intent intent = new Intent(getActivity(), NearbyCitySelectorActivity.class);
			// 携带城市信息到下级界面
			intent.putExtra("currentLocationCity", csCitys);
			// 携带返回值，开启NearbyCitySelectorActivity
			startActivityForResult(intent, 202);
			break;
			// 边上的排序按钮
		case R.id.cs_sort:
			// The sort button does not open sortSelector here; sort changes still reach
			// onSortSelected from that selector.
			MobclickAgent.onEvent(getActivity(), "SearchEmployerFragment7");
			this.intentWA();
			break;
		// 所在区域
		case R.id.cs_filter_part:
			MobclickAgent.onEvent(getActivity(), "SearchEmployerFragment3");
			// The part tab is highlighted and the other three dimmed before the panel opens.
			this.initViewPart();
			this.filterConditionSelector.updateChildView(this.lineBar, "所在区域",this.cs_filter_part_arrow);
			this.filterConditionSelector.setObtListener(new OnRefreshBtListener(){

					@Override
					public void onRefresh(String text) {
						if ("不限" == text) {
							part_btn.setText(text);
						} else {
							part_btn.setText(text);
						}
					}});
			this.filterConditionSelector.setDismissBtListener(new OnDismissBtListener(){
	
					@Override
					public void onDismiss() {
						// Dismissing resets only the arrow. The green line and text colours set by
						// initViewPart stay until another tab is tapped.
						cs_filter_part_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
					}
				});
			break;
		// 工作类型
		case R.id.cs_filter_type:
			MobclickAgent.onEvent(getActivity(), "SearchEmployerFragment4");
			this.initViewType();
			this.filterConditionSelector.updateChildView(this.lineBar, "工作类型",this.cs_filter_type_arrow);
			this.filterConditionSelector.setObtListener(new OnRefreshBtListener(){

					@Override
					public void onRefresh(String text) {
						if ("不限" == text) {
							type_btn.setText(text);
						} else {
							type_btn.setText(text);
						}
					}});
			this.filterConditionSelector.setDismissBtListener(new OnDismissBtListener(){
	
					@Override
					public void onDismiss() {
						cs_filter_type_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
					}
				});
			break;
		// 服务能力
		case R.id.cs_filter_capacity:
			MobclickAgent.onEvent(getActivity(), "SearchEmployerFragment5");
			this.initViewCapacity();
			this.filterConditionSelector.updateChildView(this.lineBar, "工作内容",this.cs_filter_capacity_arrow);
			this.filterConditionSelector.setObtListener(new OnRefreshBtListener(){

					@Override
					public void onRefresh(String text) {
						if ("不限" == text) {
							capacity_btn.setText(text);
						} else {
							capacity_btn.setText(text);
						}
					}});
			
			this.filterConditionSelector.setDismissBtListener(new OnDismissBtListener(){
	
					@Override
					public void onDismiss() {
						cs_filter_capacity_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
					}
				});
			break;
		// 工资范围
		case R.id.cs_filter_salary:
			MobclickAgent.onEvent(getActivity(), "SearchEmployerFragment6");
			this.initViewSalary();
			this.filterConditionSelector.updateChildView(this.lineBar, "工资范围", this.cs_filter_salary_arrow);
			this.filterConditionSelector.setObtListener(new OnRefreshBtListener(){

					@Override
					public void onRefresh(String text) {
						if ("不限" == text) {
							salary_btn.setText(text);
						} else {
							salary_btn.setText(text);
						}
					}});
			this.filterConditionSelector.setDismissBtListener(new OnDismissBtListener(){

					@Override
					public void onDismiss() {
						cs_filter_salary_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
					}
				});
			break;
		// 关闭广播按钮
		case R.id.carousel_cancel:
			MobclickAgent.onEvent(getActivity(), "SearchEmployerFragment2");
			// Only hides the banner box; the carousel keeps running underneath.
			rela_carousel.setVisibility(View.GONE);
			break;
		}
	}
	
	private void intentWA() {
		Intent intent = new Intent(getActivity(), WinningAuntActivity.class);
		startActivity(intent);
	}

	/**
	 * 重新设置位置
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
	    // Margins change only when the view's params support them; for any other params type the
	    // call does nothing and no layout pass is requested.
	    if (v.getLayoutParams() instanceof MarginLayoutParams) {
	        MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
	        p.setMargins(l, t, r, b);
	        v.requestLayout();
	    }
	}

	private void intentMM(){
		Intent intent = new Intent(getActivity(),MakeMoneyAcitivity.class);
		startActivity(intent);
	}
	/**
	 * 切换城市
	 */
	private void setCityTitle(Item item) {
		// A city item without a value shows a fixed fallback label instead of "null".
		this.city_btn.setText(item.getValue() == null ? "北京" : item.getValue().toString());
		LogUtil.e("getValue", "===============" + item.getValue());
	}

	/**
	 * 查询的初始条件
	 */
	private boolean hasMore = true;
	/**
	 * Registers this fragment for category-loaded callbacks and, on first use, builds the default
	 * condition and picks its city. A CITY_LIST entry whose value equals the saved default city
	 * wins; otherwise the first entry's code and value are copied into the condition's own city
	 * item. For example, default city "X" with list [A, B] leaves A as the city and saves A as the
	 * new default. The change listener is attached even when the condition already existed, for
	 * example when the view is recreated.
	 */
	private void initConditions()
	{
		// InnerData calls onCategoryLoaded, which posts handlerui message 2 to reload the list
		// once categories arrive.
		InnerData.onCategoryLoadedListener = this;
		if ((this.queryCondition == null))
		{
			this.queryCondition = QueryCondition.makeDefaultQueryCondition();
			// The loop does not stop at a match, so when several entries share the name, the last
			// one is kept.
			for(Item item : InnerData.CITY_LIST){
				String city = Baomu51Application.getInstance().getDefaultCity();
				LogUtil.e("city123", "=============" + city);
				LogUtil.e("aaa123", "=========" + item.getValue() + ":" + item.getCode());
				if(city.equals(item.getValue())){
					this.queryCondition.setCity(item);
					Baomu51Application.getInstance().saveDefaultCity(item.getValue());
					isCity = false;
				}
			}
			if(this.isCity){
				if(InnerData.CITY_LIST != null && !InnerData.CITY_LIST.isEmpty() ){
					Item item = InnerData.CITY_LIST.get(0);
					// The fallback writes into getCity() rather than calling setCity, so it needs
					// the default condition to carry a non-null city item.
					this.queryCondition.getCity().setCode(item.getCode());
					this.queryCondition.getCity().setValue(item.getValue());
					Baomu51Application.getInstance().saveDefaultCity(item.getValue());
				}
			}
			
			LogUtil.e("queryCondition123", this.queryCondition.getPageInfo().getCount() + "===getCount()===" + this.queryCondition.getPageInfo().getPageCount() + "===getPageCount()==="
					+ this.queryCondition.getPageInfo().getPageIndex() + "===getPageIndex()===" + this.queryCondition.getPageInfo().getPageSize() + "===getPageSize()==="
					+ this.queryCondition.getPageInfo().getTotalCount() + "===getTotalCount()===");
		}
		this.queryCondition.setChangedListener(this);
	
	}

	/**
	 * Runs on every onStart. With a network it fires a condition change; without one it shows a
	 * centred custom toast. On both paths the banner box is made visible and the loading indicator
	 * hidden.
	 */
	private void setDataMethod() {
		if (IsConnectNetWork.network(getActivity())) {
			if (this.queryCondition == null) {
				this.queryCondition = QueryCondition.makeDefaultQueryCondition();
			}
			this.queryCondition.fireChanged();
			LogUtil.e("setDataMethod", "setDataMethod");
		} else {
			// The toast uses the my_toast layout with its TextViewInfo text; the toast field is
			// not used for this one.
			this.toastView = LayoutInflater.from(getActivity()).inflate(R.layout.my_toast, null);
			Toast toast = new Toast(getActivity());
			toast.setView(this.toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView message = (TextView) this.toastView.findViewById(R.id.TextViewInfo);
			message.setText("网络异常！请检查网络设置");
			toast.show();
		}
		this.rela_carousel.setVisibility(View.VISIBLE);
		this.fj_progressBar.setVisibility(View.GONE);
		this.fj_jiazai.setVisibility(View.GONE);
	}

	/**
	 * Every fireChanged ends here. The indicator is shown first, and safeLoading then starts a
	 * load unless one is running, so the indicator may show for a load that was already in
	 * progress.
	 */
	@Override
	public void onConditionChanged(QueryCondition condition)
	{
		this.fj_progressBar.setVisibility(View.VISIBLE);
		this.fj_jiazai.setVisibility(View.VISIBLE);
		this.safeLoading("\t\t\t附近客户\t\t\t", "\t\t\t加载中...\t\t\t");
		
	}

	/**
	 * 实时更新界面
	 */
	private void loadRemoteEmployers()
	{
		// The flag is set on the calling thread before the worker starts, so a second fireChanged
		// in the same pass is dropped by safeLoading.
		this.isLoading = true;
		Thread mThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String url = "https://api.example/wcfayi/appdata.svc/i_g_yonghuliebiaofujin";
					// The parameters are built on the worker thread from queryCondition as it is
					// at that moment, so a change made after the thread starts but before this
					// call is already included.
					result = JsonLoader.getLoader(url, mkSearchEmployerQueryStringMap(), mainActivity).transform(OrdersQueryResultTransformer.getInstance());
					// A non-empty page hides the not-found view and goes to updateListView; a null
					// or empty page shows the not-found view and leaves the rows as they are.
					if ((result.getList() != null && !result.getList().isEmpty()))
					{
						mainActivity.runInMainThread(new Runnable()
						{
							@Override
							public void run()
							{
								LogUtil.e("not_found_error", "==============2");
								view.findViewById(R.id.not_found_error).setVisibility(View.GONE);
								updateListView(result);
							}
						});
					}
					// runInMainThread ()不能取到数据
					else
					{
						handler.post(new Runnable()
						{

							@Override
							public void run()
							{
								view.findViewById(R.id.not_found_error).setVisibility(View.VISIBLE);
								LogUtil.e("not_found_error", "==============1");

							}
						});
					}
				}
				catch(IOException e)
				{
					// Only IOException is caught here; the finally block below still runs for any
					// exception.
					LogUtil.e("IO_EXCEPTION", "loading ", e);
					mainActivity.showNetworkErrorToast();
				}
				finally
				{
					// Message 1 is sent only while the activity and all header buttons exist and
					// the city label is set. It dismisses the activity's loading view and hides
					// the indicator on the main thread; isLoading is also cleared directly below.
					String csCitys = "";
					if(city_btn.getText() != null){
						csCitys = city_btn.getText().toString();
					}
					if(mainActivity !=null && part_btn !=null && type_btn != null && capacity_btn != null && salary_btn != null && cs_sort !=null && csCitys != "Loading..." && csCitys != ""){
						handlerui.sendEmptyMessage(1);
						LogUtil.e("handlerui", "============");
					}

					isLoading = false;
				}
			}
		});
		mThread.start();
	}
	/**
	 * 查询是否能弹出对话框
	 */
	private void loadRemoteEmployers1()
	{
		// Checks the user's contact record once per view creation. When the first data row lacks
		// SHOUJIHAO, dialog type 1 is shown. When it has SHOUJIHAO but lacks JINJILIANXIFANGSHI,
		// type 2 is shown. Otherwise no dialog appears.
		Thread mThread1 = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String url = "https://api.example/wcfayi/appdata.svc/i_g_jinjilianxifangshi";
					// The request carries only baomu_id, read from the session user's id.
					result1 = JsonLoader.getLoader(url, mkSearchEmployerQueryStringMap1(), mainActivity).transform(OrdersQueryResultTransformer.getInstance());
					if ((result1.getDataInfo() != null && !result1.getDataInfo().isEmpty()))
					{
						mainActivity.runInMainThread(new Runnable()
						{
							@Override
							public void run()
							{
								 if(result1.getDataInfo().get(0).get("SHOUJIHAO") == null){
									ContactDialog mContactDialog = new ContactDialog(getActivity(), R.style.CustomDialog,1);
			    					mContactDialog.show();
								 }else if(result1.getDataInfo().get(0).get("JINJILIANXIFANGSHI") == null){
									 ContactDialog mContactDialog1 = new ContactDialog(getActivity(), R.style.CustomDialog,2);
			    					 mContactDialog1.show();
								 }
									
							}
						});
					}
					
				}
				catch(IOException e)
				{
					// A failed check is only logged; no dialog and no error toast appear.
					LogUtil.e("IO_EXCEPTION", "loading ", e);
				}
			}
		});
		mThread1.start();
	}

	/**
	 * Merges a delivered page into the list. The server's PageInfo replaces the condition's, so
	 * the next page step starts from the server's counts. In append mode the rows are added, and a
	 * page of fewer than 10 rows turns append mode off. In replace mode append mode is turned on
	 * for the next delivery, and the rows are replaced and the list scrolled to the top only when
	 * pageCount is above pageIndex. For example pageCount 3 and pageIndex 1 replaces the rows,
	 * while pageCount 1 and pageIndex 1 leaves them as they were.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result)
	{
		SearchEmployerListViewAdapter adapter = (SearchEmployerListViewAdapter) this.searchEmployerListView.getAdapter();
		if (adapter == null)
		{
			// After the list was detached (city, filter or resume paths), the delivery goes into a
			// new adapter rather than the adapter field.
			adapter = new SearchEmployerListViewAdapter(getActivity());
			this.searchEmployerListView.setAdapter(adapter);
		}

		this.queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("queryCondition111", this.queryCondition.getPageInfo().getCount() + "===getCount()===" + this.queryCondition.getPageInfo().getPageCount() + "===getPageCount()==="
				+ this.queryCondition.getPageInfo().getPageIndex() + "===getPageIndex()===" + this.queryCondition.getPageInfo().getPageSize() + "===getPageSize()==="
				+ this.queryCondition.getPageInfo().getTotalCount() + "===getTotalCount()===");
		// A missing list forces replace mode, so the null list is never appended.
		if (result.getList() == null)
		{
			this.listDataAdditive = false;
		}

		LogUtil.e("listDataAdditive", "=============" + this.listDataAdditive);
		if (this.listDataAdditive)
		{	
			// For example, 7 rows are appended and append mode turns off, so the next delivery
			// replaces the rows.
			if ((result.getList().size() < 10)) {
				this.listDataAdditive = false;
			}
			// 追加数据
			adapter.add(result.getList());
			adapter.notifyDataSetChanged();
		}
		else
		{
			LogUtil.e("result.getList()", "===============" + result.getList());
			this.listDataAdditive = true;
			adapter.notifyDataSetChanged();
			if ((this.queryCondition.getPageInfo().getPageCount() > this.queryCondition.getPageInfo().getPageIndex()))
			{
				adapter.update(result.getList());
				this.searchEmployerListView.setSelection(0);
			}
		}
	}

	/**
	 * Constructed without a Looper at field initialisation, so it handles messages on the thread
	 * that creates the fragment. Message 1 ends a load, 2 restarts the list after categories load,
	 * 3 binds the carousel adapter, and 4 advances the carousel.
	 */
	private Handler handlerui = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				LogUtil.e("handleMessage", "=============" + msg.what);
				if (mainActivity != null)
					mainActivity.dismissLoading();
				isLoading = false;
				fj_progressBar.setVisibility(View.GONE);
				fj_jiazai.setVisibility(View.GONE);
				break;
			// Append mode is cleared first so the reload replaces the rows instead of adding to
			// them.
			case 2:
				LogUtil.e("handleMessage", "=============" + msg.what);
				listDataAdditive = false;
				// 数据初始化加载
				queryCondition.fireChanged();
				break;
			// Binds the adapter to the current static banner list, schedules the first advance at
			// once and steps the page counter, so the first move goes to page 1.
			case 3:
				if(mainActivity == null){
					mainActivity = new MainActivity();
				}
				home_acc_manager_adapter = new Home_Acc_Manager_Adapter(mainActivity, list, imageLoader);
				viewpager.setAdapter(home_acc_manager_adapter);
				this.sendEmptyMessageDelayed(4, 0);
				home_acc_manager_pager = home_acc_manager_pager +1;
				break;
			case 4:
				// The move waits 500 ms on the plain handler; the index is passed as is and is not
				// reduced modulo the banner count.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						viewpager.setCurrentItem(home_acc_manager_pager);
					}
				}, 500);
				LogUtil.e("home_acc_manager_pager", "========" + home_acc_manager_pager + "======="+ home_acc_manager_pager%list.size());
				break;
			}
		}
	};
	/**
	 * Carousel page counter. It starts at 0 and grows by one in message 3 and on every page
	 * selection, so it keeps rising as the carousel turns.
	 */
	private int home_acc_manager_pager = 0;
	/**
	 * 轮播页切换监听
	 */
	private OnPageChangeListener onpagerchangelistener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Maps the unbounded page index onto a banner: page 7 with 3 banners gives 1.
			int ite = arg0%list.size(); 
			home_acc_manager_pager = home_acc_manager_pager +1;
			LogUtil.e("onPageSelected", "=============" + ite + "==========="+ (home_acc_manager_pager - 1)%list.size());
			for (int i = 0; i < dotView.length;i++) {
				if (i == arg0 % list.size()) {
					dotView[i].setBackgroundResource(R.drawable.employer_detail_dot_dark);
				} else {
					dotView[i].setBackgroundResource(R.drawable.employer_detail_dot_light);
				}
			}
		}


		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			LogUtil.e("onPageScrollStateChanged", "=============" + arg0);
			// Every scroll state change cancels the pending advance and schedules message 4 after
			// 5000 ms, so a user drag restarts the five-second wait.
			handlerui.removeMessages(4);
			handlerui.sendEmptyMessageDelayed(4, 5000);
		}
	};

	/**
	 * 广播数据URL接口
	 */
	private void carouselRemoteEmployers()
	{

		// dataUrl also appears in the error logs of the footer and header refreshes, though those
		// requests use their own URL.
		this.dataUrl = "https://api.example/wcfayi/appdata.svc/i_g_lunbo";
		
		LogUtil.e("carouselRemoteEmployers", "carouselRemoteEmployers---------");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The GET runs with the carousel parameters from mkQueryStringMap. An empty
				// response counts as failure and is only logged.
				String resultParam = NetWorkRequestUtils.httpGet(dataUrl, mkQueryStringMap());
				LogUtil.e("---resultParam============>", resultParam.toString());
				if (!resultParam.equals(""))
				{
					try
					{
						// 调取广播方法
						respProtocol = RespTransformer.getInstance().transform(resultParam);
						status = respProtocol.getStatus();
						carouselResult = respProtocol.getDataResult();
						LogUtil.e("carouselRemoteEmployers", "============" + respProtocol.getDataResult().getDataInfo());
						// Only status 0 builds the carousel. initviewpagerurl runs on the main
						// thread through handler, and any decoding exception is logged and
						// skipped.
						if (status == 0)
						{
							handler.post(new Runnable(){
								@Override
								public void run()
								{
									
									List<Map<String, Object>> list = carouselResult.getDataInfo();
									LogUtil.e("initviewpagerurl", "list=============" + list);
									initviewpagerurl(list);
									
								}
							});
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						LogUtil.e("signInLoadRemoteEmployers", "=======失败===============");
					}
				}
				else
				{
					LogUtil.e("signInLoadRemoteEmployers", "========请求失败==============");

				}
			}
		}).start();
	}

	/**
	 * Builds the carousel request: the data part is {"leixing":1} inside the same envelope the
	 * overload builds. A missing session is restored first.
	 */
	private Map<String, String> mkQueryStringMap()
	{
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// queryString
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null)
		{
			Baomu51Application.getInstance().restoreSession();
			Baomu51Application.getInstance().getSession();

		}
		dataMap.put("leixing", 1);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		// The device id becomes the client id. This needs mainActivity to be set and the
		// phone-state permission granted for getDeviceId.
		TelephonyManager telephonyManager = (TelephonyManager) this.mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		LogUtil.e("telephonyManager", telephonyManager + "1111111");
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Every request gets a fresh random id and the current time in milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());

		if (dataMap != null)
		{
			String data = null;
			try
			{
				// The data map is written as JSON by the shared OBJECT_MAPPER. If encoding fails,
				// data stays null and is set that way.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			}
			catch(IOException e)
			{
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		// The envelope is flattened into the string map sent as query parameters.
		return reqProtocol.toRequestMap();
	}

	/**
	 * Shared envelope builder for the list and contact requests; only the caller's data map
	 * differs between them.
	 */
	private Map<String, String> mkQueryStringMap(final Map<String, Object> dataMap)
	{
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		TelephonyManager telephonyManager = (TelephonyManager) this.mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);

		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());

		if (dataMap != null)
		{
			String data = null;
			try
			{
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			}
			catch(IOException e)
			{
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/**
	 * Maps queryCondition onto the server's keys: page index and size, coordinates, city, and five
	 * optional codes. Each code is parsed as an int. An absent item sends 0, and an absent city
	 * sends 921. A code that does not parse drops its key entirely and is only logged; for example
	 * sort code "2" sends paixu 2, while code "abc" sends no paixu key. This runs on worker
	 * threads while the main thread may change the condition.
	 */
	private Map<String, String> mkSearchEmployerQueryStringMap()
	{
		Map<String, Object> dataMap = new HashMap<String, Object>();

		final PageInfo pageInfo = this.queryCondition.getPageInfo();
		LogUtil.e("pageInfo", "==============" + pageInfo);
		dataMap.put("currentPage", pageInfo.getPageIndex());
		LogUtil.e("currentPage", "==============" + pageInfo.getPageIndex());
		
		// Coordinates go out as strings. If either is missing, both become "0".
		if(Baomu51Application.getInstance().getJingdu() != null && Baomu51Application.getInstance().getWeidu() != null){
			dataMap.put("jingdu", String.valueOf(Baomu51Application.getInstance().getJingdu()));
			dataMap.put("weidu", String.valueOf(Baomu51Application.getInstance().getWeidu()));
		}else{
			dataMap.put("jingdu", "0");
			dataMap.put("weidu", "0");
		}
		dataMap.put("pageSize", pageInfo.getPageSize());
		LogUtil.e("pageSize", "==============" + pageInfo.getPageSize());
		Item chengshiItem = this.queryCondition.getCity();
		if (chengshiItem != null)
		{
			String sCode = chengshiItem.getCode();
			LogUtil.e("chengshiItem", "==============" + sCode);
			try
			{
				dataMap.put("chengshi", Integer.parseInt(sCode));
			}
			catch(NumberFormatException e)
			{
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
		else
		{
			dataMap.put("chengshi", 921);
			LogUtil.e("chengshiItem", "=======921=======");

		}

		if (this.queryCondition.getFuwuyuanleixing() != null)
		{	
			String sCode = this.queryCondition.getFuwuyuanleixing().getCode();
			LogUtil.e("getFuwuyuanleixing", "==============" + sCode);
			try
			{
				dataMap.put("fuwuyuanleixing", Integer.parseInt(sCode));
			}
			catch(NumberFormatException e)
			{
				LogUtil.e("zenrolia", e.getMessage(), e);
			}	
		}
		else
		{
			dataMap.put("fuwuyuanleixing", 0);
			LogUtil.e("getFuwuyuanleixing", "=======0=======");
		}

		if (this.queryCondition.getNengli() != null)
		{
			String sCode = this.queryCondition.getNengli().getCode();
			LogUtil.e("getNengli", "==============" + sCode);
			try
			{
				dataMap.put("nengli", Integer.parseInt(sCode));
			}
			catch(NumberFormatException e)
			{
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
		else
		{
			dataMap.put("nengli", 0);
			LogUtil.e("getNengli", "=======0=======");

		}

		if (this.queryCondition.getGongzi() != null)
		{
			String sCode = this.queryCondition.getGongzi().getCode();
			LogUtil.e("getGongzi", "==============" + sCode);
			try
			{
				dataMap.put("gongzi", Integer.parseInt(sCode));
			}
			catch(NumberFormatException e)
			{
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
		else
		{
			dataMap.put("gongzi", 0);
			LogUtil.e("getGongzi", "=======0=======");

		}
		
		if (this.queryCondition.getSort() != null)
		{
			String sCode = this.queryCondition.getSort().getCode();
			LogUtil.e("sCode", "==============" + sCode);
			try
			{
				dataMap.put("paixu", Integer.parseInt(sCode));
			}
			catch(NumberFormatException e)
			{
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
		else
		{
			dataMap.put("paixu", 0);
			LogUtil.e("getSort", "=======0=======");

		}

		if (this.queryCondition.getQuyu() != null)
		{
			String sCode = this.queryCondition.getQuyu().getCode();
			LogUtil.e("getQuyu", "==============" + sCode);
			try
			{
				dataMap.put("quyu", Integer.parseInt(sCode));
			}
			catch(NumberFormatException e)
			{
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
		else
		{
			dataMap.put("quyu", 0);
			LogUtil.e("getQuyu", "========0======");

		}
		return this.mkQueryStringMap(dataMap);
	}
	/**
	 * The contact check needs only the session user's id as baomu_id.
	 */
	private Map<String, String> mkSearchEmployerQueryStringMap1()
	{
		Map<String, Object> dataMap = new HashMap<String, Object>();

		// baomu_id
		dataMap.put("baomu_id", Baomu51Application.getInstance().getSession().getUser().getId());

		return this.mkQueryStringMap(dataMap);
	}

	/**
	 * 选择城市后事件回调
	 */
	@Override
	public void onCitySelected(Item item)
	{
		LogUtil.e("onCitySelected", "=============");
		// isLoading is cleared before fireChanged so safeLoading does not drop the reload. Append
		// mode is cleared and paging reset so the new city's rows replace the old list. All
		// filters and the sort are cleared, and their saved labels go back to defaults.
		this.isLoading = false;
		this.setCityTitle(item);
		Baomu51Application.getInstance().saveSearchEmployer(item.getValue(),"所在区域","工作类型","工作内容","工资范围");
		this.queryCondition.setCity(item);
		LogUtil.e("onCitySelected", "item" + item.getCode() + "===" + item.getValue());
		this.part_btn.setText("所在区域");
		this.type_btn.setText("工作类型");
		this.capacity_btn.setText("工作内容");
		this.salary_btn.setText("工资范围");
		this.queryCondition.setFuwuyuanleixing(null);
		this.queryCondition.setNengli(null);
		this.queryCondition.setGongzi(null);
		this.queryCondition.setQuyu(null);
		this.queryCondition.setSort(null);
		this.isCitySwitch = true;
		this.listDataAdditive = false;
		this.queryCondition.resetPageInfo();
		this.queryCondition.fireChanged();
		
	}

	/**
	 * 查询
	 */
	@Override
	public void onResume()
	{
		// Page analytics start here and end in onPause.
		super.onResume();
		/** 统计页面 **/
		MobclickAgent.onPageStart("SearchEmployerFragment");
		MobclickAgent.onResume(getActivity());
		LogUtil.e("TAG", "isHomeFlag====================" + Baomu51Application.getInstance().isHomeFlag());
		// While the application's home flag is false, every resume starts HomeEventsActivity on
		// top.
		if (!Baomu51Application.getInstance().isHomeFlag()) {
			LogUtil.e("TAG", "====================isHomeFlag");
			startActivity(new Intent(getActivity(), HomeEventsActivity.class));
		}
		// Append mode is cleared so the next delivery replaces the rows.
		this.listDataAdditive = false;
		LogUtil.e("dealWithCustomAction1", "====================onResume");
		LogUtil.e("onResume", "=================" + this.listDataAdditive);
		if (this.isCitySwitch)
		{
			// After a city switch the list loses its adapter, so the next updateListView builds a
			// new one and the old city's rows are no longer shown.
			this.searchEmployerListView.setAdapter(null);
			this.adapter.notifyDataSetChanged();
			this.isCitySwitch = false;
		}

		// With rows present, update() redraws them and the indicator is hidden one second later.
		// With none, a load is requested through onConditionChanged. Because onStart already fired
		// a change, this request is usually dropped by safeLoading while that load runs.
		if (this.adapter.hasData())
		{
			this.adapter.update();
			this.handler.postDelayed(new Runnable(){

				@Override
				public void run() {
							fj_progressBar.setVisibility(View.GONE);
							fj_jiazai.setVisibility(View.GONE);
						}
			}, 1000);
		}
		else
		{
			this.onConditionChanged(this.queryCondition);
		}
			
		// Handles a push payload that arrived while the fragment was in the background.
		this.intentCMA();
		
	}
	

	@Override
	public void onScrollStateChanged(AbsListView viewp, int scrollState)
	{
	}

	/**
	 * 刷新
	 */
	@Override
	public void onScroll(AbsListView viewp, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Acts only at the bottom of a non-empty list with hasMore set and no load running. It
		// then steps the page and fires a change only while more rows remain. With 10-row pages,
		// totalCount 35 and a new pageIndex of 2 give 35 - 20 - 10 = 5, which is above 0 and
		// loads; pageIndex 3 gives -5 and loads nothing.
		synchronized(lock)
		{

			if ((firstVisibleItem + visibleItemCount == totalItemCount))
			{
				if (hasMore)
				{

					if ((firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0 && !this.isLoading) && (firstVisibleItem + visibleItemCount == totalItemCount))
					{
					
						if (LogUtil.isDebug)
						{
							LogUtil.e("zenrolia", "firstVisibleItem = " + firstVisibleItem + ", visibleItemCount = " + visibleItemCount + ", totalItemCount = " + totalItemCount);
						}

						PageInfo pageInfo = this.queryCondition.getPageInfo();
						LogUtil.e("pageInfo==", "pageInfo==" + pageInfo.getPageIndex());

						if (pageInfo != null)
						{

							LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage() + "===pageInfo.nextPage()");
							this.queryCondition.setPageInfo(pageInfo.nextPage());
							if ((this.queryCondition.getPageInfo().getTotalCount() - this.queryCondition.getPageInfo().getPageIndex() * 10 - 10) > 0)
							{
								this.queryCondition.fireChanged();
							}
						}					
					}
					LogUtil.e("zenrolia", "不重复请求：firstVisibleItem = " + firstVisibleItem + ", visibleItemCount = " + visibleItemCount + ", totalItemCount = " + totalItemCount);
					this.redundance = firstVisibleItem + totalItemCount;
				}
			}
		}
	}

	/**
	 * 未在加载时加载列表数据
	 */
	private void safeLoading(String title, String tip)
	{
		// Only the condition-change path is gated here; the footer and header refreshes start
		// their own threads without this check.
		if (!this.isLoading)
		{
		
			this.loadRemoteEmployers();
		}
	}

	/**
	 * Applies one filter choice. The item code has the form "tag:code", for example "tag:3"; the
	 * tag picks the condition field and the part after the colon becomes its code. A code without
	 * a colon throws at codes[1]. The saved sort is deleted and the sort reset to code "0", paging
	 * restarts and the list is detached, so the new results replace the old ones in a new adapter.
	 */
	@Override
	public void onFilterConditionSelected(Item item)
	{
		Baomu51Application.getInstance().deleteSearchEmployerSort();
		this.searchEmployerListView.setAdapter(null);
		this.adapter.notifyDataSetChanged();// 排序放着刷新的前面
		this.isLoading = false;
		LogUtil.e("onFilterConditionSelected", "=============");
		String code = item.getCode();
		LogUtil.e("code", "============" + code);
		String[] codes = code.split(":");
		String tag = codes[0];
		String realCode = codes[1];
		/**
		 * 工作区域、类型、内容、范围筛选事件处理
		 */
		if ("所在区域".equals(tag))
		{
			this.queryCondition.setQuyu(new QueryCondition.Item(realCode, item.getValue()));
			// The saved record keeps this filter's label with a fixed city label and the default
			// labels for the other three filters.
			Baomu51Application.getInstance().saveSearchEmployer("北京",item.getValue(),"工作类型","工作内容","工资范围");
		}
		else if ("工作类型".equals(tag))
		{
			this.queryCondition.setFuwuyuanleixing(new QueryCondition.Item(realCode, item.getValue()));
			Baomu51Application.getInstance().saveSearchEmployer("北京","所在区域",item.getValue(),"工作内容","工资范围");
		}
		else if ("工作内容".equals(tag))
		{
			this.queryCondition.setNengli(new QueryCondition.Item(realCode, item.getValue()));
			Baomu51Application.getInstance().saveSearchEmployer("北京","所在区域","工作类型",item.getValue(),"工资范围");
		}
		else if ("工资范围".equals(tag))
		{
			this.queryCondition.setGongzi(new QueryCondition.Item(realCode, item.getValue()));
			Baomu51Application.getInstance().saveSearchEmployer("北京","所在区域","工作类型","工作内容",item.getValue());
		}
		// 重新设置sort排序的默认值
		this.queryCondition.setSort(new QueryCondition.Item("0", "不限"));
		this.listDataAdditive = false;
		this.queryCondition.resetPageInfo();
		this.queryCondition.fireChanged();
	
	}

	/**
	 * Applies a sort choice. The label is saved, paging restarts and append mode is cleared, so
	 * the first page of the new order replaces the rows. The list is not detached here, unlike the
	 * filter path.
	 */
	@Override
	public void onSortSelected(Item item)
	{
		this.isLoading = false;
		this.listDataAdditive = false;
		Baomu51Application.getInstance().saveSearchEmployerSort(item.getValue());
		
		this.queryCondition.setSort(item);
		this.queryCondition.resetPageInfo();
		this.queryCondition.fireChanged();
	}
			
	/**
	 * Opens the employer detail with the clicked row serialized as JSON under "employer". If
	 * serialization fails, the detail starts without that extra. Integral type 1 is set before the
	 * start.
	 */
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id)
	{
		SearchEmployerListViewAdapter adapter = (SearchEmployerListViewAdapter) list.getAdapter();
		this.item = (Map<String, Object>) adapter.getItem(position);
		LogUtil.e("onItemClick", "================");
		Intent intent = new Intent(this.mainActivity, EmployerDetailActivity.class);
		try
		{
			
			intent.putExtra("employer", SingletonHolder.OBJECT_MAPPER.writeValueAsString(this.item));
		}
		catch(IOException e)
		{
			LogUtil.e("zenrolia", e.getMessage(), e);
		}
		// 积分界面入口跳转  返回结束界面刷新
		Baomu51Application.getInstance().setIntegralType(1);
		this.startActivity(intent);
	}

	/**
	 * InnerData may call this off the main thread, so the message 2 reload is sent from the main
	 * thread.
	 */
	@Override
	public void onCategoryLoaded()
	{
		this.mainActivity.runInMainThread(new Runnable(){

				@Override
				public void run()
				{
					SearchEmployerFragment.this.handlerui.sendEmptyMessage(2);
				}
			});

	}
	
	/**
	 * 所在区域
	 */
	private void initViewPart() {
		this.cs_filter_part_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_green_12b37d));
		this.cs_filter_part_line.getLayoutParams().height = 6;
		this.cs_filter_type_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.cs_filter_type_line.getLayoutParams().height = 1;
		this.cs_filter_capacity_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.cs_filter_capacity_line.getLayoutParams().height = 1;
		this.cs_filter_salary_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.cs_filter_salary_line.getLayoutParams().height = 1;
		this.cs_filter_part_arrow.setBackgroundResource(R.drawable.search_triangle_up_dark);
		this.cs_filter_type_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
		this.cs_filter_capacity_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
		this.cs_filter_salary_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
		this.part_btn.setTextColor(mainActivity.getResources().getColor(R.color.app_dark_background));
		this.type_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.capacity_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.salary_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		setMargins(this.cs_filter_part_line, 0, 0, 0, 0);
		setMargins(this.cs_filter_type_line, 0, 5, 0, 0);
		setMargins(this.cs_filter_capacity_line, 0, 5, 0, 0);
		setMargins(this.cs_filter_salary_line, 0, 5, 0, 0);
	}

	/**
	 * 工作内容
	 */
	private void initViewCapacity() {
		// Same styling as initViewPart, with the capacity tab as the open one.
		this.cs_filter_part_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.cs_filter_part_line.getLayoutParams().height = 1;
		this.cs_filter_type_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.cs_filter_type_line.getLayoutParams().height = 1;
		this.cs_filter_capacity_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_green_12b37d));
		this.cs_filter_capacity_line.getLayoutParams().height = 6;
		this.cs_filter_salary_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.cs_filter_salary_line.getLayoutParams().height = 1;
		this.cs_filter_part_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
		this.cs_filter_type_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
		this.cs_filter_capacity_arrow.setBackgroundResource(R.drawable.search_triangle_up_dark);
		this.cs_filter_salary_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
		this.part_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.type_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		this.capacity_btn.setTextColor(mainActivity.getResources().getColor(R.color.app_dark_background));
		this.salary_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
		setMargins(this.cs_filter_part_line, 0, 5, 0, 0);
		setMargins(this.cs_filter_type_line, 0, 5, 0, 0);
		setMargins(this.cs_filter_capacity_line, 0, 0, 0, 0);
		setMargins(this.cs_filter_salary_line, 0, 5, 0, 0);
	}
	
	/**
     * 工资范围
     */
    private void initViewSalary() {
    	// Same styling as initViewPart, with the salary tab as the open one.
    	this.cs_filter_part_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
     	this.cs_filter_part_line.getLayoutParams().height = 1;
    	this.cs_filter_type_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
     	this.cs_filter_type_line.getLayoutParams().height = 1;
    	this.cs_filter_capacity_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
     	this.cs_filter_capacity_line.getLayoutParams().height = 1;
    	this.cs_filter_salary_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_green_12b37d));
     	this.cs_filter_salary_line.getLayoutParams().height = 6;
    	this.cs_filter_part_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
    	this.cs_filter_type_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
    	this.cs_filter_capacity_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
    	this.cs_filter_salary_arrow.setBackgroundResource(R.drawable.search_triangle_up_dark);
    	this.part_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
    	this.type_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
    	this.capacity_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
    	this.salary_btn.setTextColor(mainActivity.getResources().getColor(R.color.app_dark_background));
    	setMargins(this.cs_filter_part_line, 0, 5, 0, 0);
		setMargins(this.cs_filter_type_line, 0, 5, 0, 0);
		setMargins(this.cs_filter_capacity_line, 0, 5, 0, 0);
		setMargins(this.cs_filter_salary_line, 0, 0, 0, 0);
	}
    
    /**
     * 工作类型
     */
    private void initViewType() {
    	// Same styling as initViewPart, with the type tab as the open one.
    	this.cs_filter_part_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
     	this.cs_filter_part_line.getLayoutParams().height = 1;
    	this.cs_filter_type_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_green_12b37d));
     	this.cs_filter_type_line.getLayoutParams().height = 6;
    	this.cs_filter_capacity_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
     	this.cs_filter_capacity_line.getLayoutParams().height = 1;
    	this.cs_filter_salary_line.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
     	this.cs_filter_salary_line.getLayoutParams().height = 1;
    	this.cs_filter_part_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
    	this.cs_filter_type_arrow.setBackgroundResource(R.drawable.search_triangle_up_dark);
    	this.cs_filter_capacity_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
    	this.cs_filter_salary_arrow.setBackgroundResource(R.drawable.search_triangle_down_light);
    	this.part_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
    	this.type_btn.setTextColor(mainActivity.getResources().getColor(R.color.app_dark_background));
    	this.capacity_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
    	this.salary_btn.setTextColor(mainActivity.getResources().getColor(R.color.color_gray_c8c8c8));
    	setMargins(this.cs_filter_part_line, 0, 5, 0, 0);
		setMargins(this.cs_filter_type_line, 0, 0, 0, 0);
		setMargins(this.cs_filter_capacity_line, 0, 5, 0, 0);
		setMargins(this.cs_filter_salary_line, 0, 5, 0, 0);
	}
	

	
	/**
	 * 上拉加载
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// Runs one second after the pull. It steps the page, sets the append and hasMore flags
		// from the new PageInfo, and starts its own request thread, bypassing safeLoading.
		mPullToRefreshView.postDelayed(new Runnable(){

				@Override
				public void run()
				{
					PageInfo pageInfo = queryCondition.getPageInfo();
					LogUtil.e("pageInfo==", "pageInfo==" + pageInfo.getPageIndex());
					if (pageInfo != null)
					{
						LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage() + "===pageInfo.nextPage()");
						// The request below asks for the next page. When pageCount is not above
						// its index, the no-more-data toast is shown.
						queryCondition.setPageInfo(pageInfo.nextPage());
						if ((queryCondition.getPageInfo().getPageCount() > queryCondition.getPageInfo().getPageIndex())) {
							listDataAdditive = true;
							hasMore = true;
						} else {
							customToast();
							listDataAdditive = false;
							hasMore = false;
						}
					}
					// isLoading is set here and cleared again when the thread ends; until
					// then safeLoading starts no load.
					isLoading = true;
					Thread mThread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								String url = "https://api.example/wcfayi/appdata.svc/i_g_yonghuliebiaofujin";
								result = JsonLoader.getLoader(url, mkSearchEmployerQueryStringMap(), mainActivity).transform(OrdersQueryResultTransformer.getInstance());
								// Both branches hand result to updateListView. After the last
								// page, append mode is false, so updateListView runs in replace
								// mode. There pageCount is not above pageIndex, so the rows stay
								// as they were.
								if (result.getList() != null && !result.getList().isEmpty() && hasMore) {
									mainActivity.dismissLoading();
									handler.post(new Runnable()
									{
										
										@Override
										public void run() {
											updateListView(result);
										}
									});
								} else {
									mainActivity.runInMainThread(new Runnable() {
										
										@Override
										public void run() {
											mainActivity.dismissLoading();
											handler.post(new Runnable()
											{
												
												@Override
												public void run() {
													updateListView(result);
												}
											});
										}
									});
									// hasMore is set back so the next footer pull tries again.
									hasMore = true;
								}
							
							}
							catch(IOException e)
							{
								LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
								mainActivity.showNetworkErrorToast();
							}
							
							isLoading = false;
						}
					});
					mThread.start();
					// The footer is marked complete right after the thread starts, before any
					// result has arrived.
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}, 1000);
	
	}
	
	/**
	 * Builds the no-more-data toast in code: centred grey text on a white box, 200 px above the
	 * bottom edge.
	 */
	private void customToast() {
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setBackgroundColor(getActivity().getResources().getColor(R.color.color_white_ffffff));
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		tv.setText("没有更多数据！");
		tv.setTextColor(getActivity().getResources().getColor(R.color.color_gray_333333));
		ll.addView(tv);
		
		toast = new Toast(getActivity());
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(ll);
		toast.show();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// Runs one second after the pull. It stamps the header time, restarts paging and runs
		// mRunnable on a new thread, bypassing safeLoading. The header is completed a second time
		// without text once the thread has started.
		mPullToRefreshView.postDelayed(new Runnable(){

				@Override
				public void run()
				{
					mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + new Date().toLocaleString());
					queryCondition.resetPageInfo();
					PageInfo pageInfo = queryCondition.getPageInfo();
					LogUtil.e("pageInfo==", "pageInfo==" + pageInfo.getPageIndex());
					isLoading = true;
					mThread = new Thread(mRunnable);
					mThread.start();
					mPullToRefreshView.onHeaderRefreshComplete();
				}
			}, 1000);
	}
	// 下拉刷新时重新加载第一页列表数据
	private Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				String url = "https://api.example/wcfayi/appdata.svc/i_g_yonghuliebiaofujin";
				result = JsonLoader.getLoader(url, mkSearchEmployerQueryStringMap(), mainActivity).transform(OrdersQueryResultTransformer.getInstance());
				LogUtil.e("getList123", "=========" + result.getList());
				if ((result.getList() != null && !result.getList().isEmpty()))
				{
					mainActivity.runInMainThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Append mode is cleared on both branches, so the first page replaces
							// the rows. An empty page also goes through updateListView; only the
							// non-empty branch dismisses the activity's loading view.
							listDataAdditive = false;
							updateListView(result);
							mainActivity.dismissLoading();
						}
					});
				}
				else
				{
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{
							listDataAdditive = false;
							updateListView(result);
						}
					});
				}
			}
			catch(IOException e)
			{
				LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
				mainActivity.showNetworkErrorToast();
			}
			// Cleared on the worker thread once the request has finished or failed with an
			// IOException.
			isLoading = false;
		}
	};
	  
    /**
     * On each start, a pending push is handled and a load is requested. On first launch the load
     * started by initValue is usually still running, so this request is dropped by safeLoading.
     */
    @Override
    public void onStart() {
		super.onStart();
		LogUtil.e("TAG", "====================onStart");
		this.intentCMA();
		this.setDataMethod();
	}
	
    /**
	 * 广播数据跳转
	 */
	private void intentCMA() {
		// Handles a pending push payload of the form "x;n", where n from "0" to "5" opens banner n
		// of the static list. The payload is cleared before use, so it is handled once even if
		// opening fails. It waits while the banners are not loaded: initviewpagerurl calls it again.
		String custom = Baomu51Application.getInstance().getUmengPush();	
		LogUtil.e("TAG", "custom===================" + custom);
		if (custom != null && list != null) {
			String customs[] = custom.split(";");   
			Baomu51Application.getInstance().setUmengPush(null); 
			LogUtil.e("TAG", "custom.length=======" + customs.length);
			if (customs.length == 2) {
				LogUtil.e("TAG", "customs[1]=======" + customs[1]);
				// Each index is honoured only when the banner list is long enough; otherwise
				// nothing opens and the payload is already gone. A payload that does not split
				// into exactly two parts is dropped the same way.
				if ("0".equals(customs[1]) && list.size() > 0) {
					MobclickAgent.onEvent(getActivity(), "banner1");
					Intent intent = new Intent(mainActivity, Cnn_MessAge_Activity.class);
					intent.putExtra("title", list.get(0).getTitle());
					intent.putExtra("flagCMA", list.get(0).getLink());
					LogUtil.e("TAG", "==================" +list.get(0).getLink());
					startActivity(intent);
				} else if ("1".equals(customs[1]) && list.size() > 1) {
					MobclickAgent.onEvent(getActivity(), "banner2");
					Intent intent = new Intent(mainActivity, Cnn_MessAge_Activity.class);
					intent.putExtra("title", list.get(1).getTitle());
					intent.putExtra("flagCMA", list.get(1).getLink());
					LogUtil.e("TAG", "==================" +list.get(0).getLink());
					startActivity(intent);
				} else if ("2".equals(customs[1]) && list.size() > 2) {
					MobclickAgent.onEvent(getActivity(), "banner3");
					Intent intent = new Intent(mainActivity, Cnn_MessAge_Activity.class);
					intent.putExtra("title", list.get(2).getTitle());
					intent.putExtra("flagCMA", list.get(2).getLink());
					startActivity(intent);
				} else if ("3".equals(customs[1]) && list.size() > 3) {
					MobclickAgent.onEvent(getActivity(), "banner4");
					Intent intent = new Intent(mainActivity, Cnn_MessAge_Activity.class);
					intent.putExtra("title", list.get(3).getTitle());
					intent.putExtra("flagCMA", list.get(3).getLink());
					startActivity(intent);
				} else if ("4".equals(customs[1]) && list.size() > 4) {
					MobclickAgent.onEvent(getActivity(), "banner5");
					Intent intent = new Intent(mainActivity, Cnn_MessAge_Activity.class);
					intent.putExtra("title", list.get(4).getTitle());
					intent.putExtra("flagCMA", list.get(4).getLink());
					startActivity(intent);
				} else if ("5".equals(customs[1]) && list.size() > 5) {
					MobclickAgent.onEvent(getActivity(), "banner6");
					Intent intent = new Intent(mainActivity, Cnn_MessAge_Activity.class);
					intent.putExtra("title", list.get(5).getTitle());
					intent.putExtra("flagCMA", list.get(5).getLink());
					startActivity(intent);
				}
			}
		}
	}
    	
	/**
	 * Removes pending posts and messages from both handlers, so delayed carousel advances and
	 * posted list updates stop. Worker threads already running are not stopped and still hand
	 * results to mainActivity.runInMainThread.
	 */
	@Override
	public void onDestroy()
	{
		LogUtil.e("onDestroy", "===============");
		this.handler.removeCallbacks(this.mRunnable);
		this.handler.removeCallbacksAndMessages(null);
		this.handlerui.removeCallbacksAndMessages(null);
		this.fj_progressBar.setVisibility(View.GONE);
		this.fj_jiazai.setVisibility(View.GONE);
		super.onDestroy();
	}
	
	/**
	 * Ends the page analytics started in onResume.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SearchEmployerFragment");
		MobclickAgent.onPause(getActivity());
		
	}
}
