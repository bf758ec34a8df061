/*
 * Lets the logged-in user register for a training class: picking a city downloads that city's
 * classes with their fees, then downloads the user's own details, and the confirm button opens a
 * registration dialog for the chosen class. A city selection calls initConditions, which runs
 * loadRemoteEmployers on a background thread. Its result reaches the main thread as handler
 * message 2, which fills the class spinner and then calls RequestMethod, whose result arrives as
 * message 1. The network threads write the shared fields resultC and result, which the handler
 * reads, and the loading overlay is hidden once both are non-null. The confirm button is disabled
 * at the start of each load and re-enabled only by messages 0 and 1.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.MySpinnerAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.TrainingRegistrationDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 培训报名
 */
public class TrainingRegistrationActivity extends Activity implements
        OnClickListener, HttpResponseListener {
    private static final String TAG = "TrainingRegistrationActivity";
    private TextView back;
    private TextView tr_service;
    private TextView tr_name;
    private TextView tr_tel;
    private TextView tr_id;
    private TextView tr_cost;
    private TextView tr_done;
    /**
     * Key of the class currently selected in the class spinner, or the placeholder "暂无培训课程"; null
     * until the spinner first reports a selection.
     */
    private String cClass;
    private String payee;
    private Spinner tr_class;
    private Spinner tr_payee;
    private Spinner tr_city;
    public List<String> city_list = new ArrayList<String>();
    public List<String> class_list = new ArrayList<String>();
    public List<String> payee_list = new ArrayList<String>();
    /**
     * Maps each class key (JIGOUMINGCHENG and BANJIMINGCHENG joined by ";") to BANJI_ID and
     * JIGOU_ID joined by ";"; onClick passes the looked-up value to the dialog. A city without
     * classes leaves only the placeholder mapped to itself.
     */
    private HashMap<String, String> mapClass;
    private HashMap<String, String> mapPayee;
    /**
     * City display name to city code, filled once in initui from InnerData.CITY_LIST and read on
     * every city selection to set code.
     */
    private HashMap<String, String> mapCity;
    /**
     * Class key to fee text, either the whole-number fee or "暂无". It is not cleared when a city
     * has no classes, so the placeholder key simply has no entry.
     */
    private HashMap<String, String> mapCost;
    private LinearLayout loading;
    private String tr_service_id;//客服id
    private View toastView;
    /**
     * result holds the detail response and resultC the class list. After the first complete load
     * both stay non-null, so on later city changes the overlay is hidden by whichever message
     * arrives first.
     */
    private QueryResult<Map<String, Object>> result;
    private QueryResult<Map<String, Object>> resultC;
    private QueryResult<Map<String, Object>> resultP;
    private String dataUrl;
    private String dataUrlC;
    private String dataUrlP;
    private String type;
    /**
     * City code sent as chengshi_id by mkQueryStringMap; reset from mapCity on each city
     * selection.
     */
    private String code;
    private ArrayAdapter<String> adapter_class;
    private ArrayAdapter<String> adapter_payee;
    private ArrayAdapter<String> adapter_city;
    private String[] m_class;
    private String[] m_payee;
    private String[] m_city;
    /**
     * Fee text of the selected class, handed to the dialog; it keeps its previous value when a
     * city has no classes.
     */
    private String training_fee;//培训费用
    private TextView toast_error;
    private TextView tr_history;

    // 0: 错误提示; 1: 阿姨详情已加载; 2: 培训班级已加载
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loading.setVisibility(View.GONE);
                    toastError("" + msg.obj);
                    tr_done.setEnabled(true);
                    break;
                case 1: {
                    // Only the first row is read, so the detail response must hold at least one
                    // row; a missing field shows as "null" through string concatenation.
                    Map<String, Object> info = result.getDataInfo().get(0);
                    tr_name.setText("" + info.get("XINGMING"));
                    // Numeric fields arrive as Double, so pattern "0" prints them without a
                    // decimal or exponent: 13800000000.0 would concatenate as "1.38E10" but
                    // formats here as "13800000000".
                    Double phones = (Double) info.get("SHOUJIHAO");
                    String sPhone;
                    if (phones == null) {
                        sPhone = "暂无";
                    } else {
                        sPhone = new DecimalFormat("0").format(phones);
                    }
                    tr_tel.setText(sPhone);
                    // This id goes to the dialog on confirm; it is "暂无" when KEFU_ID is absent.
                    Double sid = (Double) info.get("KEFU_ID");
                    tr_service_id = sid == null ? "暂无"
                            : new DecimalFormat("0").format(sid);
                    tr_service.setText(info.get("NAME") + ";"
                            + info.get("KHDBXINGMING"));
                    tr_id.setText("" + info.get("SHENFENZHENGHAO"));
                    // Hide the overlay only if the class list has also arrived; otherwise case 2
                    // hides it.
                    if (resultC != null) {
                        loading.setVisibility(View.GONE);
                    }
                    // Re-enables confirm, which initConditions disabled when the load began.
                    tr_done.setEnabled(true);
                    break;
                }
                case 2:
                    tr_class.setAdapter(null);
                    if (!resultC.getDataInfo().isEmpty()) {
                        class_list.clear();
                        // class_list must be emptied here because setClassList only appends to it.
                        setClassList(resultC);
                        m_class = new String[class_list.size()];
                        for (int i = 0; i < class_list.size(); i++) {
                            m_class[i] = class_list.get(i);
                        }
                        // The spinner starts at position 0, so the first class's fee is shown at
                        // once; SpinnerSelectedListenerC keeps it current on later selections.
                        training_fee = mapCost.get(m_class[0]);
                        tr_cost.setText("培训费用" + training_fee + "元");
                    } else {
                        // With no classes, a single placeholder entry is shown, and onClick
                        // refuses to open the dialog for it.
                        toastError("该城市暂无培训课程");
                        if (mapClass == null) {
                            mapClass = new HashMap<String, String>();
                        } else {
                            mapClass.clear();
                        }
                        mapClass.put("暂无培训课程", "暂无培训课程");
                        m_class = new String[1];
                        m_class[0] = "暂无培训课程";
                    }
                    adapter_class = new MySpinnerAdapter(TrainingRegistrationActivity.this,
                            R.layout.custom_spinner_row, R.id.spinner_text, m_class);
                    tr_class.setAdapter(adapter_class);
                    // A fresh listener is attached because the listener indexes the array it was
                    // built with, and m_class is replaced on every load.
                    tr_class.setOnItemSelectedListener(new SpinnerSelectedListenerC(
                            tr_class, m_class, 2));
                    if (result != null) {
                        loading.setVisibility(View.GONE);
                    }
                    // The detail load is chained here, so it follows every class-list load,
                    // including each city change.
                    RequestMethod();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_training_registration);
        PushAgent.getInstance(this).onAppStart();
        // initui wires the views. The first load begins when the city spinner reports its
        // selection.
        initui();

    }

    /**
     * Starts a class-list load for the current code and disables confirm first. Without a network
     * it shows the custom toast and hides the overlay, leaving confirm disabled until another load
     * succeeds.
     */
    private void initConditions() {
        tr_done.setEnabled(false);
        if (IsConnectNetWork.network(this)) {
            if (class_list != null)
                class_list.clear();
            loadRemoteEmployers();
        } else {
            Toast toast = new Toast(this);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            ((TextView) toastView.findViewById(R.id.TextViewInfo))
                    .setText("网络异常！请检查网络设置");
            toast.show();
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views and builds the city spinner, filling m_city and mapCity in the same order so
     * a spinner position leads to its city code. No request is made here; loading starts from
     * SpinnerSelectedListenerCI.
     */
    private void initui() {
        tr_service = (TextView) findViewById(R.id.tr_service);
        tr_name = (TextView) findViewById(R.id.tr_name);
        tr_tel = (TextView) findViewById(R.id.tr_tel);
        tr_id = (TextView) findViewById(R.id.tr_id);
        tr_cost = (TextView) findViewById(R.id.tr_cost);
        tr_done = (TextView) findViewById(R.id.tr_done);
        tr_done.setOnClickListener(this);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
        loading = (LinearLayout) findViewById(R.id.loading);
        tr_class = (Spinner) findViewById(R.id.tr_class);
        tr_payee = (Spinner) findViewById(R.id.tr_payee);
        tr_city = (Spinner) findViewById(R.id.tr_city);
        toast_error=(TextView)findViewById(R.id.toast_error);

        m_city = new String[InnerData.CITY_LIST.size()];
        if (mapCity == null) {
            mapCity = new HashMap<String, String>();
        } else {
            mapCity.clear();
        }
        for (int i = 0; i < InnerData.CITY_LIST.size(); i++) {
            m_city[i] = InnerData.CITY_LIST.get(i).getValue();
            mapCity.put(InnerData.CITY_LIST.get(i).getValue(),
                    InnerData.CITY_LIST.get(i).getCode());
        }
        adapter_city = new MySpinnerAdapter(this,
                R.layout.custom_spinner_row, R.id.spinner_text, m_city);
        tr_city.setAdapter(adapter_city);
        tr_city.setOnItemSelectedListener(new SpinnerSelectedListenerCI(
                tr_city, m_city, 1));
        // Preselects the application's default city; if it is not in the list, position 0 stays
        // selected and the listener sets code instead.
        String city = Baomu51Application.getInstance().getDefaultCity();
        for (int i = 0; i < m_city.length; i++) {
            if (m_city[i].equals(city)) {
                tr_city.setSelection(i);
                code = mapCity.get(city);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for session analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStatus(int statusCode, String body) {

        LogUtil.e(TAG, "statusCode==============" + statusCode);
        LogUtil.e(TAG, "body==============" + body);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(this, "TrainingRegistrationActivity1");
                finish();
                break;
            case R.id.tr_done:
                MobclickAgent.onEvent(this, "TrainingRegistrationActivity2");
            	// The placeholder means the city has no classes, so the error label is shown
            	// instead of the dialog.
            	if(!"暂无培训课程".equals(cClass)){
                // value is the id pair from mapClass; the dialog also receives the error label, so
                // it can report through the same view.
                String value=mapClass.get(cClass);
                TrainingRegistrationDialog trd = new TrainingRegistrationDialog(
                        this, R.style.CustomDialog,toast_error,value,tr_service_id,training_fee);
                // Touches outside the dialog do not dismiss it.
                trd.setCanceledOnTouchOutside(false);
                trd.show();
            	
            	}else{
            		 toastError("该城市暂无培训课程");
            	}
                break;
            case R.id.tr_history:
                MobclickAgent.onEvent(this, "TrainingRegistrationActivity3");
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the class list for code on a new thread. On an IOException the overlay is hidden and
     * an error is shown through handler.post, but confirm stays disabled.
     */
    private void loadRemoteEmployers() {

        dataUrlC = "https://www.worker-service.example/wcfayi/appdata.svc/i_g_peixunjigoubanji";
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    resultC = JsonLoader
                            .getLoader(dataUrlC, mkQueryStringMap(),
                                    TrainingRegistrationActivity.this)
                            .transform(
                                    OrdersQueryResultTransformer.getInstance());
                    // Status 0 posts message 2; any other status is handled as an IO error.
                    if (resultC.getStatus() == 0)
                        handler.sendEmptyMessage(2);
                    else
                        throw new IOException("加载培训班级失败");
                } catch (IOException e) {
                    LogUtil.e("IO_EXCEPTION", "loading " + dataUrlC, e);
                    handler.post(new Runnable() {

                        public void run() {
                            loading.setVisibility(View.GONE);
                            toastError("网络异常，请检查网络");
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * A single shared instance lets toastError cancel the pending hide before scheduling a new
     * one.
     */
    private final Runnable hideError = new Runnable() {
        @Override
        public void run() {
            toast_error.setVisibility(View.GONE);
        }
    };

    /**
     * 提示错误
     * @param str
     */
    public void toastError(String str)
    {
    	  toast_error.setText(str);
    	  toast_error.setVisibility(View.VISIBLE);
    	   // The label hides itself 2000 ms after the latest call. This method must be called on
    	   // the main thread.
    	   toast_error.removeCallbacks(hideError);
    	   toast_error.postDelayed(hideError, 2000);
    }
    /**
     * Builds the class-list request envelope: fixed protocol fields, the device id, a random
     * request id and the current time. The data is JSON with currentPage 0, pageSize 1000 and
     * chengshi_id. If JSON encoding fails, the error is logged and data stays null.
     */
    private Map<String, String> mkQueryStringMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        ReqProtocol reqProtocol = new ReqProtocol();
        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("login_token");
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String clientId = tm.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime((new Date()).getTime());
        dataMap.put("currentPage", 0);
        // Only this single page is requested; no further pages are fetched.
        dataMap.put("pageSize", 1000);
        dataMap.put("chengshi_id", code);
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
     * Fetches the user's details with NetWorkRequestUtils.httpGet on a new thread. An empty
     * response is only logged and sends no message, so confirm stays disabled.
     */
    private void RequestMethod() {
        dataUrl = "https://www.worker-service.example/wcfayi/appdata.svc/i_g_ayixiangqing";

        new Thread(new Runnable() {

            @Override
            public void run() {
                String resultParam = NetWorkRequestUtils.httpGet(dataUrl,
                        mkQueryStringMap2());
                if (!resultParam.equals("")) {

                    try {
                        result = OrdersQueryResultTransformer.getInstance()
                                .transform(resultParam);
                        // Only status 0 posts message 1. Parse errors are printed and post
                        // message 0.
                        if (result.getStatus() == 0) {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(0, "加载阿姨详情失败").sendToTarget();
                    }

                } else {
                    LogUtil.e("RequestMethod", "========请求失败==============");
                }

            }
        }).start();
    }

    /**
     * Same envelope as mkQueryStringMap, but data carries only baomu_id from the session user's
     * profile. A null session is restored from the application once before it is read.
     */
    private Map<String, String> mkQueryStringMap2() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        Session session = Baomu51Application.getInstance().getSession();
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
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String clientId = tm.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime((new Date()).getTime());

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
     * Rebuilds mapClass and mapCost and appends one class_list entry per row, all keyed alike. A
     * row with FEIYONG 1200.0 gives fee text "1200"; a row without FEIYONG gives "暂无". Rows with
     * equal keys overwrite each other in the maps but both stay in class_list.
     */
    public void setClassList(QueryResult<Map<String, Object>> resultC) {
        LogUtil.e("TrainingRegistrationActivity", "setClassList==================11");
        List<Map<String, Object>> list = resultC.getDataInfo();
        if (mapClass == null) {
            mapClass = new HashMap<String, String>();
        } else {
            mapClass.clear();
        }
        if (mapCost == null) {
            mapCost = new HashMap<String, String>();
        } else {
            mapCost.clear();
        }

        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i).get("JIGOUMINGCHENG") + ";"
                    + list.get(i).get("BANJIMINGCHENG");
            String value = list.get(i).get("BANJI_ID") + ";"
                    + list.get(i).get("JIGOU_ID");
            Double cost = ((Double) list.get(i).get("FEIYONG"));
            String s;
            if (cost == null) {
                s = "暂无";
            } else {
                s = new DecimalFormat("0").format(cost);
            }
            class_list.add(key);
            mapClass.put(key, value);
            mapCost.put(key, s);
            LogUtil.e("TrainingRegistrationActivity", "key================" + key);
            LogUtil.e("TrainingRegistrationActivity", "value================" + value);
            LogUtil.e("TrainingRegistrationActivity", "cost================" + s);

        }
    }

    public void setPayeeList(QueryResult<Map<String, Object>> resultP) {
        List<Map<String, Object>> list = resultP.getDataInfo();
        if (mapPayee == null) {
            mapPayee = new HashMap<String, String>();
        } else {
            mapPayee.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            payee_list.add(list.get(i).get("XINGMING") + "");
            mapPayee.put(list.get(i).get("XINGMING") + "",
                    list.get(i).get("SHOUKUANREN") + "");

        }
    }

    /**
     * Records the chosen class in cClass and shows its fee as "培训费用…元", e.g. "培训费用暂无元" for a class
     * without a fee. The line is cleared for the placeholder, which has no mapCost entry.
     */
    class SpinnerSelectedListenerC implements OnItemSelectedListener {
        private Spinner spi;
        private String[] m;
        private int flag;

        public SpinnerSelectedListenerC(Spinner spi, String[] m, int i) {
            this.spi = spi;
            this.m = m;
            this.flag = i;
        }

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            cClass = m[arg2];
            spi.setSelection(arg2);
            // mapCost is null until the first class list has been handled.
            if (mapCost != null) {
            	
                if (mapCost.get(m[arg2]) == null) {
                    tr_cost.setText("");
                }else{

                training_fee = mapCost.get(m[arg2]);
                tr_cost.setText("培训费用" + training_fee + "元");
            	}
            }

        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * Each city selection sets type and code, shows the overlay and runs initConditions, which
     * reloads the classes and then the details.
     */
    class SpinnerSelectedListenerCI implements OnItemSelectedListener {
        private Spinner spi;
        private String[] m;
        private int flag;

        public SpinnerSelectedListenerCI(Spinner spi, String[] m, int i) {
            this.spi = spi;
            this.m = m;
            this.flag = i;
        }

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            type = m[arg2];
            spi.setSelection(arg2);
            code = mapCity.get(type);
            loading.setVisibility(View.VISIBLE);
            initConditions();
        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    class SpinnerSelectedListenerP implements OnItemSelectedListener {
        private Spinner spi;
        private String[] m;
        private int flag;

        public SpinnerSelectedListenerP(Spinner spi, String[] m, int i) {
            this.spi = spi;
            this.m = m;
            this.flag = i;
        }

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {

            payee = m[arg2];
            spi.setSelection(arg2);
        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }
}
