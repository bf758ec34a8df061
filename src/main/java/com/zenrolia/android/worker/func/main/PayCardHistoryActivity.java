/*
 * Shows a paged history of pay card applications fetched from a remote endpoint, with pull-down
 * refresh and pull-up loading. Startup builds the views, and initConditions starts the first load.
 * Each load runs on a worker thread that builds the request map, stores the parsed response in the
 * shared result field and posts codes to the main-thread handler, which then updates the adapter
 * and the pull view. isLoading is set before the thread starts and cleared only by handler code 3,
 * which keeps safeLoading from starting a second request. A pull-down drops the adapter so the
 * next response replaces the list, while a pull-up appends until the last page is reached.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.PayCardHistoryListViewAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.pull.PullToRefreshBase;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/***
 * 工资卡申请历史界面
 */
public class PayCardHistoryActivity extends Activity implements View.OnClickListener,
        HttpResponseListener {
    private static final String TAG = "PayCardHistoryActivity";
    private TextView title;

    /**
     * Created once in initConditions, then overwritten with each response's page info in
     * updateListView.
     */
    private QueryCondition queryCondition;
    /**
     * Written by the worker thread in loadRemoteEmployers and read on the main thread by the
     * handler and the pull-up listener; it holds only the most recent response.
     */
    private QueryResult<Map<String, Object>> result;
    private Map<String, Object> item;
    /**
     * True from the start of loadRemoteEmployers until the handler processes code 3; safeLoading
     * and the pull-down listener both check it.
     */
    private boolean isLoading = false;
    private boolean hasMore = true;

    /**
     * When null, the next updateListView builds a fresh adapter, so only the new response is
     * shown.
     */
    private PayCardHistoryListViewAdapter adapter;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mrListView;
    private String dataUrl;
    private String shangchuanriqi;
    /**
     * The loading panel is hidden on handler codes 1, 2 and 4. The empty panel no_ll is shown on
     * code 2 and hidden on code 1.
     */
    private LinearLayout loading;
    private LinearLayout no_ll;
    /**
     * Inflated once and reused as the custom view of the offline toast in initConditions.
     */
    private View toastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content,
        // otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_uploaded);
        PushAgent.getInstance(this).onAppStart();

        inintView();
    }

    private void inintView() {
        title = (TextView) this.findViewById(R.id.title);
        title.setText("申请历史");
        no_ll = (LinearLayout) this.findViewById(R.id.no_ll);
        this.findViewById(R.id.back).setOnClickListener(this);
        loading = (LinearLayout) this.findViewById(R.id.loading);

        toastView = this.getLayoutInflater().inflate(R.layout.my_toast, null);
        // Runs after loading and no_ll are assigned, because the handler touches both once the
        // first response arrives.
        initConditions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(this, "PayCardHistoryActivity1");
                // The same counter is reset in onStart and on pull-down, and incremented for each
                // non-empty page.
                About_CurrentPage.uploaded = 0;
                PayCardHistoryActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * After initConditions the adapter already exists, so the first response takes the append
     * branch. Only after a pull-down has nulled the adapter does the new-adapter branch run,
     * replacing whatever rows were shown.
     */
    private void updateListView(QueryResult<Map<String, Object>> result) {
        if (adapter == null) {
            adapter = new PayCardHistoryListViewAdapter(this);
            adapter.add(result.getList());

            mrListView.setAdapter(adapter);
        } else {
            adapter.add(result.getList());
            adapter.update();

        }
        queryCondition.setPageInfo(result.getPageInfo());

        LogUtil.e(
                "result.getPageInfo().getPageSize2222",
                result.getPageInfo().getPageSize() + "======"
                        + "");
        LogUtil.e(
                "queryCondition1234562222",
                queryCondition.getPageInfo().getCount() + "===getCount()===" + queryCondition
                        .getPageInfo().getPageCount() + "===getPageCount()===" + queryCondition
                        .getPageInfo().getPageIndex() + "===getPageIndex()===" + queryCondition
                        .getPageInfo().getPageSize() + "===getPageSize()===" + queryCondition
                        .getPageInfo().getTotalCount() + "===getTotalCount()===" + "");
    }

    /**
     * Runs on the worker thread. Builds the JSON body {"baomu_id": <profile number>} and wraps it
     * with the protocol fields, then flattens everything into the map that JsonLoader sends.
     */
    private Map<String, String> mkQueryStringMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();

        Session session = Baomu51Application.getInstance().getSession();
        // A lost session is restored from storage and then read again before the user profile is
        // used.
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

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // The device id returned by TelephonyManager serves as the client id; reading it needs the
        // phone-state permission.
        String clientId = telephonyManager.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        // Each request gets a fresh random id and the current time in epoch milliseconds.
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());

        if (dataMap != null) {
            String data = null;
            try {
                // Serialised with the shared ObjectMapper. If encoding fails, data stays null and
                // the request is still sent.
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException e) {
                LogUtil.e("zenrolia", "query string data encode error", e);
            }

            reqProtocol.setData(data);
        }

        return reqProtocol.toRequestMap();
    }

    /**
     * The first load can start before the list view is wired up below. The handler only runs once
     * the main thread finishes this method and onCreate, so the adapter and pull view are ready by
     * then.
     */
    private void initConditions() {// 初始化请求参数

        if (IsConnectNetWork.network(this)) {// 调用网络判断类，判断网络是否连接
            safeLoading("", "");
        }
        else {
            // While offline no load starts and isLoading stays false, so a later pull-down can
            // still trigger a request.
            Toast toast = new Toast(this);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            ((TextView) toastView.findViewById(R.id.TextViewInfo)).setText("网络异常！请检查网络设置");
            toast.show();

        }

        if (queryCondition == null) {
            queryCondition = QueryCondition.makeDefaultQueryCondition();
        }

        mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.prlv);

        // 设置是否支持上拉加载更多
        mPullToRefreshListView.setPullLoadEnabled(true);
        // 设置是否支持下拉刷新
        mPullToRefreshListView.setPullRefreshEnabled(true);
        // 设置是否支持自动上拉加载更多
        mPullToRefreshListView.setScrollLoadEnabled(false);
        // 创建ListView显示数据

        adapter = new PayCardHistoryListViewAdapter(this);

        mrListView = mPullToRefreshListView.getRefreshableView();
        mrListView.setDivider(null);
        // Starting with an empty adapter lets the first response be appended through
        // updateListView's else branch.
        mrListView.setAdapter(adapter);

        // 事件监听，设置下拉或者上拉刷新的对应处理

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // 下拉刷新执行这里
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull that arrives while a request is in flight is completed without a second
                // load. A null adapter makes updateListView build a fresh adapter, replacing the
                // list instead of appending to it.
                if (isLoading) {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                    return;
                }
                adapter = null;
                // Resets the page counter, since the reloaded list starts over.
                About_CurrentPage.uploaded = 0;
                safeLoading("", "");
            }

            // 上拉加载执行这里
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 未到最后一页时继续加载
                if (result == null || result.getPageInfo().getPageIndex() != (result.getPageInfo().getPageCount() - 1)) {
                    safeLoading("", "");
                }

                else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                    Toast.makeText(PayCardHistoryActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Called only from handler code 1, where the page is non-empty, so it ends both pull
     * indicators, marks more data as available and stamps the label.
     */
    private void setListUpdate() {
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        if (result.getList().size() == 0 || result.getList().isEmpty()) {
            LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong" + result.getList().toString());
            LogUtil.e("JobInfoFragment", "已经到底了");
            mPullToRefreshListView.setHasMoreData(false);
        }

        else {
            mPullToRefreshListView.setHasMoreData(true);
        }

        // Label shows month-day hour:minute of the moment the list was refreshed.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String text = mDateFormat.format(new Date(System.currentTimeMillis()));
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }

    /**
     * Only starts a request when none is in flight; a call made during a load is dropped.
     */
    private void safeLoading(final String title, final String tip) {
        if (!isLoading) {
            loadRemoteEmployers();
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there. Codes: 1 means a non-empty page is
     * in result, 2 means an empty page, 3 means the request finished, 4 means the request failed.
     */
    Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loading.setVisibility(View.GONE);
                    no_ll.setVisibility(View.GONE);
                    if (this != null) {
                        updateListView(result);
                        setListUpdate();
                    }
                    break;
                case 2:
                    loading.setVisibility(View.GONE);
                    no_ll.setVisibility(View.VISIBLE);

                    mPullToRefreshListView.setHasMoreData(false);
                    mPullToRefreshListView.onPullDownRefreshComplete();
                    mPullToRefreshListView.onPullUpRefreshComplete();
                    mPullToRefreshListView.setPullRefreshEnabled(true);
                    mPullToRefreshListView.setPullLoadEnabled(true);
                    // An empty response with no rows on screen disables both gestures. If rows
                    // from earlier pages are still shown, pulling stays enabled.
                    if (adapter == null || adapter.getCount() <= 0) {
                        mPullToRefreshListView.setPullLoadEnabled(false);
                        mPullToRefreshListView.setPullRefreshEnabled(false);
                    }
                    break;
                case 3:
                    isLoading = false;
                    break;
                case 4:
                    loading.setVisibility(View.GONE);
                    mPullToRefreshListView.onPullDownRefreshComplete();
                    mPullToRefreshListView.onPullUpRefreshComplete();
                    Toast.makeText(PayCardHistoryActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    public void onStatus(int statusCode, String body) {
        // do nothing
    }

    /**
     * Loads pay card application history from remote server
     */
    private void loadRemoteEmployers() {

        // Stored in a field so the catch block can log which endpoint failed.
        dataUrl = "https://app.example/wcfayi/appdata.svc/i_g_shenqinggongzikalishi";
        // Set on the main thread before the worker starts, so any pull handled in the meantime
        // already sees a load in progress.
        isLoading = true;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Blocking network call on the worker thread; the transformer parses the
                    // response body into a page of row maps plus page info.
                    result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),
                            PayCardHistoryActivity.this).transform(
                            OrdersQueryResultTransformer.getInstance());

                    LogUtil.e("result", result.getPageInfo() + "==result.getPageInfo()" + result.getList()
                            + "==result.getList()");
                    // A null or empty list is reported as code 2, the empty page.
                    if (result.getList() != null && !result.getList().isEmpty()) {
                        // Counts non-empty pages received since the last reset.
                        About_CurrentPage.uploaded += 1;
                        hasMore = true;
                        hand.sendEmptyMessage(1);
                    }
                    else {
                        hasMore = false;
                        hand.sendEmptyMessage(2);
                    }
                } catch (IOException e) {
                    LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
                    hand.sendEmptyMessage(4);
                } finally {
                    // Always sent, even after an IOException. It queues behind message 1 or 2, so
                    // isLoading clears only after the page has been shown. After an IOException
                    // it queues behind message 4, which ends the loading and refresh indicators.
                    hand.sendEmptyMessage(3);
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to this screen restarts the page counter.
        About_CurrentPage.uploaded = 0;
        LogUtil.e("TAG", "=============================onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking and session timing begin here and are ended in onPause.
        MobclickAgent.onPageStart("PayCardHistoryActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计使用时长

        LogUtil.e("TAG", "=============================onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PayCardHistoryActivity"); // 保证 onPageEnd 在onPause
                                                           // 之前调用,因为
                                                           // onPause
                                                           // 中会保存信息
        MobclickAgent.onPause(this);

        LogUtil.e("TAG", "=============================onPause");
    }
}
