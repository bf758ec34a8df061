/*
 * Loads paged records from an HTTP endpoint on a background thread and shows them in a
 * pull-to-refresh list. onCreateView inflates the views and calls initConditions, which starts the
 * first request and wires the pull gestures. Each request goes through safeLoading and
 * RequestMethod: mkQueryStringMap builds the parameters, the parsed response goes into the result
 * field, and a code is posted to the handler. On the main thread the handler appends rows with
 * updateListView or shows the empty view. The static About_CurrentPage.currentPage picks the page
 * to request and grows by one after each non-empty response.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.WinningAuntActivity;
import com.zenrolia.android.worker.func.main.adapter.BannerFragmentListViewAdapter;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformerDt;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.pull.PullToRefreshBase;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Fragment that implements the list, scroll, condition and HTTP callback interfaces itself;
 * several of those callbacks have empty bodies.
 */
public class BannerFragment extends BaseFragment implements  View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        QueryCondition.ChangedListener, HttpResponseListener {
    private static final String TAG = "BannerFragment";
    private Thread thread;
    private BannerFragmentListViewAdapter adapter;
    private MainActivity main;
    private WinningAuntActivity mainActivity;
    private ListView mListView;
    /**
     * Set in onAttach before the superclass call; nothing shown reads it.
     */
    private boolean isAttach = false;
    private LinearLayout loading;
    /**
     * Guard against overlapping requests. It is set on the main thread in safeLoading and cleared
     * only by handler messages 2 and 3.
     */
    private boolean isLoading = false;
    /**
     * 查询条件
     */
    private QueryCondition queryCondition;
    /**
     * Written by the request thread and read by the handler and the pull-up listener on the main
     * thread. It holds the most recent parsed page, not the accumulated list.
     */
    private QueryResult<Map<String, Object>> result;
    /**
     * Monitor taken by onScroll around its paging decision.
     */
    private Object lock = new Object();
    /**
     * Updated in onScroll to totalItemCount plus firstVisibleItem; the shown code never reads it.
     */
    private int redundance = -1;
    private boolean listDataAdditive = false;
    private PullToRefreshListView jobInfoListView;
    /**
     * Cleared when a response is empty or fails and set again after a non-empty page; onScroll
     * pages further only while it is true.
     */
    private boolean hasMore = true;
    private Map<String, Object> tbmap;
    private String resultParam;
    private String data;
    private Date jobDate;
    private ListView integralListView;
    private View jfls_zwsj;
    private View view;
    private View toastView;

    /**
     * Handler created with the no-argument constructor, so it is bound to the looper of the thread
     * that constructs the fragment. The worker thread's messages therefore run there, where views
     * may be touched.
     */
    Handler hand = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Successful page: only applied while the fragment still has an activity, because
                // the adapter needs a context.
                case 1:
                    if (getActivity() != null) {
                        updateListView(result);
                        setListUpdate();
                    }

