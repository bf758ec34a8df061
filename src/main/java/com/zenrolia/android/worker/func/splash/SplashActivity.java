/*
 * Launch screen that sets up two push SDKs, looks up the device location, and after a fixed delay
 * decides which screen to open next. The location result is cached in the application object,
 * mapped to a city code, and posted to a server on a worker thread, separately from routing.
 * Routing first asks the update service whether a newer build exists; status 1 shows an update
 * dialog and routing goes no further. Otherwise the stored session, profile number, city list and
 * first-run flag choose between MainActivity, a category download, ScrollLayoutActivity and
 * LoginActivity. Every request runs on a plain thread and returns to the UI through the Handler
 * built in onCreate, with parameters wrapped by mkQueryStringMap.
 */
package com.zenrolia.android.worker.func.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.login.ScrollLayoutActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.LoginTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.service.GeTui_IntentService;
import com.zenrolia.android.worker.inf.data.service.GeTui_PushService;
import com.zenrolia.android.worker.inf.data.service.SessionService;
import com.zenrolia.android.worker.inf.loc.BMapLocationRequestor;
import com.zenrolia.android.worker.inf.loc.LocatingRequestor;
import com.zenrolia.android.worker.inf.loc.LocationHandler;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.AutoUpdateDialog;
import com.igexin.sdk.PushManager;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SplashActivity extends FragmentActivity implements
        HttpResponseListener {

    /**
     * Created in onCreate and cancelled inside the first location callback, once that result has
     * been handled.
     */
    private LocatingRequestor locatingRequestor;
    /**
     * Written by the location callback as the user id in string form, or "0" when there is no
     * session or no user id.
     */
    private String id;
    /**
     * Built in onCreate on the main thread, so runnables that worker threads post to it run on the
     * UI thread, where startActivity, finish and dialogs are called.
     */
    private Handler handler;
    /**
     * Assigned only by requestLoginService and holds its last parsed login reply.
     */
    private LoginTransformer.LoginResult loginResult;

    /**
     * First data row of an update reply, filled on the main thread just before the update dialog
     * is built.
     */
    private Map<String, Object> map;
    /**
     * Written by the update-check worker thread and read later by the runnable it posts to the
     * main thread.
     */
    private RespProtocol respProtocol;

    private PushAgent mPushAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws; here it also
        // runs before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 初始化LOG系统
        LogUtil.isDebug = true;
        mPushAgent = PushAgent.getInstance(this);
        PushAgent.getInstance(this).onAppStart();
        mPushAgent.setDebugMode(false);
        handler = new Handler();
        // Launches that carry a "custom" extra hand it to the application; a normal launch has no
        // such extra and skips this.
        if (getIntent().getStringExtra("custom") != null) {
            Baomu51Application.getInstance().setUmengPush(
                    getIntent().getStringExtra("custom"));
        }

        // 个推初始化
        PushManager.getInstance().initialize(this.getApplicationContext(),
                GeTui_PushService.class);
        PushManager.getInstance().registerPushIntentService(
                this.getApplicationContext(), GeTui_IntentService.class);
        locatingRequestor = new BMapLocationRequestor(this);
        // Posting defers the location request until after onCreate returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                submitMyLocation();
            }
        });
        // Location and routing are scheduled apart, so routing starts after Constants.SPLASH_TIME
        // even if no location ever arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                routeActivity();
            }
        }, Constants.SPLASH_TIME);
    }

    /**
     * super is not called, so the Activity's own key handling, including the back-key tracking
     * that leads to onBackPressed, is skipped while the splash shows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Requests one location, caches it and the matching city in the application, then posts the
     * coordinates and user id to the server on a new thread.
     */
    private void submitMyLocation() {
        locatingRequestor.requestLocation(new LocationHandler() {
            @Override
            public void afterLocated(final LocationPoint locationPoint) {
                // 提交位置信息
                final Map<String, Object> locationMap = new HashMap<String, Object>();
                Session session = Baomu51Application.getInstance().getSession();
                // Integer.valueOf below needs id to be a decimal int string; the "0" fallback
                // keeps that true when there is no session or no user id.
                if (session != null) {
                    if (session.getUser().getId() != null) {
                        id = session.getUser().getId().toString();
                    } else {
                        id = "0";
                    }
                } else {
                    id = "0";
                }

                // A value of 0 or Double.MIN_VALUE (the smallest positive double) on either axis
                // counts as no fix, and both 0 and 0 are sent; for example longitude 116.4 with
                // latitude 0 sends 0 and 0.
                if (Double.valueOf(locationPoint.getLongitude()) != 0
                        && Double.valueOf(locationPoint.getLatitude()) != 0
                        && Double.valueOf(locationPoint.getLongitude()) != Double.MIN_VALUE
                        && Double.valueOf(locationPoint.getLatitude()) != Double.MIN_VALUE) {
                    locationMap.put("jingdu", locationPoint.getLongitude());
                    locationMap.put("weidu", locationPoint.getLatitude());

                } else {
                    locationMap.put("jingdu", 0);
                    locationMap.put("weidu", 0);
                }

                locationMap.put("id", Integer.valueOf(id));

                // The raw coordinates are cached even when the check above sent zeros to the
                // server.
                Baomu51Application.getInstance().setJingdu(locationPoint.getLongitude());
                Baomu51Application.getInstance().setWeidu(locationPoint.getLatitude());

                if (null != locationPoint.getCity()) {
                    // Keeps the text before the first "市", so "上海市" gives "上海"; a name without
                    // that character is kept whole.
                    String[] strs = locationPoint.getCity().split("市");
                    Baomu51Application.getInstance().saveDefaultCity(strs[0]);
                    // Linear search of CITY_LIST; the first item whose value equals the name gives
                    // the code, and if none matches the stored code is left as it was.
                    for (QueryCondition.Item item : InnerData.CITY_LIST) {
                        if (item.getValue().equals(strs[0])) {
                            Baomu51Application.getInstance().saveCityCode(item.getCode());
                            break;
                        }
                    }
                } else {
                    // With no city in the result, the default becomes "北京" and its code is looked
                    // up the same way.
                    Baomu51Application.getInstance().saveDefaultCity("北京");
                    for (QueryCondition.Item item : InnerData.CITY_LIST) {
                        if (item.getValue().equals("北京")) {
                            Baomu51Application.getInstance().saveCityCode(item.getCode());
                            break;
                        }
                    }
                }
                locatingRequestor.cancelLocating();
                // JsonLoader does blocking network I/O, which Android forbids on the main thread,
                // so the upload runs on its own thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String url = "https://www.service.example/wcfayi/appdata.svc/i_g_tijiaoweizhi"; // 提交位置URL地址
                            RespProtocol respProtocol = JsonLoader.getLoader(url,
                                    mkQueryStringMap(locationMap), SplashActivity.this)
                                    .transform(RespTransformer.getInstance());

                            // A null reply is not logged; a non-success status logs the server
                            // message, and success is logged only when debug logging is on.
                            if (respProtocol != null) {
                                if (respProtocol.getStatus() != RespProtocol.SUCCESS_STATUS) {
                                    LogUtil.e("worker",
                                            "提交位置信息错误！"
                                                    + respProtocol.getMessage());
                                } else {
                                    if (LogUtil.isDebug) {
                                        LogUtil.e("worker", "提交位置信息成功！");
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // An I/O failure is only logged; the upload is not retried.
                            LogUtil.e("worker", e.getMessage(), e);
                        }
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }

            @Override
            public void locatingError() {

            }
        });
    }

    /**
     * Runs the update check on a worker thread, then either shows the update dialog or posts the
     * routing decision back to the main thread.
     */
    public void routeActivity() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isShowUpdate = false;
                String url = "https://www.service.example/wcfayi/appdata.svc/i_g_zidonggengxin";
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("ruanjian", 1);// 1 android
                // The current version name lets the server compare it against its latest build.
                dataMap.put("banbenhao", Baomu51Application.getInstance().getVersionName());
                try {
                    respProtocol = JsonLoader
                            .getLoader(url, mkQueryStringMap(dataMap),
                                    SplashActivity.this)
                            .transform(RespTransformer.getInstance());
                    if (respProtocol != null) {
                        if (respProtocol.getStatus() == 1) {// 1 有更新
                            isShowUpdate = true;
                        }
                    }
                } catch (IOException e) {
                    LogUtil.e("worker", e.getMessage(), e);
                } finally {
                    // Runs after both success and IOException; a failed check leaves isShowUpdate
                    // false, so the app still routes onward instead of hanging on the splash.
                    if (isShowUpdate) {
                        // On this path no next screen is started here; what follows depends on the
                        // dialog.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (respProtocol != null) {
                                    if (respProtocol.getStatus() == 1) {
                                        // The first entry of the reply's data list is taken as the
                                        // update record, and its values are cast to String for the
                                        // dialog.
                                        map = (Map<String, Object>) respProtocol
                                                .getDataResult().getDataInfo()
                                                .get(0);
                                        if (map != null) {
                                            map.get("BANBEN").toString();
                                            String downLoadUrl = (String) map
                                                    .get("XIAZAIDIZHI");
                                            String updateContent = (String) map
                                                    .get("GENGXINNEIRONG");
                                            String isUpdate = (String) map
                                                    .get("SHIFOUQIANGZHIGENGXIN");
                                            AutoUpdateDialog dialog = new AutoUpdateDialog(
                                                    SplashActivity.this,
                                                    R.style.CustomDialog,
                                                    downLoadUrl, updateContent, 1,
                                                    isUpdate);
                                            // The user cannot dismiss the dialog by touching
                                            // outside it.
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // Routing touches activities, so it is posted to the main thread through
                        // handler.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Session session = Baomu51Application.getInstance().getSession();
                                if (session != null) {
                                    // With a session present, a further thread reads the profile
                                    // number and then picks the next screen.
                                    Thread loginThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Session session = Baomu51Application.getInstance().getSession();
                                            String id = session.getUser().getProfile().getBh();
                                            System.out.println("SplashActivity===id ===>" + id);
                                            // Non-null profile number and a loaded city list open
                                            // MainActivity; a null or empty CITY_LIST leads to a
                                            // category download first; a null profile number opens
                                            // LoginActivity.
                                            if (id != null) {
                                                if (InnerData.CITY_LIST != null && !InnerData.CITY_LIST.isEmpty()) {
                                                    System.out.println("SplashActivity====CITY_LIST不为空===");
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    });
                                                } else {
                                                    initCategory();
                                                    System.out.println("SplashActivity====CITY_LIST为空===");
                                                }
                                            } else {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LogUtil.e("TAG", "======1");
                                                        Intent intent1 = new Intent(SplashActivity.this, LoginActivity.class);
                                                        startActivity(intent1);
                                                        finish();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    loginThread.start();
                                } else if (Baomu51Application.getInstance().getFirstFlag()) {
                                    Baomu51Application.getInstance().saveFirstFlag();
                                    Intent intent = new Intent(
                                            SplashActivity.this.getApplicationContext(),
                                            ScrollLayoutActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    LogUtil.e("TAG", "======3");
                                    Intent intent = new Intent(
                                            SplashActivity.this.getApplicationContext(),
                                            LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        };
                        handler.post(runnable);
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Downloads the category list on a worker thread, stores it in InnerData, then opens
     * MainActivity; an IOException opens LoginActivity instead.
     */
    private void initCategory() {
        LogUtil.e("TAG", "=======1========");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = "https://www.service.example/wcfayi/appdata.svc/i_g_jichushuju";
                    final QueryResult<Map<String, Object>> queryResult = JsonLoader
                            .getLoader(url, mkCategoryQueryStringMap(),
                                    SplashActivity.this)
                            .transform(OrdersQueryResultTransformer
                                    .getInstance());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null result starts no activity, so the splash stays on screen.
                            if (queryResult != null) {
                                List<Map<String, Object>> categoryList = queryResult
                                        .getList();
                                InnerData.setCategoryList(categoryList);
                                Intent intent = new Intent(SplashActivity.this,
                                        MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                } catch (IOException e) {
                    LogUtil.e("IO_EXCEPTION",
                            "loading https://www.service.example/wcfayi/appdata.svc/i_g_jichushuju",
                            e);
                    // Navigation after the failure is posted to handler because this catch block
                    // runs on the worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SplashActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * Builds the request for the base-data endpoint with the single parameter para=category.
     */
    private Map<String, String> mkCategoryQueryStringMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("para", "category");
        return mkQueryStringMap(dataMap);
    }

    /**
     * Wraps business parameters in the request envelope: fixed version, sign, data type, token and
     * API key, the device id as client id, a fresh UUID per call and the current time in epoch
     * milliseconds.
     */
    private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
        ReqProtocol reqProtocol = new ReqProtocol();
        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("login_token");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission.
        String clientId = telephonyManager.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());
        // The map is serialised to a JSON string, so {"para":"category"} becomes the data text
        // {"para":"category"}; a null map sets no data, and a serialisation error leaves data
        // null.
        if (dataMap != null) {
            String data = null;
            try {
                data = SingletonHolder.OBJECT_MAPPER
                        .writeValueAsString(dataMap);
            } catch (IOException e) {
                LogUtil.e("worker", "query string data encode error", e);
            }
            reqProtocol.setData(data);
        }
        // The envelope is flattened by toRequestMap into the string map JsonLoader sends.
        return reqProtocol.toRequestMap();
    }


    /**
     * This activity is the listener passed to every JsonLoader call, and status callbacks are
     * ignored.
     */
    @Override
    public void onStatus(int statusCode, String body) {
    }

    /**
     * Logs in with the last stored credentials and, on status 0, saves the returned session; this
     * blocks on network I/O, so it must run off the main thread, and an IOException reaches the
     * caller.
     */
    private boolean requestLoginService() throws IOException {
        boolean isLogin;
        // 定义请求的数据
        Map<String, Object> queryMap = new HashMap<String, Object>();
        // Each stored value falls back to "0" when the saved preferences lack that key.
        String ip = Baomu51Application.getInstance().getLastUserId().getString("ip", "0");
        String id = Baomu51Application.getInstance().getLastUserId().getString("lastUserId", "0");
        String password = Baomu51Application.getInstance().getLastUserId().getString("password", "0");
        String version = Baomu51Application.getInstance().getVersionName();
        // The push registration id and message channel tell the server where to send pushes for
        // this device.
        String deviceToken = mPushAgent.getRegistrationId();
        LogUtil.e("version", "===============" + version);
        LogUtil.e("deviceToken1", "=============" + deviceToken);
        queryMap.put("shenfenzheng", id); // 始终获取的是上次登录的用户ID
        queryMap.put("mima", password);
        queryMap.put("ip", ip);
        queryMap.put("banbenhao", version);
        queryMap.put("youmenhao", deviceToken);
        queryMap.put("youmengqudao", mPushAgent.getMessageChannel());

        final TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);

        queryMap.put("shebeihao", tm.getDeviceId());
        queryMap.put("laiyuan", "示例应用安卓");
        String url = "https://www.service.example/wcfayi/appdata.svc/i_g_denglu";

        loginResult = JsonLoader.getLoader(url, mkQueryStringMap(queryMap),
                this).transform(LoginTransformer.getInstance());
        // A null reply or any non-zero status gives false; only status 0 stores the session and
        // gives true.
        if (loginResult != null) {
            if (loginResult.getStatus() != 0) {
                isLogin = false;
            } else {
                // 登陆成功
                SessionService.saveSession(loginResult.getSession());
                isLogin = true;
            }
        } else {
            isLogin = false;
        }
        return isLogin;
    }
}
