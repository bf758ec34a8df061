/*
 * Shows a pull-to-refresh list of question records for the id passed in the launching intent,
 * fetched from a remote JSON service. onCreate builds the views, and initConditions starts a load
 * when a network is reachable before it wires up the list. loadRemoteEmployers runs the request on
 * a background thread and stores the parsed page in result. The worker reports back through the
 * hand handler with message 1 (rows arrived) or 2 (nothing returned), and then always with message
 * 3, which clears isLoading and hides the spinner. A shared static page counter goes up for each
 * non-empty page and is reset to zero on start, resume and pull-down.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.ReviewQuestionsListViewAdapter;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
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

public class ReviewQuestionsActivity extends Activity implements View.OnClickListener,HttpResponseListener {
    private static final String TAG ="ReviewQuestionsActivity" ;
    private ProgressBar customer_evaluation_progressBar;
    private TextView customer_evaluation_jiazai;
    /**
     * Latest page parsed by the worker thread; it is read on the main thread by the handler and by
     * the pull-up listener, which compares its page index with its page count.
     */
    private QueryResult<Map<String, Object>> result;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mrListView;
    private ReviewQuestionsListViewAdapter adapter;
    /**
     * Guards against overlapping loads: it is set true on the main thread just before the worker
     * starts and cleared only by handler message 3, so safeLoading ignores any call made in
     * between.
     */
    private boolean isLoading = false;
    private View toastView;
    private LinearLayout salaryHistoryNo_ll;
    private String dataUrl;
    /**
     * Written by the worker after each load: true when the page had rows, false when it was empty
     * or null.
     */
    private boolean hasMore = true;
    private String shangchuanriqi;
    private QueryCondition queryCondition;
    private Map<String, Object> item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_review_questions);
        PushAgent.getInstance(this).onAppStart();
        inintView();
    }
    private void inintView() {
        findViewById(R.id.account_balance_details_back).setOnClickListener(this);
        customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
        customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
        salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
        // Inflated once and reused as the custom view of the offline toast.
        toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
        initConditions();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //返回。
            case R.id.account_balance_details_back:
                // Records a named analytics event before closing the screen.
                MobclickAgent.onEvent(this, "ReviewQuestionsActivity1");
                finish();
                break;
        }
    }
    /**
     * Created during construction on the main thread, so it binds to the main looper and every
     * message runs on the UI thread after the current callback ends; this is why a load started in
     * initConditions, before the list is wired, still finds mPullToRefreshListView and adapter set
     * when its message arrives.
     */
    Handler hand = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Hides the empty-state layout and appends the new rows, then ends the pull
                // animations and refreshes the has-more flag and the timestamp.
                case 1:
                    salaryHistoryNo_ll.setVisibility(View.GONE);
                    if(this != null){
                        updateListView(result);
                        setListUpdate();
                    }
                    break;
                // An empty response shows the empty-state layout and marks that no more data
                // exists; pulls are re-enabled, but if the adapter holds no rows both pull
                // directions are turned off again so the empty state stays in place.
                case 2:
                    salaryHistoryNo_ll.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setHasMoreData(false); // 数据没有了
                    mPullToRefreshListView.onPullUpRefreshComplete();
                    mPullToRefreshListView.setPullRefreshEnabled(true);
                    mPullToRefreshListView.setPullLoadEnabled(true);
                    if(adapter != null && adapter.getCount() <= 0){
                        mPullToRefreshListView.setPullLoadEnabled(false);
                        mPullToRefreshListView.setPullRefreshEnabled(false);
                    }
                    break;
                // Sent from the worker's finally block after message 1 or 2, or after the error
                // toast, so the loading flag and progress views are reset whatever the outcome.
                case 3:
                    isLoading = false;
                    mPullToRefreshListView.onPullDownRefreshComplete();
                    mPullToRefreshListView.onPullUpRefreshComplete();
                    customer_evaluation_progressBar.setVisibility(View.GONE);
                    customer_evaluation_jiazai.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * A null adapter, set by pull-down, means a fresh list: a new adapter takes this page and
     * replaces the ListView's adapter. Otherwise the rows are appended to the existing adapter and
     * update() is called.
     */
    private void updateListView(QueryResult<Map<String, Object>> result) {
        if (adapter == null) {
            LogUtil.e("TAG", "====i_g_shitihuigu===========3");
            adapter = new ReviewQuestionsListViewAdapter(ReviewQuestionsActivity.this);
            adapter.add(result.getDataInfo());
            mrListView.setAdapter(adapter);
        } else {
            LogUtil.e("TAG", "====i_g_shitihuigu===========4");
            adapter.add(result.getDataInfo());
            adapter.update();
        }
    }

    /**
     * Builds the request parameters. The intent's id extra is serialized as JSON into the
     * protocol's data field and wrapped with fixed version, sign, data type, token and api key
     * values, the device id as client id, a random request id and the current time in
     * milliseconds. It runs on the worker thread.
     */
    private Map<String, String> mkQueryStringMap () {
        final Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("p_mianshi_id",getIntent().getStringExtra("id"));
        ReqProtocol reqProtocol = new ReqProtocol();
        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("login_token");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String clientId = telephonyManager.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime((new Date()).getTime());
        if (dataMap != null) {
            String data = null;
            try {
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException ex) {
                LogUtil.e("workerapp", "query string data encode error", ex);
            }
            reqProtocol.setData(data);
        }

        return reqProtocol.toRequestMap();
    }
    private void initConditions() {
        // The list is wired after this branch; a load already started here is unaffected, because
        // its results reach the list later through the handler.
        if (IsConnectNetWork.network(this)) {
            safeLoading("", "");
        } else {
            customer_evaluation_progressBar.setVisibility(View.GONE);
            customer_evaluation_jiazai.setVisibility(View.GONE);
            Toast toast = new Toast(this);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            TextView TextViewInfo = (TextView) toastView.findViewById(R.id.TextViewInfo);
            TextViewInfo.setText("网络异常！请检查网络设置");
            toast.show();
        }

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
        // All pull and scroll loading starts off; handler message 2 can enable the pull
        // directions.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(false);
        adapter = new ReviewQuestionsListViewAdapter(this);
        mrListView = mPullToRefreshListView.getRefreshableView();
        mrListView.setAdapter(adapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull made while a load is still running only ends the pull; otherwise the
                // null adapter makes the next page replace the list.
                if (isLoading) {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                    return;
                }
                adapter=null;
                // The counter restarts at zero before the fresh load, which raises it to 1 if rows
                // come back.
                About_CurrentPage.payment_details_currentPage = 0;
                safeLoading("上传历史", "正在加载数据...");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads another page unless the last result was the final page. For example, with
                // pageCount 3, pageIndex 2 equals 3 - 1, so the pull ends and a no-more-data toast
                // shows; with pageIndex 1 a load starts.
                if (result.getPageInfo().getPageIndex() != result.getPageInfo()
                        .getPageCount() - 1) {
                    safeLoading("", "");
                } else {
                    mPullToRefreshListView.onPullUpRefreshComplete();
                    Toast.makeText(ReviewQuestionsActivity.this,"没有更多数据了",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void setListUpdate() {
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // An empty page marks the list as exhausted; any rows leave it open for more.
        if(result.getDataInfo().size() == 0 || result.getDataInfo().isEmpty()){
            mPullToRefreshListView.setHasMoreData(false);
        }else{
            mPullToRefreshListView.setHasMoreData(true);
        }
        // Update the LastUpdatedLabel
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String text = mDateFormat.format(new Date(System.currentTimeMillis()));
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }
    /**
     * Starts a load only when none is running.
     */
    private void safeLoading(String title, String tip) {
        if (!isLoading) {
            loadRemoteEmployers();
        }

    }
    private void loadRemoteEmployers() {
        // The endpoint address is reassigned on each call and is also used in the error log.
        dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_shitihuigu";
        // Set before the thread starts, so a second safeLoading on the main thread issued before
        // message 3 arrives is ignored.
        isLoading = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking network call and parse, done off the main thread; the parsed page
                    // is written to the shared field before any message is sent.
                    result = JsonLoader.getLoader(dataUrl,mkQueryStringMap(),ReviewQuestionsActivity.this).transform(OrdersQueryResultTransformer.getInstance());
                    LogUtil.e("TAG", "===========i_g_shitihuigu");
                    if (result.getDataInfo() != null && !result.getDataInfo().isEmpty()) {
                        LogUtil.e("TAG", "====2=======i_g_shitihuigu");
                        // Counts the non-empty pages received since the last reset; the request
                        // built by mkQueryStringMap does not include this counter.
                        About_CurrentPage.payment_details_currentPage += 1;
                        hasMore = true;
                        hand.sendEmptyMessage(1);
                    } else {
                        LogUtil.e("TAG", "====1=======i_g_shitihuigu");
                        hasMore = false;
                        hand.sendEmptyMessage(2);

                    }
                } catch (IOException ex) {
                    LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, ex);
                    // Toasts need the main thread, so the error message is posted to the handler
                    // rather than shown here.
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReviewQuestionsActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    hand.sendEmptyMessage(3);
                }

            }


        });
        thread.start();
    }
    @Override
    public void onStatus(int statusCode, String body) {
        LogUtil.e("TAG","=====body====="+body);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Resets the shared page counter each time the screen becomes visible; onResume repeats
        // the reset.
        About_CurrentPage.payment_details_currentPage = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing and session tracking for analytics, paired with the matching calls in
        // onPause.
        MobclickAgent.onPageStart("ReviewQuestionsActivity");
        MobclickAgent.onResume(this);
        About_CurrentPage.payment_details_currentPage = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReviewQuestionsActivity");
        MobclickAgent.onPause(this);
    }

}