                    break;
                // Empty, failed or unparsable response: shows the no-data view, reports no more
                // data, ends both pull animations and leaves only pull-up loading enabled.
                case 2:
                    isLoading = false;
                    loading.setVisibility(View.GONE);
                    jfls_zwsj.setVisibility(View.VISIBLE);
                    jobInfoListView.setHasMoreData(false);
                    jobInfoListView.onPullDownRefreshComplete();
                    jobInfoListView.onPullUpRefreshComplete();
                    jobInfoListView.setPullRefreshEnabled(false);
                    jobInfoListView.setPullLoadEnabled(true);
                    break;
                // Posted from the finally block after every parsed attempt, so it always follows a
                // 1 or a 2 in the queue and clears the loading state last.
                case 3:
                    isLoading = false;
                    loading.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The custom toast layout is inflated once here and reused by initConditions for the
        // offline message.
        view = inflater.inflate(R.layout.frg_insurance_history_completed, container, false);
        toastView = inflater.inflate(R.layout.my_toast, null);
        jobInfoListView = (PullToRefreshListView) view
                .findViewById(R.id.integralListView);
        jobInfoListView.setDividerHeight(0);
        jfls_zwsj = view.findViewById(R.id.jfls_zwsj);// 无数据样式
        loading = (LinearLayout) view.findViewById(R.id.loading);
        // Only pull-up loading starts out enabled. Pull-down and scroll-triggered loading stay
        // off, although handler message 2 touches these settings again.
        jobInfoListView.setPullLoadEnabled(true);
        jobInfoListView.setPullRefreshEnabled(false);
        jobInfoListView.setScrollLoadEnabled(false);
        initConditions();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The flag is set before the superclass runs.
        isAttach = true;
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page tracking is ended here and started again in onResume, so each visible
        // period is counted as one page view.
        MobclickAgent.onPageEnd("BannerFragment");
        MobclickAgent.onPause(getActivity());


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the shared page counter so the request after the view is created again starts
        // from the first page.
        About_CurrentPage.currentPage = 0;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casts the host activity; a host of another type makes this throw ClassCastException.
        mainActivity = (WinningAuntActivity) getActivity();
    }

    /**
     * 最初始条件控制
     */
    private void initConditions() {


        // mkQueryStringMap reads the telephony service through mainActivity, so it is assigned
        // here before the first request can start.
        mainActivity = (WinningAuntActivity) getActivity();
        if (IsConnectNetWork.network(mainActivity) == true) {
            // The request is started before the adapter and listeners below are set up. This works
            // because handler message 1 can only run on the main thread after this method returns.
            safeLoading("", "正在努力为您查找中...");
        } else {
            loading.setVisibility(View.GONE);
            // When offline no request is sent: the spinner is hidden and a centered toast built
            // from the shared toastView shows the network error text.
            Toast toast = new Toast(getActivity());
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);

            TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
            // 设置toast要显示的文本
            tv.setText("网络异常！请检查网络设置");
            toast.show();
        }
        if (queryCondition == null) {
            queryCondition = QueryCondition.makeDefaultQueryCondition();
        }
        adapter = new BannerFragmentListViewAdapter(getActivity());

        mListView = jobInfoListView.getRefreshableView();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);


        // Set a listener to be invoked when the list should be refreshed.
        jobInfoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // 下拉刷新加载网络事件
                isLoading = false;
                // Clearing the adapter makes updateListView build a new one, so a pull-down
                // replaces the rows instead of appending to them.
                adapter = null;
                // Starts again from the first page; RequestMethod increments the counter after
                // each non-empty response.
                About_CurrentPage.currentPage = 0;
                safeLoading("", "");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no earlier response there is no page information yet, so a plain load is
                // attempted.
                if (result == null) {
                    safeLoading("", "");
                    return;
                }
                int curpage = result.getPageInfo().getPageIndex();
                int pages = result.getPageInfo().getPageCount();
                // The page index is compared with pageCount minus one as the last page. For
                // example, with pageCount 3 and pageIndex 2 the load is skipped and the "no more
                // data" toast is shown.
                if (curpage != pages - 1) {
                    safeLoading("", "");
                } else {
                    jobInfoListView.onPullUpRefreshComplete();
                    Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * 更新Listview
     */
    private void setListUpdate() {

        // Runs after message 1, once the page has been added. Both pull animations are closed
        // whatever the outcome.
        jobInfoListView.onPullDownRefreshComplete();
        jobInfoListView.onPullUpRefreshComplete();
        // An empty page turns off more-data and resets queryCondition to the defaults; a non-empty
        // page keeps loading enabled.
        if (result.getList().size() != 0 && !result.getList().isEmpty()) {
            jobInfoListView.setHasMoreData(true);
        } else {
            LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong" + result.getList().toString());
            LogUtil.e("JobInfoFragment", "已经到底了");
            jobInfoListView.setHasMoreData(false);
            queryCondition = QueryCondition.makeDefaultQueryCondition();
        }
        // The label shows the local refresh time as month-day and 24-hour time, for example "03-07
        // 14:05".
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String text = mDateFormat.format(new Date(System.currentTimeMillis()));
        jobInfoListView.setLastUpdatedLabel(text);

    }

    /**
     * 安全加载，防止多次加载
     */
    private void safeLoading(String title, String tip) {
        // Only one request runs at a time: a call made while isLoading is true does nothing. The
        // title and tip arguments are not used.
        if (!isLoading) {
            isLoading = true;
            RequestMethod();
        }
    }

    /**
     * Does the network call, parsing and handler messaging on a new thread for each request. The
     * stored thread field is not used.
     */
    private void RequestMethod() {
        LogUtil.e("RequestMethod", "RequestMethod---------");
        new Thread(new Runnable() {

            @Override
            public void run() {
                resultParam = NetWorkRequestUtils.httpGet("https://service.example/wcfayi/appdata.svc/i_g_koubeihaoayi", mkQueryStringMap());

                LogUtil.e("resultParam============>", resultParam.toString());
                // An empty response body is treated like no data: hasMore is cleared and message 2
                // is posted. No message 3 follows on this path.
                if (!resultParam.equals("")) {
                    LogUtil.e("!resultParam.equals)======", "!resultParam.equals");

                    try {

                        LogUtil.e("try)======", "try");
                        // Parses the body into page information and rows. A parse exception falls
                        // through to the catch, which posts message 2.
                        result = OrdersQueryResultTransformerDt.getInstance()
                                .transform(resultParam);

                        // For an empty data set, message 2 is posted here. The get(0) that follows
                        // then throws into the catch, so the success branch below is not reached.
                        if (result.getDataInfo() == null || result.getDataInfo().size() == 0) {
                            hasMore = false;
                            hand.sendEmptyMessage(2);
                        }
                        tbmap = result.getDataInfo().get(0);
                        LogUtil.e("tbmap==================", tbmap.toString());

                        // The same body is parsed a second time into the protocol envelope to read
                        // its data string.
                        RespProtocol respProtocol = RespTransformer
                                .getInstance().transform(resultParam);
                        data = respProtocol.getData();
                        LogUtil.e("获取data==============>", data.toString());
                        Intent intent = new Intent();
                        LogUtil.e("TAG", "=========isEmpty=========" + tbmap.isEmpty());

                        if (result.getDataInfo() != null
                                && result.getDataInfo().size() != 0) {
                            // The page counter advances only after a non-empty page, so the next
                            // request asks for the following page. For example, currentPage 0
                            // becomes 1 after the first page.
                            About_CurrentPage.currentPage++;
                            hasMore = true;
                            hand.sendEmptyMessage(1);
                        } else {
                            hasMore = false;
                            hand.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("RequestMethod", "======================");
                        hand.sendEmptyMessage(2);

                    } finally {
                        // Message 3 is sent after a 1 or a 2 on both the success and exception
                        // paths.
                        hand.sendEmptyMessage(3);
                    }
                } else {
                    hasMore = false;
                    hand.sendEmptyMessage(2);
                }
            }
        }).start();

    }

    /**
     * 更新整个Listview
     */
    private void updateListView(QueryResult<Map<String, Object>> result) {
        // A null adapter means a first load or a pull-down: a new adapter is filled and attached.
        // Otherwise the rows are appended and the adapter is updated in place.
        if (adapter == null) {
            adapter = new BannerFragmentListViewAdapter(getActivity());
            adapter.add(result.getList());
            mListView.setAdapter(adapter);
        } else {
            adapter.add(result.getList());
            adapter.update();
        }
        // Copies the server's page information into queryCondition, which onScroll uses to work
        // out the next page.
        queryCondition.setPageInfo(result.getPageInfo());
        LogUtil.e("result.getPageInfo().getPageSizesssss",
                result.getPageInfo().getPageSize() + "======");
        LogUtil.e("queryCondition123456sss",
                queryCondition.getPageInfo().getCount() + "===getCount()==="
                        + queryCondition.getPageInfo().getPageCount()
                        + "===getPageCount()==="
                        + queryCondition.getPageInfo().getPageIndex()
                        + "===getPageIndex()==="
                        + queryCondition.getPageInfo().getPageSize()
                        + "===getPageSize()==="
                        + queryCondition.getPageInfo().getTotalCount()
                        + "===getTotalCount()===");
    }

    private Map<String, String> mkQueryStringMap() {
        String clientId;
        Map<String, Object> dataMap = new HashMap<>();
        // Falls back to the default condition, because this runs on the worker thread and may run
        // before initConditions has created one.
        if (queryCondition == null) {
            queryCondition = QueryCondition.makeDefaultQueryCondition();
        }
        PageInfo pi = queryCondition.getPageInfo();
        dataMap.put("leixing", "锦旗");
        // The page number comes from the shared static counter, while the page size comes from
        // queryCondition.
        dataMap.put("currentPage", About_CurrentPage.currentPage);
        dataMap.put("pageSize", pi.getPageSize());

        ReqProtocol reqProtocol = new ReqProtocol();
        // The version, sign, token and apiKey envelope fields are fixed literals. Only the client
        // id, request id and request time change between calls.
        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("login_token");
        TelephonyManager TelephonyMgr = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // The client id is the device identifier reported by TelephonyManager.
        clientId = TelephonyMgr.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        // Each request gets a random UUID as its id and the current epoch time in milliseconds as
        // its timestamp.
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());
        if (dataMap != null) {
            String data = null;
            try {
                // If serialization fails, the error is logged and data stays null, so the envelope
                // is sent with null data.
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException e) {
                LogUtil.e("workerapp", "query string data encode error", e);
            }
            reqProtocol.setData(data);
        }

        return reqProtocol.toRequestMap();
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BannerFragment");
        MobclickAgent.onResume(getActivity());

    }

    @Override
    public void onConditionChanged(QueryCondition condition) {


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Paging only when the last row is visible, data remains, no request is running and the
        // list is not at its top.
        synchronized (lock) {
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && hasMore) {

                if (firstVisibleItem > 0 && visibleItemCount > 0
                        && totalItemCount > 0 && !isLoading
                        && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    jobInfoListView.setHasMoreData(false);
                    PageInfo pageInfo = queryCondition.getPageInfo();
                    if (pageInfo != null) {
                        LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage()
                                + "===pageInfo.nextPage()====" + pageInfo.nextPage().getPageIndex());
                        queryCondition.setPageInfo(pageInfo.nextPage());
                        listDataAdditive = true;
                        LogUtil.e("TotalCount", "TotalCount()=="
                                + queryCondition.getPageInfo().getTotalCount()
                                + "PageInfo()=="
                                + queryCondition.getPageInfo().getPageIndex());
                        // Fires a condition change only when rows remain past the next page, using
                        // ten rows per page. For example, with TotalCount 35: pageIndex 1 gives
                        // 35-10-10=15 and fires, while pageIndex 3 gives 35-30-10=-5 and stops.
                        if (queryCondition.getPageInfo().getTotalCount()
                                - queryCondition.getPageInfo().getPageIndex()
                                * 10 - 10 > 0) {
                            queryCondition.fireChanged();
                        }

                    }

                }
                // Recorded whenever the last row is visible and hasMore is true, even if no paging
                // happened.
                redundance = totalItemCount + firstVisibleItem;
            }
        }
    }

    @Override
    public void onStatus(int statusCode, String body) {
        // Status and body are logged only in debug builds; nothing else reacts to them.
        if (LogUtil.isDebug) {
            LogUtil.e("workerapp", statusCode + "/" + body);
        }
    }

}
