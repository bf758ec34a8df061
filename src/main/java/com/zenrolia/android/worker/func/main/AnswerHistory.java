/*
 * Shows a paged history of answer records for the signed-in worker, loaded from a remote service
 * into a pull-to-refresh list. Each load runs on a background thread that stores the parsed page
 * in the static result field and then posts messages to handler, which updates views on the UI
 * thread: message 1 or 2 for a page with rows or an empty page, then always message 3 to clear
 * isLoading and hide progress. isLoading gates safeLoading, so at most one request started through
 * it runs at a time. The page requested comes from the shared About_CurrentPage.dtls_currentPage
 * counter, which each non-empty page advances and which pull-down and onPause reset to zero.
 * Tapping a row opens a detail screen for that row's date.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.AnswerHistoryAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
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

public class AnswerHistory extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, QueryCondition.ChangedListener, HttpResponseListener {

    /**
     * Last page parsed by the loader thread. It is static, so every instance of this screen shares
     * it and it outlives the activity. It is written off the UI thread and read by handler after
     * message 1, and by the pull-up check to tell whether the last page has been reached.
     */
    public static QueryResult<Map<String, Object>> result;
    /**
     * Custom toast layout inflated once in initView and reused by every network-error toast; its
     * TextViewInfo text is set again before each show.
     */
    private View toastView;

    private static final String TAG = AnswerHistory.class.getSimpleName();

    private Button dtls_back;
    private TextView dtls_jiazai;
    private ProgressBar dtls_progressBar;
    private View noDataLayout;

    private PullToRefreshListView dtlsListview;
    private AnswerHistoryAdapter adapter;
    private QueryCondition queryCondition;

    private String dataUrl;
    /**
     * True from the start of loadRemoteEmployers until handler processes message 3; safeLoading,
     * pull-down and onScroll start no new load while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set by the loader thread on any exception and read by handler on message 3, hence volatile;
     * while true it keeps the no-data view hidden.
     */
    private volatile boolean loadFailed = false;
    /**
     * Cleared when a page comes back empty; onScroll only pages further while it is true.
     */
    private boolean hasMore = true;
    private boolean listDataAdditive = false;
    private int redundance = -1;
    private Object lock = new Object();
    private ListView mListView;
    private MainActivity mainActivity;
    private String datiriqi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answerhistory);

        PushAgent.getInstance(this).onAppStart();
        initView();
        monitor();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy", "onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.e("onRestart", "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.e("onStart", "onStart");
        // Runs on every start, not only after creation, so coming back to the screen rebuilds the
        // adapter and reloads from the page counter, which onPause has reset to zero.
        initConditions();

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e("onStop", "onStop");
    }

    private void initView() {
        dtls_back = (Button) findViewById(R.id.dtls_back);
        dtls_jiazai = (TextView) findViewById(R.id.dtls_jiazai);
        noDataLayout = findViewById(R.id.dtls_zwsj);
        dtls_progressBar = (ProgressBar) findViewById(R.id.dtls_progressBar);
        dtlsListview = (PullToRefreshListView) findViewById(R.id.dtls_listview);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because it becomes a Toast's view rather than part of this
        // layout.
        toastView = inflater.inflate(R.layout.my_toast, null);
    }

    private void monitor() {
        dtls_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnswerHistory.this.finish();

            }
        });
    }

    private void initConditions() {

        // When offline no request is made, and both pull indicators are closed so the list does
        // not stay in a refreshing state.
        if (IsConnectNetWork.network(AnswerHistory.this)) {
            safeLoading("", "");
        } else {
            dtlsListview.onPullUpRefreshComplete();
            dtlsListview.onPullDownRefreshComplete();
            dtls_progressBar.setVisibility(View.GONE);
            dtls_jiazai.setVisibility(View.GONE);
            Toast toast = new Toast(AnswerHistory.this);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            TextView textView = (TextView) toastView.findViewById(R.id.TextViewInfo);
            textView.setText("网络异常！请检查网络设置");
            toast.show();
        }

        // Kept across restarts so the paging info copied in by updateListView survives.
        if (queryCondition == null) {
            queryCondition = QueryCondition.makeDefaultQueryCondition();
        }

        // A fresh empty adapter is installed on each start, so the first page after a restart is
        // appended to an empty list rather than to old rows.
        dtlsListview = (PullToRefreshListView) findViewById(R.id.dtls_listview);
        dtlsListview.setPullLoadEnabled(true); // 可以加载更多
        dtlsListview.setPullRefreshEnabled(true);// 可以拉动刷新
        dtlsListview.setScrollLoadEnabled(false); // 关闭滑到底部自动加载
        adapter = new AnswerHistoryAdapter(this);
        mListView = dtlsListview.getRefreshableView();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // 加载
        dtlsListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // 下拉
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (IsConnectNetWork.network(AnswerHistory.this)) {
                    // A pull-down while an earlier request is still in flight starts no new one.
                    if (isLoading) {
                        dtlsListview.onPullDownRefreshComplete();
                        return;
                    }
                    // A null adapter makes updateListView build a new one holding only the fresh
                    // first page instead of appending to the old rows.
                    adapter = null;
                    // Restarting from page zero; the counter moves on again only when this load
                    // returns rows.
                    About_CurrentPage.dtls_currentPage = 0;
                    safeLoading("", "");
                } else {
                    dtls_progressBar.setVisibility(View.GONE);
                    dtls_jiazai.setVisibility(View.GONE);
                    dtlsListview.onPullDownRefreshComplete();
                    dtlsListview.onPullUpRefreshComplete();
                    Toast toast = new Toast(AnswerHistory.this);
                    toast.setView(toastView);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    TextView textView = (TextView) toastView.findViewById(R.id.TextViewInfo);
                    textView.setText("网络异常！请检查网络设置");
                    toast.show();
                }
            }

            // 上拉
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Loads when nothing has loaded yet or the server's page index is not the last
                // one; with pageCount 3, pageIndex 0 or 1 loads again while pageIndex 2 shows the
                // no-more-data toast.
                if (result == null || result.getPageInfo().getPageIndex() != (result.getPageInfo().getPageCount() - 1)) {
                    if (IsConnectNetWork.network(AnswerHistory.this)) {
                        safeLoading("", "");

                    } else {

                        dtls_progressBar.setVisibility(View.GONE);
                        dtls_jiazai.setVisibility(View.GONE);
                        dtlsListview.onPullDownRefreshComplete();
                        dtlsListview.onPullUpRefreshComplete();
                        Toast toast = new Toast(AnswerHistory.this);
                        toast.setView(toastView);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        TextView textView = (TextView) toastView.findViewById(R.id.TextViewInfo);
                        textView.setText("网络异常！请检查网络设置");
                        toast.show();

                    }
                } else {
                    dtlsListview.onPullUpRefreshComplete();
                    Toast.makeText(AnswerHistory.this, "没有更多数据了", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Closes both pull indicators, sets whether pulling up offers more data from whether the last
     * result had rows, and stamps the list with the current time as month-day hour:minute.
     */
    private void setListUpdate() {

        dtlsListview.onPullDownRefreshComplete();
        dtlsListview.onPullUpRefreshComplete();

        // 根据返回数据是否为空判定是否还有更多数据
        if ((result.getList() != null && !result.getList().isEmpty())) {
            dtlsListview.setHasMoreData(true);
        } else {
            // 已经到底了
            LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong" + result.getList().toString());
            LogUtil.e("JobInfoFragment", "已经到底了");
            dtlsListview.setHasMoreData(false);

        }

        // 设置上一次更新时间
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String text = mDateFormat.format(new Date(System.currentTimeMillis()));
        dtlsListview.setLastUpdatedLabel(text);
    }

    /**
     * Starts a load only when none is in progress; triggers that arrive while a request runs are
     * dropped, not queued.
     */
    private void safeLoading(String title, String tip) {
        if (!isLoading) {
            loadRemoteEmployers();
        }
    }

    private void loadRemoteEmployers() {
        dataUrl = "https://api.example/wcfayi/appdata.svc/i_g_ayidatijiluriqi";
        // Both flags are set on the calling thread before the worker starts, so a second trigger
        // in between already sees isLoading.
        isLoading = true;
        loadFailed = false;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Blocks on the network and parses the reply into a page of row maps; the
                    // query map is built on this worker thread from the current page counter and
                    // page size.
                    result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), AnswerHistory.this)
                            .transform(OrdersQueryResultTransformer.getInstance());

                    if (result.getList() != null && !result.getList().isEmpty()) {
                        // The counter moves on only for a non-empty page, so after an empty reply
                        // the next request asks for the same page again.
                        About_CurrentPage.dtls_currentPage += 1;
                        hasMore = true;
                        handler.sendEmptyMessage(1);

                    } else {
                        hasMore = false;
                        handler.sendEmptyMessage(2);

                    }

                } catch (Exception e) {
                    LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
                    loadFailed = true;
                    // The finally block still sends message 3 after this return, so the screen
                    // leaves the loading state on failure too.
                    return; // ignore
                } finally {
                    // Sent after message 1 or 2 from the same thread, so handler applies the data
                    // before it clears isLoading.
                    handler.sendEmptyMessage(3);
                }

            }
        });
        thread.start();

    }

    /**
     * Created as a field while the activity is built on the main thread, so messages are handled
     * there and may touch views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                if (this != null) {
                    // Rows are added first, then the pull indicators and last-updated label are
                    // refreshed.
                    updateListView(result);
                    setListUpdate();
                }
                break;
            // Empty page: marks the end of data but re-enables both pulls so the user can still
            // refresh.
            case 2:
                dtlsListview.setHasMoreData(false);
                dtlsListview.onPullUpRefreshComplete();
                dtlsListview.setPullRefreshEnabled(true);
                dtlsListview.setPullLoadEnabled(true);
                break;
            case 3:
                isLoading = false;
                dtlsListview.onPullDownRefreshComplete();
                dtlsListview.onPullUpRefreshComplete();
                dtls_progressBar.setVisibility(View.GONE);
                dtls_jiazai.setVisibility(View.GONE);
                // Shown only when a load succeeded and a rebuilt adapter is empty. When adapter is
                // still null after a failed pull-down, the no-data view stays hidden.
                if (!loadFailed && adapter != null && adapter.getCount() <= 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    dtlsListview.setPullLoadEnabled(false);
                    dtlsListview.setPullRefreshEnabled(false);
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * With a null adapter, as after pull-down, builds a new one from this page and attaches it,
     * replacing the shown rows; otherwise appends the page and refreshes the current adapter. Then
     * copies the server's paging info into queryCondition.
     */
    private void updateListView(QueryResult<Map<String, Object>> result) {
        if (adapter == null) {
            adapter = new AnswerHistoryAdapter(this);
            adapter.add(result.getList());
            mListView.setAdapter(adapter);
        } else {
            adapter.add(result.getList());
            adapter.update();
        }
        queryCondition.setPageInfo(result.getPageInfo());

        LogUtil.e("result.getPageInfo().getPageSizesssss",
                result.getPageInfo().getPageSize() + "======");
        LogUtil.e("queryCondition123456sss",
                queryCondition.getPageInfo().getCount() + "===getCount()===" + queryCondition.getPageInfo().getPageCount()
                        + "===getPageCount()===" + queryCondition.getPageInfo().getPageIndex()
                        + "===getPageIndex()===" + queryCondition.getPageInfo().getPageSize() + "===getPageSize()==="
                        + queryCondition.getPageInfo().getTotalCount() + "===getTotalCount()===");

    }

    /**
     * Builds the request parameters: a JSON data payload holding the worker id from the session,
     * the page counter and the page size, wrapped in a ReqProtocol envelope with fixed protocol
     * fields, the device id, a fresh request id and the current time in milliseconds.
     */
    private Map<String, String> mkQueryStringMap() {

        Map<String, Object> dataMap = new HashMap<String, Object>();
        if (queryCondition == null) {
            queryCondition = QueryCondition.makeDefaultQueryCondition();
        }
        PageInfo pageInfo = queryCondition.getPageInfo();
        Session session = Baomu51Application.getInstance().getSession();
        // If the in-memory session is gone it is restored once and read again; the next line then
        // needs a session with a user and profile.
        if (session == null) {
            Baomu51Application.getInstance().restoreSession();
            session = Baomu51Application.getInstance().getSession();
        }
        dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
        LogUtil.e("currentPage", "====" + pageInfo.getPageIndex());
        // The page sent is the shared counter, not pageInfo's index, which is only logged.
        dataMap.put("currentPage", About_CurrentPage.dtls_currentPage);
        LogUtil.e("pageSize", "====" + pageInfo.getPageSize());
        dataMap.put("pageSize", pageInfo.getPageSize());
        ReqProtocol reqProtocol = new ReqProtocol();

        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("login_token");
        TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
        // Reading the device id needs the phone-state permission; the value is sent as the client
        // id.
        String clientId = tm.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        // A new random id is generated for each request.
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());

        if (dataMap != null) {
            String data = null;
            try {
                // If serialization fails the error is only logged and data stays null, which is
                // still set on the envelope.
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException e) {
                LogUtil.e("zenrolia", "query string data encode error", e);
            }
            reqProtocol.setData(data);
        }
        return reqProtocol.toRequestMap();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(this, "AnswerHistory1");
        // Each row is a map from a loaded page; DATIRIQI is read as a String and passed as the
        // datiriqi extra, or an empty string when absent.
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, AnswetHistoryXqActivity.class);
        intent.putExtra("datiriqi", map.get("DATIRIQI") == null ? "" : (String) map.get("DATIRIQI"));
        startActivity(intent);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        synchronized (lock) {
            // Acts only when the last row is visible and more data may exist.
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && hasMore) {
                // firstVisibleItem above zero means the list has been scrolled, so a list that
                // fits on one screen does not trigger paging.
                if (firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0 && !isLoading) {
                    if (firstVisibleItem + visibleItemCount != totalItemCount) {
                        return;
                    }
                    dtlsListview.setHasMoreData(false);
                    PageInfo pageInfo = queryCondition.getPageInfo();
                    if (pageInfo != null) {

                        LogUtil.e("pageInfo.nextPage()",
                                pageInfo.nextPage() + "===pageInfo.nextPage()====" + (pageInfo.nextPage()).getPageIndex());
                        // Advances queryCondition to the next page and flags the coming data as
                        // additive.
                        queryCondition.setPageInfo(pageInfo.nextPage());
                        listDataAdditive = true;// 正在请求下一页
                        LogUtil.e("TotalCount", "TotalCount()==" + queryCondition.getPageInfo().getTotalCount() + "PageInfo()=="
                                + queryCondition.getPageInfo().getPageIndex());
                        // Fires the change only while rows remain beyond the next page, taking ten
                        // rows per page: totalCount 25 with pageIndex 1 gives 25 - 10 - 10 = 5 and
                        // fires, with pageIndex 2 it gives -5 and does not.
                        if (queryCondition.getPageInfo().getTotalCount() - queryCondition.getPageInfo().getPageIndex() * 10
                                - 10 > 0) {
                            queryCondition.fireChanged();
                        }
                    }

                }
                // Recorded whenever the last row is visible and hasMore holds, even when no page
                // was requested.
                redundance = firstVisibleItem + totalItemCount;
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onStatus(int statusCode, String body) {
        // Raw status and body are logged only in debug builds.
        if (LogUtil.isDebug) {
            LogUtil.e("zenrolia", statusCode + "/" + body);
        }
    }

    @Override
    public void onConditionChanged(QueryCondition condition) {
        // Goes through safeLoading, so a change that arrives during a running request is dropped.
        safeLoading("", "");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and session analytics are paired with the onPageEnd and onPause calls in onPause.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
        LogUtil.e("onResume", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // Resets the shared page counter so the reload in onStart begins at page zero again.
        About_CurrentPage.dtls_currentPage = 0;
        LogUtil.e("onPause", "onPause");
    }

}
