/*
 * Hosts four interview-management tabs that share one fragment container,
 * R.id.integral_record_content1, and highlights whichever tab is active. A tap on a tab layout
 * logs an analytics event and calls setTabSelection with that tab's string-resource tag.
 * setTabSelection restyles the headers and hands the tag to switchFragment, which detaches the
 * fragment under curFragmentTag and attaches or adds the one for the new tag. Every fragment step
 * goes through the shared mFragmentTransaction field, which commitTransactions commits and then
 * clears. A separate background fetch posts its first record to the main-thread handler.
 */
package com.zenrolia.android.worker.func.main;

import android.content.Context;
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
import com.zenrolia.android.worker.func.main.fragments.InterviewManagementAllFragment;
import com.zenrolia.android.worker.func.main.fragments.InterviewManagementCancelFragment;
import com.zenrolia.android.worker.func.main.fragments.InterviewManagementDoneFragment;
import com.zenrolia.android.worker.func.main.fragments.InterviewManagementInterviewedFragment;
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
 * 阿姨的面试管理activit
 */
public class InterviewManagementActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, QueryCondition.ChangedListener,
        HttpResponseListener {

    /**
     * Used as the log tag and as the analytics page name in onResume and onPause.
     */
    private static final String TAG = "InterviewManagementActivity";

    private FragmentManager fragmentManager;
    /**
     * The pending transaction shared by setCurrentFragment, setTabSelection, attachFragment,
     * detachFragment and commitTransactions; it is null after a commit, so ensureTransaction knows
     * to begin a new one.
     */
    private FragmentTransaction mFragmentTransaction;
    private View integral_layout, exchange_layout, integral_layout1, exchange_layout1;
    private ImageView iv1, iv2, iv3, iv4;
    private TextView integral_histoty, exchange_history, integral_line, exchange_line;
    private TextView integral_histoty1, exchange_history1, integral_line1, exchange_line1;
    /**
     * Holds the tag this instance's visible fragment was added under, and switchFragment compares
     * against it and detaches by it.
     */
    public String curFragmentTag;

    public InterviewManagementAllFragment mInterviewManagementAllFragment;

    private InterviewManagementInterviewedFragment mInterviewManagementInterviewedFragment;//已面试=待评价

    public InterviewManagementDoneFragment mInterviewManagementDoneFragment;//雇主拒绝=待完成
    public InterviewManagementCancelFragment mInterviewManagementCancelFragment; //已结束/已完成=已取消

    /**
     * Written by the worker thread in loadRemoteEmployers; the handler only reads the map that
     * thread passes in the message.
     */
    private QueryResult<Map<String, Object>> result;
    private String dataUrl;
    private List<Map<String, Object>> tList;
    private Map<String, Object> tmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_interview_management);
        initViews();
        // Has to be assigned before setCurrentFragment, which begins a transaction on it;
        // initViews runs first because setCurrentFragment styles views that initViews looks up.
        fragmentManager = getSupportFragmentManager();

        // Runs on every creation and sets curFragmentTag to the tab it shows first.
        setCurrentFragment();
    }


    private void initViews() {
        // Registers this activity with the application object before any view lookups.
        Baomu51Application.getInstance().addActivity(this);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);
        integral_layout = findViewById(R.id.integral_layout);
        exchange_layout = findViewById(R.id.exchange_layout);
        integral_layout1 = findViewById(R.id.integral_layout1);
        exchange_layout1 = findViewById(R.id.exchange_layout1);
        integral_histoty = (TextView) findViewById(R.id.integral_histoty);
        exchange_history = (TextView) findViewById(R.id.exchange_history);
        integral_histoty1 = (TextView) findViewById(R.id.integral_histoty1);
        exchange_history1 = (TextView) findViewById(R.id.exchange_history1);
        integral_line = (TextView) findViewById(R.id.integral_line);
        exchange_line = (TextView) findViewById(R.id.exchange_line);
        integral_line1 = (TextView) findViewById(R.id.integral_line1);
        exchange_line1 = (TextView) findViewById(R.id.exchange_line1);
        integral_layout.setOnClickListener(this);
        exchange_layout.setOnClickListener(this);
        integral_layout1.setOnClickListener(this);
        exchange_layout1.setOnClickListener(this);

        findViewById(R.id.integral_rule).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each of the four tab layouts sends its own analytics event id and then selects the tab
        // whose tag is that tab's string resource; integral_rule also has a click listener but
        // matches no case, so it reaches default.
        switch (v.getId()) {
            case R.id.integral_layout:
                MobclickAgent.onEvent(this, "InterviewManagementActivity1");
                setTabSelection(getString(R.string.interview_management_all));
                break;
            case R.id.exchange_layout:
                MobclickAgent.onEvent(this, "InterviewManagementActivity2");
                setTabSelection(getString(R.string.interview_management_interviewed));
                break;
            case R.id.integral_layout1:
                MobclickAgent.onEvent(this, "InterviewManagementActivity3");
                setTabSelection(getString(R.string.interview_management_done));
                break;
            case R.id.exchange_layout1:
                MobclickAgent.onEvent(this, "InterviewManagementActivity4");
                setTabSelection(getString(R.string.interview_management_cancel));
                break;
          default:
          	break;
        }
    }


    /**
     * Does the network call on a new thread, so the main thread never blocks. Any exception, such
     * as an empty data list making get(0) throw, is caught and printed, and then no message
     * reaches the handler.
     */
    private void loadRemoteEmployers() {
        // 数据加载Url
        dataUrl = "https://www.housekeeping.example/wcfayi/appdata.svc/i_g_tongjishuju";
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    result = JsonLoader
                            .getLoader(dataUrl, mkQueryStringMap(), InterviewManagementActivity.this)
                            .transform(OrdersQueryResultTransformer.getInstance());
                    tList = result.getDataInfo();
                    // Only the first record of the returned list is used.
                    tmap = tList.get(0);
                    LogUtil.e("IntegralRecordActivity tmap", tmap.get("JIFENGJILU") + "==JIFENGJILU");
                    LogUtil.e("IntegralRecordActivity tmap=================>", tmap.toString());
                    // 在主线程中更新数据
                    Message mess = Message.obtain();
                    mess.what = 0;
                    mess.obj = tmap;
                    // Sends the record to handler with what = 0, the only case handleMessage acts
                    // on.
                    handler.sendMessage(mess);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the request parameters: the user's baomu_id goes into a map, the map is serialised to
     * JSON as the protocol's data field, and the wrapper adds fixed version, sign, type, token and
     * apiKey values plus a fresh UUID request id and the current time in milliseconds.
     */
    private Map<String, String> mkQueryStringMap() {

        Map<String, Object> dataMap = new HashMap<String, Object>();
        Session session = Baomu51Application.getInstance().getSession();
        // If the application has no session, it restores one and reads it again before
        // dereferencing the user profile.
        if (session == null) {
            Baomu51Application.getInstance().restoreSession();
            session = Baomu51Application.getInstance().getSession();
        }
        dataMap.put("baomu_id", session.getUser().getProfile().getBh());

        ReqProtocol reqProtocol = new ReqProtocol();
        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("login_token");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        LogUtil.e("telephonyManager", telephonyManager + "1111111");
        // The telephony device id is sent as the client id; on Android, reading it needs the
        // phone-state permission.
        String clientId = telephonyManager.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());

        if (dataMap != null) {
            String data = null;
            try {
                // If serialising fails, the error is logged and data stays null, so the request
                // goes out with a null data field.
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException e) {
                LogUtil.e("zenrolia", "query string data encode error", e);
            }
            reqProtocol.setData(data);
        }
        // The protocol object is flattened into the string map that JsonLoader takes as query
        // parameters.
        return reqProtocol.toRequestMap();
    }

    //设置当前fragment
    private void setCurrentFragment() {
        // Shows the All tab on startup. Only its label and line are styled, and only iv1 and iv2
        // get icons; iv3 and iv4 keep their layout images.
        clearSelection();
        mFragmentTransaction = fragmentManager.beginTransaction();
        iv1.setImageResource(R.drawable.search_triangle_up_dark);
        iv2.setImageResource(R.drawable.search_triangle_down_light);
        integral_histoty.setTextColor(getResources().getColor(R.color.color_gray_333333));
        integral_line.setBackgroundColor(getResources().getColor(R.color.color_green_12b37d));
        // The field is always null on a new instance, so the All fragment is put into the
        // container under the All tag and committed straight away.
        if (mInterviewManagementAllFragment == null) {
            mInterviewManagementAllFragment = new InterviewManagementAllFragment();
            mFragmentTransaction.replace(R.id.integral_record_content1,
                    mInterviewManagementAllFragment, getString(R.string.interview_management_all));
            commitTransactions();
        }
        // Set after the commit, so a later switchFragment to All returns early, and any other tab
        // detaches the fragment found under this tag.
        curFragmentTag = getString(R.string.interview_management_all);
    }

    /**
     * The tag must equal one of the four tab strings for a header to be highlighted; any other tag
     * leaves every header gray, keeps the current icons, and is still passed to switchFragment.
     */
    public void setTabSelection(String tag) {
        // Gives a clean slate, so each branch only has to colour its own label and line; the four
        // arrow icons are not reset here, so every branch sets all of them itself.
        clearSelection();
        mFragmentTransaction = fragmentManager.beginTransaction();
        LogUtil.e("setTagSele", "currentTag" + curFragmentTag + "-----tag----" + tag);
        if (TextUtils.equals(tag, getString(R.string.interview_management_all))) {
            iv1.setImageResource(R.drawable.search_triangle_up_dark);
            iv2.setImageResource(R.drawable.search_triangle_down_light);
            iv3.setImageResource(R.drawable.search_triangle_down_light);
            iv4.setImageResource(R.drawable.search_triangle_down_light);
            integral_histoty.setTextColor(getResources().getColor(R.color.color_green_12b37d));
            integral_line.setBackgroundColor(getResources().getColor(R.color.color_green_12b37d));

            if (mInterviewManagementAllFragment == null) {
                mInterviewManagementAllFragment = new InterviewManagementAllFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.interview_management_interviewed))) {
            iv1.setImageResource(R.drawable.search_triangle_down_light);
            iv2.setImageResource(R.drawable.search_triangle_up_dark);
            iv3.setImageResource(R.drawable.search_triangle_down_light);
            iv4.setImageResource(R.drawable.search_triangle_down_light);
            exchange_history.setTextColor(getResources().getColor(R.color.color_green_12b37d));
            exchange_line.setBackgroundColor(getResources().getColor(R.color.color_green_12b37d));
            LogUtil.e(TAG, "exchange_history");
            if (mInterviewManagementInterviewedFragment == null) {
                mInterviewManagementInterviewedFragment = new InterviewManagementInterviewedFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.interview_management_done))) {
            iv1.setImageResource(R.drawable.search_triangle_down_light);
            iv2.setImageResource(R.drawable.search_triangle_down_light);
            iv3.setImageResource(R.drawable.search_triangle_up_dark);
            iv4.setImageResource(R.drawable.search_triangle_down_light);
            integral_histoty1.setTextColor(getResources().getColor(R.color.color_green_12b37d));
            integral_line1.setBackgroundColor(getResources().getColor(R.color.color_green_12b37d));
            if (mInterviewManagementDoneFragment == null) {
                mInterviewManagementDoneFragment = new InterviewManagementDoneFragment();
            }
        } else if (TextUtils.equals(tag, getString(R.string.interview_management_cancel))) {
            iv1.setImageResource(R.drawable.search_triangle_down_light);
            iv2.setImageResource(R.drawable.search_triangle_down_light);
            iv3.setImageResource(R.drawable.search_triangle_down_light);
            iv4.setImageResource(R.drawable.search_triangle_up_dark);
            exchange_history1.setTextColor(getResources().getColor(R.color.color_green_12b37d));
            exchange_line1.setBackgroundColor(getResources().getColor(R.color.color_green_12b37d));
            LogUtil.e(TAG, "exchange_history");
            if (mInterviewManagementCancelFragment == null) {
                mInterviewManagementCancelFragment = new InterviewManagementCancelFragment();
            }
        }
        // The fragments created in the branches above are held in fields, but switchFragment looks
        // fragments up by tag through getFragment.
        switchFragment(tag);
    }

    /**
     * If the tag is already current, it returns without committing, and the transaction that
     * setTabSelection began stays in the field until the next beginTransaction overwrites it.
     * Example: from All to Interviewed, the All-tagged fragment is detached and getFragment finds
     * nothing tagged Interviewed, so it makes a new fragment that is added by replace; coming back
     * later, it is found by tag in a detached state and simply reattached.
     */
    public void switchFragment(String tag) {
        if (TextUtils.equals(tag, curFragmentTag)) {
            LogUtil.e("switchFragment", "curTag == tag");
            return;
        } else {
            if (curFragmentTag != null) {
                // Detaching rather than removing keeps the fragment in the manager under its tag,
                // so switching back can reattach it.
                detachFragment(getFragment(curFragmentTag));
            }
            attachFragment(R.id.integral_record_content1, getFragment(tag), tag);
            curFragmentTag = tag;
            LogUtil.e(" after switchFrag", "currenttag--->" + curFragmentTag);
            // The detach and the attach are committed together as one transaction.
            commitTransactions();
        }
    }

    /**
     * Skips null and already-detached fragments, so detaching the same tag twice does not add a
     * second operation.
     */
    private void detachFragment(Fragment f) {
        if (f != null && !f.isDetached()) {
            ensureTransaction();
            mFragmentTransaction.detach(f);
        }
    }

    /**
     * Begins a transaction only when none is pending. Only transactions begun here get the fade
     * transition; those begun in setTabSelection and setCurrentFragment do not.
     */
    private FragmentTransaction ensureTransaction() {
        if (mFragmentTransaction == null) {
            mFragmentTransaction = fragmentManager.beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        return mFragmentTransaction;
    }

    /**
     * A detached fragment is reattached, and one never added is put into the layout under its tag;
     * a fragment that is already added and attached needs no step.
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
     * Empty transactions are skipped. After a commit the field is nulled, so the next
     * ensureTransaction starts a fresh one.
     */
    private void commitTransactions() {
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            // Allowing state loss means a tab switch after onSaveInstanceState commits instead of
            // throwing.
            mFragmentTransaction.commitAllowingStateLoss();
            mFragmentTransaction = null;
        }
    }

    /**
     * Reuses the fragment the manager already holds under this tag; otherwise it builds one
     * through BaseFragment.newInstance with the application context and the tag.
     */
    private Fragment getFragment(String tag) {
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f == null) {
            f = BaseFragment.newInstance(getApplicationContext(), tag);
        }
        return f;
    }

    // 清除掉所有的选中状态。
    private void clearSelection() {
        // Resets all four tab labels to light gray and all four indicator lines to transparent.
        integral_histoty.setTextColor(getResources().getColor(R.color.color_gray_cccccc));
        integral_line.setBackgroundColor(getResources().getColor(R.color.app_transparent));
        exchange_history.setTextColor(getResources().getColor(R.color.color_gray_cccccc));
        exchange_line.setBackgroundColor(getResources().getColor(R.color.app_transparent));
        integral_histoty1.setTextColor(getResources().getColor(R.color.color_gray_cccccc));
        integral_line1.setBackgroundColor(getResources().getColor(R.color.app_transparent));
        exchange_history1.setTextColor(getResources().getColor(R.color.color_gray_cccccc));
        exchange_line1.setBackgroundColor(getResources().getColor(R.color.app_transparent));
    }


    @Override
    public void onStatus(int statusCode, String body) {

    }

    @Override
    public void onConditionChanged(QueryCondition condition) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    // 返回按钮监听
    public void record_back(View view) {
        // Back button handler: finishing the activity also drops its fragments.
        finish();
    }

    /**
     * Created with no Looper argument while the activity is being built, so it is bound to the
     * main thread; messages from the worker thread and posted runnables run there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LogUtil.e("handler case0:", "case0");

                    Map<String, Object> map = (Map<String, Object>) msg.obj;

                    LogUtil.e("msg.obj=========>", map.toString());
                    if (map != null) {
                        String jfjl = "";
                        if (map != null && map.get("JIFENGJILU") != null) {
                            jfjl = map.get("JIFENGJILU").toString();
                        }
                        if (jfjl != null) {
                            // The [.] pattern matches a literal dot, so the split keeps the
                            // integer part, e.g. "120.5" gives "120" and "80" stays "80".
                            String integral = jfjl.split("[.]")[0];
                        }

                    }


                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Posts the runnable through handler, so callers on any thread have it run on the main thread.
     */
    public void runInMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Starts analytics page and session timing; onPause ends them with the same TAG so each start
     * has a matching end.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Closes the analytics page and session that onResume opened.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
