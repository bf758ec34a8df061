/*
 * Acts as the process-wide Android Application: it starts analytics, push messaging and the map
 * SDK, restores the saved login session, and gives the rest of the app a static handle through
 * getInstance. Most of the class is a set of small save, get and delete helpers, each over its own
 * SharedPreferences file. Every helper except setLastUserId reassigns the shared sharedPreferences
 * and editor fields, so those fields always point at whichever file was touched last. Push
 * callbacks save the message payload and open the splash or main screen. init runs an update check
 * on a worker thread and hops back to the main thread through the Handler made in onCreate to show
 * the update dialog.
 */
package com.zenrolia.android.worker.inf.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.baidu.mapapi.SDKInitializer;
import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.NotificationListActivity;
import com.zenrolia.android.worker.func.splash.SplashActivity;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.service.SessionService;
import com.zenrolia.android.worker.inf.loc.MapHolder;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.AutoUpdateDialog;
import com.growingio.android.sdk.collection.GrowingIO;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Baomu51Application extends Application {

    private static final String TAG = "Baomu51Application";

    /**
     * Set in onCreate before any SDK setup, so getInstance returns null until the framework has
     * created the Application.
     */
    private static Baomu51Application instance;

    private Session session;
    /**
     * Shared scratch fields, reassigned by nearly every preference helper below; read them only
     * right after the call that set them.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    // 当前版本号
    private String versionName;
    // 是否允许LOG
    private boolean debug = true;

    private Double jingdu;
    private Double weidu;

    private String lastUserId;

    /**
     * Activities registered through addActivity so that exit can finish them all; the list keeps
     * strong references until clearActivity is called.
     */
    private LinkedList<Activity> activityList = new LinkedList<Activity>();

    private String report;
    private String userShop;
    private String payCard;
    private String recentVisitCitys;
    private String contactPhoneNum1;
    private String contactPhoneNum2;
    private String withdrawalType;

	private boolean homeFlag;
	private boolean rankFlag;
    private int mIntegralType;
    private String code;

    private PushAgent mPushAgent;

    public String getWithdrawalType() {
        return withdrawalType;
    }

    public void setWithdrawalType(String withdrawalType) {
        this.withdrawalType = withdrawalType;
    }

    private String jobType;
    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getPayCard() {
        return payCard;
    }

    public void setPayCard(String payCard) {
        this.payCard = payCard;
    }

    public String getRecentVisitCitys() {
        return recentVisitCitys;
    }

    public void setRecentVisitCitys(String recentVisitCitys) {
        this.recentVisitCitys = recentVisitCitys;
    }

    public boolean isRankFlag() {
		return rankFlag;
	}

	public void setRankFlag(boolean rankFlag) {
		this.rankFlag = rankFlag;
	}

	public String getContactPhoneNum1() {
        return contactPhoneNum1;
    }

    public void setContactPhoneNum1(String contactPhoneNum1) {
        this.contactPhoneNum1 = contactPhoneNum1;
    }

    public String getContactPhoneNum2() {
        return contactPhoneNum2;
    }

    public void setContactPhoneNum2(String contactPhoneNum2) {
        this.contactPhoneNum2 = contactPhoneNum2;
    }

    public boolean isHomeFlag() {
		return homeFlag;
	}

	public void setHomeFlag(boolean homeFlag) {
		this.homeFlag = homeFlag;
	}

	public String getUserShop() {
        return userShop;
    }

    public void setUserShop(String userShop) {
        this.userShop = userShop;
    }

    public int getmIntegralType() {
        return mIntegralType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setmIntegralType(int mIntegralType) {
        this.mIntegralType = mIntegralType;
    }

    public static Baomu51Application getInstance() {
        return instance;
    }

    public Double getJingdu() {
        return jingdu;
    }

    public void setJingdu(Double jingdu) {
        this.jingdu = jingdu;
    }

    public Double getWeidu() {
        return weidu;
    }

    public void setWeidu(Double weidu) {
        this.weidu = weidu;
    }

    public String getVersionName() {
        return versionName;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Clears the persisted session first and then the in-memory copy, so getSession returns null
     * until restoreSession or setSession runs again.
     */
    public void deleteSession() {
        SessionService.deleteSession();
        session = null;
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Analytics tracing is started first so that the rest of start-up is already covered by
        // it.
        GrowingIO.startTracing(this, "GROWINGIO_PROJECT_ID");
        GrowingIO.setScheme("growing.GROWINGIO_URL_SCHEME");
        // isDownload lives only in memory, so each process start begins with no download recorded.
        isDownload = false;
        // instance must be set before initPushAgent, because the push callbacks call setUmengPush,
        // which goes through getInstance.
        instance = this;
        // 主线程Handler，供runInMainThread使用
        handler = new Handler();
        // Push handlers are registered here, at process start, so that a tap on a notification
        // that starts the process is still handled.
        initPushAgent();
        SDKInitializer.initialize(this);
        try {
            PackageManager pkgManager = getPackageManager();

            ApplicationInfo appInfo = pkgManager.getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // Overwrites the field initializer of true with the manifest meta-data flag;
            // Bundle.getBoolean gives false when the key is absent.
            debug = appInfo.metaData.getBoolean("debug");

            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);

            versionName = info.versionName;

            // Session restore and map set-up sit inside the try, so if the package lookup throws
            // NameNotFoundException, versionName stays null, no session is restored and MapHolder
            // is not initialised; only a log line records it.
            restoreSession();

            MapHolder.init();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("APPLICATION", "应用启动初始化错误", e);
        }
    }

    //清空
    public void clearActivity(){
        // Only empties the list; it does not finish anything.
        activityList.clear();
    }

    //添加到缓存区间
    public void addActivity(Activity activity){
        activityList.add(activity);
    }

    //退出应用调用
    public void exit(){
        try {
            // Finishes every registered activity in insertion order but leaves them in the list,
            // so a later exit would finish them again unless clearActivity runs first.
            for (Activity activity : activityList) {
                if (activity != null)
                    activity.finish();
                LogUtil.e("exit", "============" + activity.getLocalClassName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteSearchEmployer(){
        // The file named "sef" holds the five search filter keys; note the key spelled
        // "capablity", which saveSearchEmployer also uses, so both must change together.
        sharedPreferences=getInstance().getSharedPreferences("sef", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.remove("city");
        editor.remove("part");
        editor.remove("type");
        editor.remove("capablity");
        editor.remove("salary");
        editor.commit();
    }

    public void saveSearchEmployer(String city ,String part ,String type ,String capability ,String salary){
        sharedPreferences=getInstance().getSharedPreferences("sef", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // Each filter is stored only when it is non-null and differs from its placeholder label
        // ("北京" for city, "所在区域", "工作类型", "工作内容", "工资范围"); a skipped value is not removed.
        // Example: city "北京", part "A", type null writes only part, so earlier city and type
        // entries stay.
        if(!"北京".equals(city)&&city!=null){
            editor.putString("city",city);
        }

        if(!"所在区域".equals(part)&&part!=null){
            editor.putString("part",part);
        }

        if(!"工作类型".equals(type)&&type!=null){
            editor.putString("type",type);
        }

        if(!"工作内容".equals(capability)&&capability!=null){
            editor.putString("capablity",capability);
        }

        if(!"工资范围".equals(salary)){
            editor.putString("salary",salary);
        }
        editor.commit();
    }

    /**
     * Returns the raw "sef" preferences; readers must use the same key names written above.
     */
    public SharedPreferences getSearchEmployer(){
        sharedPreferences=getInstance().getSharedPreferences("sef", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * Persisted copy of the integral type, separate from the in-memory mIntegralType field that
     * getmIntegralType and setmIntegralType use; the two are never synchronised here.
     */
    public void setIntegralType(int mIntegralType){
        sharedPreferences=getInstance().getSharedPreferences("mIntegralType",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putInt("mIntegralType",mIntegralType);
        editor.commit();
    }

    public int getIntegralType(){
        sharedPreferences=getInstance().getSharedPreferences("mIntegralType",Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been saved.
        int mIntegralType=sharedPreferences.getInt("mIntegralType",0);
        return mIntegralType;
    }

    /**
     * Uses MODE_MULTI_PROCESS so the push payload written from the push callbacks can be read back
     * from another process of the app.
     */
    public void setUmengPush(String custom){
        sharedPreferences=getInstance().getSharedPreferences("UmengPush",Context.MODE_MULTI_PROCESS);
        editor=sharedPreferences.edit();
        editor.putString("UmengPush",custom);
        editor.commit();
    }

    public String getUmengPush(){
        sharedPreferences=getInstance().getSharedPreferences("UmengPush",Context.MODE_MULTI_PROCESS);
        // Returns null when no push payload is pending; deleteUmengPush brings it back to that
        // state.
        String custom=sharedPreferences.getString("UmengPush",null);
        return custom;
    }

    public void deleteUmengPush(){
        sharedPreferences=getInstance().getSharedPreferences("UmengPush",Context.MODE_MULTI_PROCESS);
        editor=sharedPreferences.edit();
        editor.remove("UmengPush");
        editor.commit();
    }

    public void saveSearchEmployerSort(String sort){
        sharedPreferences=getInstance().getSharedPreferences("sort", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putString("sort",sort);
        editor.commit();
    }

    public String getSearchEmployerSort(){
        sharedPreferences=getInstance().getSharedPreferences("sort", Context.MODE_PRIVATE);
        // Without a saved sort the method returns "北京", the same default the city getters use.
        String sort=sharedPreferences.getString("sort","北京");
        return sort;
    }

    public void deleteSearchEmployerSort(){
        sharedPreferences=getInstance().getSharedPreferences("sort", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.remove("sort");
        editor.commit();
    }

    public void saveRecentVisitCity(String city){
        sharedPreferences=getInstance().getSharedPreferences("city", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putString("recentVisitCity",city);
        editor.commit();
    }

    public String getRecentVisitCity(){
        sharedPreferences=getInstance().getSharedPreferences("city", Context.MODE_PRIVATE);
        // Also caches the value in the recentVisitCity field as a side effect; the field is
        // separate from recentVisitCitys.
        recentVisitCity = sharedPreferences.getString("recentVisitCity","北京");
        return recentVisitCity;
    }

    public void saveDefaultCity(String city){
        sharedPreferences=getInstance().getSharedPreferences("defaultcity", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putString("defaultCity",city);
        editor.commit();
    }

    public String getDefaultCity(){
        sharedPreferences=getInstance().getSharedPreferences("defaultcity", Context.MODE_PRIVATE);
        // Defaults to "北京" and, like the city getter above, caches the result in a field.
        defaultCity = sharedPreferences.getString("defaultCity","北京");
        return defaultCity;
    }

    private String defaultCity;
    private String recentVisitCity;

    public void saveCityCode(String code){
        sharedPreferences=getInstance().getSharedPreferences("citycode", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putString("cityCode",code);
        editor.commit();
    }

    public String getCityCode(){
        sharedPreferences=getInstance().getSharedPreferences("citycode", Context.MODE_PRIVATE);
        // Returns a fixed default code when none has been saved, and keeps a copy in the cityCode
        // field.
        cityCode =sharedPreferences.getString("cityCode","921");
        return cityCode;
    }

    private String cityCode;

    public void deleteCityCode(){
        sharedPreferences=getInstance().getSharedPreferences("citycode", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.remove("cityCode");
        editor.commit();
    }

    public void saveReport(String report){
        sharedPreferences=getInstance().getSharedPreferences("report", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putString("report",report);
        editor.commit();
    }

    public String getReport(){
        sharedPreferences=getInstance().getSharedPreferences("report", Context.MODE_PRIVATE);
        // Returns null when no report has been saved or after deleteReport.
        return sharedPreferences.getString("report",null);
    }

    public void deleteReport() {
        sharedPreferences = getInstance().getSharedPreferences("report", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.remove("report");
        editor.commit();
    }

    public String getUpload(){
        sharedPreferences=getInstance().getSharedPreferences("upload", Context.MODE_PRIVATE);
        // Null when nothing is stored; saveUpload and deleteUpload write and clear the same key.
        return sharedPreferences.getString("upload",null);
    }

    public void deleteUpload() {
        sharedPreferences = getInstance().getSharedPreferences("upload", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.remove("upload");
        editor.commit();
    }

    public void saveUpload(String upload){
        sharedPreferences=getInstance().getSharedPreferences("upload", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putString("upload",upload);
        editor.commit();
    }

    public void saveBirthday(String birth){
        sharedPreferences=getInstance().getSharedPreferences("birth", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putString("birth",birth);
        editor.commit();
    }

    public String getBirthday(){
        sharedPreferences=getInstance().getSharedPreferences("birth", Context.MODE_PRIVATE);
        // The default is the string "false", not a boolean, so callers compare text to detect an
        // unsaved birthday.
        return sharedPreferences.getString("birth","false");
    }

    public void deleteBirthday() {
        sharedPreferences = getInstance().getSharedPreferences("birth", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.remove("birth");
        editor.commit();
    }

    /**
     * One-way flag: it can only write false, and getNavigationFlag returns true until this has run
     * once.
     */
    public void saveNavigationFlag(){
        sharedPreferences=getInstance().getSharedPreferences("navigation", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putBoolean("navigation", false);
        editor.commit();
    }

    public Boolean getNavigationFlag(){
        sharedPreferences=getInstance().getSharedPreferences("navigation", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports the navigation step as not yet done.
        navigationFlag=sharedPreferences.getBoolean("navigation", true);
        return navigationFlag;
    }

    private boolean navigationFlag;

    /**
     * Same one-way pattern as the navigation flag, kept in its own "flag" file.
     */
    public void saveFirstFlag(){
        sharedPreferences=getInstance().getSharedPreferences("flag", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putBoolean("firstFlag", false);
        editor.commit();
    }

    public Boolean getFirstFlag(){
        sharedPreferences=getInstance().getSharedPreferences("flag", Context.MODE_PRIVATE);
        firstFlag=sharedPreferences.getBoolean("firstFlag", true);
        return firstFlag;
    }

    private Boolean firstFlag;

    public void restoreSession() {
        // Replaces the in-memory session with whatever SessionService reads from preferences,
        // which may overwrite a session set through setSession.
        session = SessionService.restoreFromSharedPreferences();
    }

    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    public void onTerminate() {
        // onTerminate is a framework hook; MapHolder is destroyed before the super call.
        MapHolder.destroy();
        super.onTerminate();
    }
    /**
     * The "tmp" file holds the keys lastUserId, password and ip, written together by
     * setLastUserId.
     */
    public SharedPreferences getLastUserId(){
        sharedPreferences=getInstance().getSharedPreferences("tmp",Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public void setLastUserId(String lastUserId,String password, String ip){
        this.lastUserId = lastUserId;
        // Updates the in-memory lastUserId too, and uses a local editor, so the shared editor
        // field is left unchanged here.
        sharedPreferences=getInstance().getSharedPreferences("tmp",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastUserId",lastUserId);
        editor.putString("password",password);
        editor.putString("ip",ip);
        editor.commit();
    }

    public void deleteLastUserId(){
        sharedPreferences=getInstance().getSharedPreferences("tmp",Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // Removes lastUserId and password but leaves ip in place.
        editor.remove("lastUserId");
        editor.remove("password");
        editor.commit();
    }

    //初始化友盟
    private void initPushAgent(){
        //获取消息推送代理示例
        mPushAgent = PushAgent.getInstance(this);
        // Reports the app start to the push SDK; it runs on every process start since onCreate
        // calls this method.
        mPushAgent.onAppStart();

        // The message handler decides how incoming push messages are shown; the click handler
        // below decides what a tap on them does.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                LogUtil.e("dealWithCustomAction","1111111111111111");
                // Posts to the main looper so the click tracking call runs on the main thread.
                new Handler(getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.e("dealWithCustomAction","222222222222222222");
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    }
                });
            }
            /**
             * 自定义通知栏样式的回调方法
             * */
            @SuppressLint("NewApi")
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                LogUtil.e("dealWithCustomAction", "isEmpty==============" + msg.custom.isEmpty());
                LogUtil.e("dealWithCustomAction", "isEmpty==============" + msg.builder_id);
                LogUtil.e("dealWithCustomAction", "==============" + msg.custom.equals(""));
                // Only builder_id 1 gets the custom layout from R.layout.notification_view with
                // title, text and large icon filled in; any other id falls through to the SDK's
                // own style.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        builder.setContent(myNotificationView);
                        Notification mNotification = builder.build();
                        // contentView is set on the built Notification as well as through the
                        // builder, so the custom view is used whichever field the platform reads.
                        mNotification.contentView = myNotificationView;
                        return mNotification;
                    default:
                        //其它builder_id使用默认样式
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        /**
         * 自定义通知点击行为的回调处理
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                LogUtil.e("TAG", "dealWithCustomAction1==================" + msg.custom);
                // A message with no custom payload is ignored, and nothing is saved or launched.
                if(msg.custom != null) {
                    // The payload is saved before any screen starts, so it is there for whichever
                    // activity opens; intentMain attaches no extra, so the saved value is the only
                    // copy it gets.
                    setUmengPush(msg.custom);
                    // When isBackground returns false the splash screen opens with the payload as
                    // an extra; otherwise the main screen opens.
                    if(!isBackground(context)) {
                        intentSplash(msg.custom);
                    } else {
                        intentMain(msg.custom);
                    }
                }
            }

            @Override
            public void launchApp(Context arg0, UMessage arg1) {
                // The SDK's default launch runs first, and the splash screen is then started on
                // top of it.
                super.launchApp(arg0, arg1);
                LogUtil.e("TAG", "launchApp1==================" + arg1.custom);
                LogUtil.e("TAG", "launchApp2==================" + arg1.extra.get("type"));
                intentSplash();
            }

            @Override
            public void openActivity(Context arg0, UMessage arg1) {
                LogUtil.e("TAG", "openActivity1=====================" + arg1.custom);
                LogUtil.e("TAG", "openActivity2=====================" + arg1.extra.get("type"));
                // Splash opens only when isBackground returns false; the SDK's default handling
                // runs in both cases.
                if(!isBackground(arg0)) {
                    intentSplash();
                }
                super.openActivity(arg0, arg1);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        // Registration outcome is only logged; the device token is not stored here.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtil.i(TAG, "===deviceToken==========" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.i(TAG, "===s====" + s+"======s1======"+s1);
            }
        });
    }

    //Intent 跳转
    private void intentSplash(){

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SplashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because these launches start from the application
        // context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    //Intent 跳转
    private void intentSplash(String custom){

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SplashActivity.class);

        // The payload travels under the extra key "custom", which the splash screen must read with
        // that same key.
        intent.putExtra("custom", custom);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    //Intent 跳转
    private void intentNotification(){
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), NotificationListActivity.class);
        // Uses the same new-task launch pattern as the splash and main helpers.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    //Intent 跳转
    private void intentMain(String custom){

        Intent intent = new Intent();

        LogUtil.e("dealWithCustomAction","custom0==================="+custom);
        intent.setClass(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * 判断程序是否在后台运行
     * @param context
     * @return
     */
    public static boolean isBackground(Context context) {
        // Starts as true; it is returned unchanged when a matching process entry is found.
        boolean isBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches only the process whose name equals the package name exactly, so processes
            // named with a ":suffix" do not count.
            if (appProcess.processName.equals(context.getPackageName())) {
                // The importance check only picks which log line is written; it does not change
                // the value returned below.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    LogUtil.e("dealWithCustomAction","===================后台");
                } else {
                    LogUtil.e("dealWithCustomAction","===================前台");
                }
                // Returns true as soon as the app's main process is listed, whatever its
                // importance.
                return isBackground;
            }
        }
        // Reached only when no listed process has the package name.
        isBackground = false;
        return isBackground;
    }

    public void init(){
        // The request runs on a worker thread because JsonLoader is called synchronously here and
        // blocks until the response arrives.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                String url = "https://api.housekeeping.example/wcfayi/appdata.svc/i_g_zidonggengxin";
                Map<String, Object> dataMap = new HashMap<>();
                // Request body has two fields: a fixed ruanjian value of 1 and banbenhao, the
                // versionName read in onCreate, which is null if that lookup failed.
                dataMap.put("ruanjian", 1);
                dataMap.put("banbenhao", Baomu51Application.getInstance().getVersionName());
                RespProtocol respProtocol = null;
                try {
                    // An IOException from the request or the transform is logged, and no dialog is
                    // shown.
                    respProtocol = JsonLoader.getLoader(url, mkQueryStringMap(dataMap),mainActivity).transform(RespTransformer.getInstance());
                    final RespProtocol finalRespProtocol = respProtocol;
                    // Only a non-null response with status 1 goes on to the dialog; any other
                    // status ends the check silently.
                    if (finalRespProtocol != null && respProtocol.getStatus() == 1) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Reads only the first entry of the data list, as a map keyed by
                                // BANBEN, XIAZAIDIZHI and GENGXINNEIRONG.
                                map = (Map<String, Object>) finalRespProtocol.getDataResult().getDataInfo().get(0);
                                if (map != null) {
                                    newVersion = map.get("BANBEN").toString();
                                    LogUtil.e("newVersion", "============" + newVersion);
                                    downloadUrl = (String) map.get("XIAZAIDIZHI");
                                    LogUtil.e("downloadUrl", "============" + downloadUrl);
                                    content = (String) map.get("GENGXINNEIRONG");
                                    LogUtil.e("content", "============" + content);
                                    // newVersion, downloadUrl and content are held in fields so
                                    // the inner runnable, posted again to the same main-thread
                                    // Handler, can read them.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog is built with the application context,
                                            // not an Activity.
                                            autoUpdateDialog = new AutoUpdateDialog(getApplicationContext(), R.style.CustomDialog, downloadUrl, content, 0);
                                            autoUpdateDialog.show();
                                        }
                                    });
                                }
                            }
                        };
                        runInMainThread(runnable);
                    }
                    } catch(IOException e){
                        LogUtil.e("zenrolia", e.getMessage(), e);
                    }

            }
        };

        // Made on the calling (main) thread: an Activity builds Handlers, which the worker thread,
        // having no Looper, cannot.
        if(mainActivity==null){
            mainActivity =new MainActivity();
        }
        // Each call starts a fresh thread and a new request; nothing here stops two checks from
        // running at once.
        Thread thread = new Thread(run);
        thread.start();
    }

    private MainActivity mainActivity;

    /**
     * Wraps the business map in a ReqProtocol envelope: fixed version "0.1", fixed sign, token and
     * apiKey values, the device id as clientId, a random UUID as reqId and the current time in
     * milliseconds. For example, dataMap {ruanjian=1} becomes the JSON text {"ruanjian":1} in the
     * data field.
     */
    private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
        ReqProtocol reqProtocol = new ReqProtocol();
        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("login_token");
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); // 取出IMEI
        // getDeviceId needs the phone-state permission at run time; the value goes straight into
        // clientId.
        String clientId = tm.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());
        if (dataMap != null) {
            String data = null;
            try {
                // If JSON encoding fails the error is logged and data stays null, so the request
                // is still built, with a null data field.
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException e) {
                LogUtil.e("zenrolia", "query string data encode error", e);
            }
            reqProtocol.setData(data);
        }
        // toRequestMap turns the envelope into the flat string map that JsonLoader sends.
        return reqProtocol.toRequestMap();
    }

    private void runInMainThread(Runnable runnable) {
        // handler was created in onCreate on the main thread, so runnables posted here run on the
        // main looper; calling this before onCreate would use a null handler.
        handler.post(runnable);
    }

    /**
     * Update-check state filled in by init's main-thread runnable; it stays null until a check
     * succeeds.
     */
    private Map<String, Object> map;
    private AutoUpdateDialog autoUpdateDialog;
    /**
     * Download state is kept only in memory and is reset to false in onCreate.
     */
    private boolean isDownload;
    private String newVersion;
    private String downloadUrl;
    private String content;
    private Handler handler;
    /**
     * Broadcast action name exposed as a constant for other components; nothing in this class
     * sends or receives it.
     */
    public static final String UPDATE_STATUS_ACTION = "com.zenrolia.android.worker.action.UPDATE_STATUS";

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    /**
     * Each of the three tip flags lives in its own preferences file under its own key, so they are
     * saved and read independently.
     */
    public void saveTipFlag(boolean tipFlag){
        sharedPreferences=getInstance().getSharedPreferences("tipFlag", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putBoolean("tipFlag", tipFlag);
        editor.commit();
    }

    public boolean getTipFlag(){
        sharedPreferences=getInstance().getSharedPreferences("tipFlag", Context.MODE_PRIVATE);
        // Defaults to false when unsaved, while tipFlagOne and tipFlagTwo default to true.
        tipFlag=sharedPreferences.getBoolean("tipFlag", false);
        return tipFlag;
    }

    private Boolean tipFlag;

    public void saveTipFlagOne(boolean tipFlag){
        sharedPreferences=getInstance().getSharedPreferences("tipFlagOne", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putBoolean("tipFlagOne", tipFlag);
        editor.commit();
    }

    public boolean getTipFlagOne(){
        sharedPreferences=getInstance().getSharedPreferences("tipFlagOne", Context.MODE_PRIVATE);
        // Defaults to true until saveTipFlagOne writes a value; the result is also cached in the
        // tipFlagOne field.
        tipFlagOne=sharedPreferences.getBoolean("tipFlagOne", true);
        return tipFlagOne;
    }

    private Boolean tipFlagOne;

    public void saveTipFlagTwo(boolean tipFlag){
        sharedPreferences=getInstance().getSharedPreferences("tipFlagTwo", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        editor.putBoolean("tipFlagTwo", tipFlag);
        editor.commit();
    }

    public boolean getTipFlagTwo(){
        sharedPreferences=getInstance().getSharedPreferences("tipFlagTwo", Context.MODE_PRIVATE);
        // Defaults to true, like tipFlagOne, and is cached in the tipFlagTwo field.
        tipFlagTwo=sharedPreferences.getBoolean("tipFlagTwo", true);
        return tipFlagTwo;
    }

    private Boolean tipFlagTwo;
}
