/*
 * Builds the worker profile screen: personal details, avatar, statistic tiles, tool grids, daily
 * sign-in and an insurance reminder. The statistics, profile-details and insurance requests each
 * run on their own background thread. Their results come back to the main thread through the
 * handler, either as message codes (0 stats, 1/2 avatar, 3 profile, 5 sign-in overlay) or as
 * posted runnables. Results are kept in fields (tmap, tbmap, birth, the statistic strings), so the
 * grids built by initData can be rebuilt once later data arrives. Views must be bound by initView
 * before any request starts, because the handler writes to them.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.AdvisoryPsychologyActivity;
import com.zenrolia.android.worker.func.main.AuntFinanceActivity;
import com.zenrolia.android.worker.func.main.AuntQQGroupActivity;
import com.zenrolia.android.worker.func.main.BirthdayActivity;
import com.zenrolia.android.worker.func.main.BusQueryWebViewActivity;
import com.zenrolia.android.worker.func.main.CalculatorActivity;
import com.zenrolia.android.worker.func.main.CertificateWebViewActivity;
import com.zenrolia.android.worker.func.main.CustomerEvaluationAcitivity;
import com.zenrolia.android.worker.func.main.ExpressInquiryWebViewActivity;
import com.zenrolia.android.worker.func.main.ImageTitleShowActivity;
import com.zenrolia.android.worker.func.main.IntegralRecordActivity;
import com.zenrolia.android.worker.func.main.InterviewManagementActivity;
import com.zenrolia.android.worker.func.main.LuggageListActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.MakeMoneyAcitivity;
import com.zenrolia.android.worker.func.main.MenuRecordActivity;
import com.zenrolia.android.worker.func.main.NotificationListActivity;
import com.zenrolia.android.worker.func.main.OnRecordActivity;
import com.zenrolia.android.worker.func.main.OrderActivity;
import com.zenrolia.android.worker.func.main.ParkingCardAcitivity;
import com.zenrolia.android.worker.func.main.PersonalInformationActivity;
import com.zenrolia.android.worker.func.main.PlaneTicketsWebViewActivity;
import com.zenrolia.android.worker.func.main.ReservationInterviewActivity;
import com.zenrolia.android.worker.func.main.SignInHistoryActivity;
import com.zenrolia.android.worker.func.main.TemporaryHourlyOrdersActivity;
import com.zenrolia.android.worker.func.main.TrainTicketsWebViewActivity;
import com.zenrolia.android.worker.func.main.UploadDocumentInformationActivity;
import com.zenrolia.android.worker.func.main.WorryFreeHonestyActivity;
import com.zenrolia.android.worker.func.main.adapter.UserPagingAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.UserPaging;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.EWMShowDialog;
import com.zenrolia.android.worker.inf.widget.InsuranceDialog;
import com.zenrolia.android.worker.inf.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements OnClickListener for the ids routed in onClick, and HttpResponseListener, whose
 * callback here only logs.
 */
public class TrainingDataFragment extends Fragment implements OnClickListener,HttpResponseListener {
	private static final String TAG = "TrainingDataFragment";
	private TextView user_notification,user_profile_name,user_profile_city,wybm_id,img_erweima,type,upload_document_information;
	private TextView phone,my_status,tv_wybh,user_account_balance,user_payment_etails,user_reflect,user_total_income,user_income_yesterday,user_progress_tv,user_contact;
	private ScrollView mScrollView;
	private LinearLayout user_personal_information;
	private MyGridView gridView1,gridView2,gridView3;
	private MainActivity mainActivity;
	private View view,toastView;
	private ImageView imageHande;
	private Bitmap bmp = null;
	/**
	 * First row of the statistics response. It is written on a loader thread and read by the
	 * handler, so message 3 can rebuild the grids with it.
	 */
	private Map<String,Object> tmap;
	private List<Map<String,Object>> tList;
	/**
	 * First row of the profile-details response. It is set before message 3 is ever sent, and case
	 * 3 reads it without a null check.
	 */
	private Map<String,Object> tbmap;
	private FrameLayout user_sign_fl;
	private QueryResult<Map<String,Object>> result, result1,result2,result3;
	private EWMShowDialog ewmShowDialog;
	private String tw;
	/**
	 * The SHENFENZHENGHAO value as a string, handed to the 生日 tile. An absent value becomes the
	 * text "null" through string concatenation.
	 */
	private String birth;
	/**
	 * Statistic tile texts. They are only overwritten when their key is present, so an empty or
	 * partial response keeps the previous values.
	 */
	private String shjl;
    private String qdjl;
    private String jfjl;
    private String qdjf;
    private String pjjl;
    private String xsg;
    private String cxf;

	/**
	 * Created with no Looper, so it binds to the creating thread, the main thread here. Every view
	 * update from the loader threads goes through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Statistics arrived, or failed and an empty map was sent; either way the three grids
			// are built.
			case 0:
				initData(msg);
				break;
			case 1:
				Bitmap mbitmap = (Bitmap) msg.obj;
				// Enabling the avatar only now keeps its click from opening ImageTitleShowActivity
				// before the image load has settled.
				imageHande.setImageBitmap(mbitmap);
				imageHande.setEnabled(true);
				break;
			case 2:
				imageHande.setImageResource(R.drawable.hand);
				imageHande.setEnabled(true);
				break;
			case 3:
				// The grids may have been built before birth was known; the 生日 tile carries it.
				if (tmap != null) {
					initData(handler.obtainMessage(0, tmap));
				}
				// DecimalFormat("0") prints a numeric value with no decimals or exponent, e.g.
				// 12345.0 becomes "12345".
				if(tbmap.get("JINJILIANXIFANGSHI")!=null){
					String contact = new DecimalFormat("0").format(tbmap.get("JINJILIANXIFANGSHI"));
					user_contact.setText(contact);
				}else{
					user_contact.setText("暂无联系人电话");
				}
				
				user_profile_name.setText(tbmap.get("XINGMING") + "");
				type.setText(tbmap.get("LEIXING") + "");
				// The phone value is expected to be a Double in the parsed map, and is formatted
				// the same way as the contact.
				Double phones = (Double) tbmap.get("SHOUJIHAO");
				String sPhone = "暂无";
				if(phones==null){
					sPhone = "暂无";
				}else{
					sPhone = new DecimalFormat("0").format(phones);
				}
				phone.setText(sPhone);
				my_status.setText(tbmap.get("ZHUANGTAI") + "");
				tv_wybh.setText(tbmap.get("GONGZUOJINGYAN") + "");
				Baomu51Application.getInstance().setUserShop(tbmap.get("NAME")+"");
				// An ID such as 42.0 becomes "42" after the split, and the trailing space is added
				// for display, giving "42 ". An empty ID shows 暂无.
				String id = tbmap.get("ID") != null ? tbmap.get("ID") + "" : "";
				if (id!=null) {
					id = id.split("\\.")[0];
				}
				if (id.trim().equals("")) {
					id = "暂无";
				} else {
					id = id+ " ";
				}
				wybm_id.setText(id);
				user_profile_city.setText(tbmap.get("CHENGSHI") + "");
				
				//umeng推送消息跳转
				String custom=Baomu51Application.getInstance().getUmengPush();
				// matches() requires the whole value to fit, so the screen code must follow the
				// last semicolon: "x;nl" matches, "x;nl;" does not.
				if (custom!=null && custom.matches(".*;(ce|ri|af|nl)")) {
					// Only a push value naming one of these screens is handled (and cleared) here; the others are
					// MainActivity's, JobInfoFragment's or SearchEmployerFragment's.
					// customs[1] picks the screen to open: "ce", "ri", "af" or "nl".
					String[] customs=custom.split(";");
					//设置一个空标识,以避免多次推送点击后跳转多次
					Baomu51Application.getInstance().setUmengPush(null);
					//客户评价
					if ("ce".equals(customs[1])) {
						Intent intent=new Intent(mainActivity, CustomerEvaluationAcitivity.class);
						startActivity(intent);
					}
					//预约面试
					if ("ri".equals(customs[1])) {
						Intent intent=new Intent(mainActivity, ReservationInterviewActivity.class);
						startActivity(intent);
					}
					//跳转阿姨财务页面
					if ("af".equals(customs[1])) {
						// Opens the finance screen with the tw field as the "balance" extra.
						intentABD();
					}
					//通知消息
					if ("nl".equals(customs[1])) {
						Intent intent=new Intent(mainActivity, NotificationListActivity.class);
						startActivity(intent);
					}
				}
				break;
			// Sign-in succeeded. The overlay shows for 1500 ms unless the user taps it first,
			// which hides it through onClick.
			case 5 :
				user_sign_fl.setVisibility(View.VISIBLE);	
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						user_sign_fl.setVisibility(View.GONE);
					}
				}, 1500);
				break;
			default:
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so the loaded fields persist while
		// onCreateView rebuilds the views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run first: the listeners and loaders below use the views it binds.
		initView(inflater, container);
		img_erweima.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "TrainingDataFragment1");
				ewmShowDialog = new EWMShowDialog(getActivity(), R.style.CustomDialog);
				ewmShowDialog.show();
			}
		});
		imageHande.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "TrainingDataFragment2");
				Intent intent = new Intent();
				intent.setClass(getActivity(), ImageTitleShowActivity.class);
				startActivity(intent);
			}
		});
		// Starts the stats and profile loads. onResume calls setDataMethod again, so data reloads
		// on every resume as well.
		setDataMethod();
		// The insurance check is only started from onCreateView, not on resume.
		loadRemoteEmployers3();
		return view;

	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		// The host must be a MainActivity. It is also the Context used for intents and request
		// headers.
		mainActivity = (MainActivity) getActivity();
		view = inflater.inflate(R.layout.activity_user_profile, container, false);
		gridView1 = (MyGridView) view.findViewById(R.id.gridView1);
		gridView2 = (MyGridView) view.findViewById(R.id.gridView2);
		gridView3 = (MyGridView) view.findViewById(R.id.gridView3);
		user_contact = (TextView) view.findViewById(R.id.user_contact);
		user_sign_fl = (FrameLayout) view.findViewById(R.id.user_sign_fl);
		user_sign_fl.setOnClickListener(this);
		user_progress_tv = (TextView) view.findViewById(R.id.user_progress_tv);
		// Inflated with no parent so it can serve as a custom Toast view in setDataMethod.
		toastView = inflater.inflate(R.layout.my_toast, null);
		view.findViewById(R.id.user_sign).setOnClickListener(this);
		user_personal_information = (LinearLayout) view.findViewById(R.id.user_personal_information);
		user_personal_information.setOnClickListener(this);
		upload_document_information = (TextView) view.findViewById(R.id.upload_document_information);
		upload_document_information.setOnClickListener(this);
		user_profile_city = (TextView) view.findViewById(R.id.user_profile_city);
		mScrollView = (ScrollView) view.findViewById(R.id.user_scrollView);
		mScrollView.smoothScrollTo(0, 20);
		user_notification = (TextView) view.findViewById(R.id.user_notification);
		user_notification.setOnClickListener(this);
		img_erweima = (TextView) view.findViewById(R.id.img_erweima);
		user_profile_name = (TextView) view.findViewById(R.id.user_profile_name);
		wybm_id = (TextView) view.findViewById(R.id.wybh_id);
		type = (TextView) view.findViewById(R.id.user_profile_type);
		phone = (TextView) view.findViewById(R.id.user_profile_phone);
		my_status = (TextView) view.findViewById(R.id.my_status);
		tv_wybh = (TextView) view.findViewById(R.id.tv_wybh);
		imageHande = (ImageView) view.findViewById(R.id.userImage);
		// Stays disabled until handler message 1 or 2 arrives.
		imageHande.setEnabled(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setDataMethod() {
		// With no connection, neither request starts and a centered custom toast is shown instead.
		if (IsConnectNetWork.network(getActivity())) {
			loadRemoteEmployers1();
			RequestMethod();
		} else {
			Toast toast = new Toast(getActivity());
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			((TextView) toastView.findViewById(R.id.TextViewInfo)).setText("网络异常！请检查网络设置");
			toast.show();
		}
	}

	/**
	 * 开启线程，获取统计数据
	 * 
	 */
	private void loadRemoteEmployers1() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = "https://www.service.example/wcfayi/appdata.svc/i_g_tongjishuju";
					// GET request whose body is parsed into a QueryResult of row maps.
					result1 = JsonLoader.getLoader(url, mkQueryStringMap(), mainActivity).transform(OrdersQueryResultTransformer.getInstance());

					// 处理数据时 应该使用 result值 get 方法取出数据。
					Message msg = Message.obtain();
					tList = result1.getDataInfo();
					// Only the first row is used. An empty result throws here, and the catch then
					// sends message 0 with an empty map, so the grids are still built.
					tmap = tList.get(0);
					msg.obj = tmap;
					msg.what = 0;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, new HashMap<String, Object>()));
				}
			}
		});
		thread.start();
	}
	private void loadRemoteEmployers3() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://www.service.example/wcfayi/appdata.svc/i_g_panduanayibaoxian";
					result3 = JsonLoader.getLoader(url, mkQueryStringMap(), mainActivity).transform(OrdersQueryResultTransformer.getInstance());
					// The dialog is posted to the main thread, and only when at least one row came
					// back.
					if (result3.getDataInfo()!=null&&!result3.getDataInfo().isEmpty()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Double i = (Double) result3.getDataInfo().get(0).get("BAOXIAN");
								// The number is unboxed and compared to 0, so a missing BAOXIAN
								// shows no dialog.
								if (i != null && i == 0) {
									InsuranceDialog mInsuranceDialog=new InsuranceDialog(getActivity(), R.style.CustomDialog);
									mInsuranceDialog.show();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	private void postLoaderSign(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {		
                try {
                	Map<String, Object> dataMap = new HashMap<String, Object>();
					// The sign-in id comes from the user's getId(), while mkQueryStringMap uses
					// the profile's getBh(). Coordinates come from the application's stored
					// values.
					dataMap.put("baomu_id", Integer.valueOf(Baomu51Application.getInstance().getSession().getUser().getId()+""));
					dataMap.put("jingdu", Baomu51Application.getInstance().getJingdu());
					dataMap.put("weidu", Baomu51Application.getInstance().getWeidu());
					String url = "https://www.service.example/wcfayi/appdata.svc/i_p_qiandaolingjifen";
					// POST with a JSON envelope, unlike the GET loaders, which send
					// mkQueryStringMap's map.
					RespProtocol respProtocol = JsonLoader.postJsonLoader(url, mkReqProtocol(dataMap), mainActivity).transform(RespTransformer.getInstance());
					// Status 1 shows the sign-in overlay. Status -1 toasts the server message. Any
					// other status changes nothing on screen.
					if (respProtocol.getStatus()==1 ) {//返回成功
						handler.post(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(5);
							}
						});
					}
					if (respProtocol.getStatus()==-1) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mainActivity, respProtocol.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception ex) {
					// Network or parse failures are only logged; the user sees no feedback.
					LogUtil.e("zenrolia", ex.getMessage(), ex);
				}						
            }
        });
        thread.start();
    }
	/**
	 * 返回给服务器的信息
	 * 
	 * @param dataMap
	 * @return
	 */
	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		// Builds the request envelope for POST calls: fixed literal header fields, a fresh UUID
		// request id and the current time in milliseconds. dataMap is serialized to JSON as the
		// data field.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission to return an id.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				// If serialization fails, data stays null and is still set on the envelope.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol;
	}

	/**
	 * 开启线程，获取阿姨详情及头像图片
	 * 
	 */
	private void RequestMethod() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The raw response body is parsed below by hand, unlike the other loaders, which
				// use JsonLoader.
				String resultParam = NetWorkRequestUtils.httpGet("https://www.service.example/wcfayi/appdata.svc/i_g_ayixiangqing",
						mkQueryStringMap());
				LogUtil.e("resultParam============>", resultParam.toString());
				// An empty body is treated as a failed request: only a log line is written, and
				// the avatar stays disabled.
				if (!resultParam.equals("")) {
					try {
						result = OrdersQueryResultTransformer.getInstance().transform(resultParam);
						// An empty data list throws here, which lands in the catch and shows the
						// default avatar.
						tbmap = result.getDataInfo().get(0);
						final String imageUrl = (String) tbmap.get("IMGURL");
						bmp = ApiUtil.loadRemoteBitmap(imageUrl);
						if (bmp != null) {
							// Posting a runnable that then sends message 1 puts it behind message
							// 3 in the queue, so the profile text is applied before the avatar.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Message mess = Message.obtain();
									mess.what = 1;
									mess.obj = bmp;
									handler.sendMessage(mess);
								}
							});

						} else {
							handler.sendEmptyMessage(2);
						}
						// 得到阿姨身份证信息
						birth=tbmap.get("SHENFENZHENGHAO")+"";
						// birth is set before message 3 is sent, so the grid rebuild in case 3
						// passes it to the 生日 tile.
						handler.sendEmptyMessage(3);
					} catch (Exception e) {
						e.printStackTrace();
						// If the image load failed after tbmap was filled, the default avatar is
						// shown but the profile text is still applied. Because tbmap is a retained
						// field, a row from an earlier load can also be reused here.
						handler.sendEmptyMessage(2);
						if (tbmap != null) {
							birth=tbmap.get("SHENFENZHENGHAO")+"";
							handler.sendEmptyMessage(3);
						}
					}
				} else {
					LogUtil.e("RequestMethod", "========请求失败==============");
				}
			}
		}).start();
	}

	/**
	 * Builds the GET parameters: the same envelope as mkReqProtocol, with data set to {"baomu_id":
	 * profile number}, flattened by toRequestMap.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Session session = Baomu51Application.getInstance().getSession();
		// A missing session is restored from the application before it is read.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		// Integer.valueOf throws NumberFormatException for a non-numeric profile number. Inside
		// the loaders' try blocks, that becomes their catch path.
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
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
		// Each branch logs an analytics event id, then acts.
		switch (v.getId()) {
		// 个人信息
		case R.id.user_personal_information:
			MobclickAgent.onEvent(getActivity(), "TrainingDataFragment14");
			intentPI();
			break;
		// 通知
		case R.id.user_notification:
			MobclickAgent.onEvent(getActivity(), "TrainingDataFragment17");
			intentNotification();
			break;
		case R.id.user_sign:
			MobclickAgent.onEvent(getActivity(), "TrainingDataFragment32");
			postLoaderSign();
			break;
		case R.id.upload_document_information:
			MobclickAgent.onEvent(getActivity(), "TrainingDataFragment30");
			intentUDI();
			break;
		case R.id.user_sign_fl:
			MobclickAgent.onEvent(getActivity(), "TrainingDataFragment33");
			// Hides the sign-in overlay early. The delayed hide from message 5 still runs, which
			// is harmless.
			user_sign_fl.setVisibility(View.GONE);
			break;
		}
	}

	// 证件信息上传
	private void intentUDI() {
		Intent intent = new Intent(mainActivity, UploadDocumentInformationActivity.class);
		startActivity(intent);
	}

	// 跳转个人信息
	private void intentPI() {
		// The activity is registered with the application before personal information opens.
		Baomu51Application.getInstance().addActivity(mainActivity);
		Intent intent = new Intent(mainActivity, PersonalInformationActivity.class);
		startActivity(intent);
	}

	// 跳转通知
	private void intentNotification() {
		Intent intent = new Intent(mainActivity, NotificationListActivity.class);
		startActivity(intent);
		 // Resets the shared static page index each time the notification list is opened from
		 // here.
		 About_CurrentPage.notification_list_currentPage=0;
	}

	private void intentABD() {
		Intent intent = new Intent(mainActivity, AuntFinanceActivity.class);
		intent.putExtra("balance", tw);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TrainingDataFragment");
		MobclickAgent.onResume(getActivity());
		// Reloads stats and profile, which re-sends messages 0 and 3 and rebuilds the grids.
		setDataMethod();
		Session session = Baomu51Application.getInstance().getSession();
		// Reads the session directly, without the restore step mkQueryStringMap performs.
		String id = session.getUser().getProfile().getBh();
		System.out.println("我的模块===id==》" + id);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page and session tracking started in onResume.
		MobclickAgent.onPageEnd("TrainingDataFragment");
		MobclickAgent.onPause(getActivity());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the main thread from handler messages 0 and 3. Each statistic value is cut at the
	 * decimal point, e.g. 12.0 becomes "12". The three grids are then rebuilt from fixed tile
	 * lists.
	 */
	public void initData(Message msg) {

		Map<String, Object> map = new HashMap<String, Object>();
		map = (Map<String, Object>) msg.obj;
		// A null msg.obj skips parsing, and the tiles use the values kept from earlier loads.
		if (map != null) {
			if(map != null && map.get("SHANGHUJILU") != null){
			shjl = map.get("SHANGHUJILU").toString();
			}
			shjl = shjl != null ? shjl.split("[.]")[0] : "";
			if(map != null && map.get("QIANGDANJILU") != null){
			qdjl = map.get("QIANGDANJILU").toString();
			}
			qdjl = qdjl != null ? qdjl.split("[.]")[0] : "";
			if(map != null && map.get("JIFENGJILU") != null){
			jfjl = map.get("JIFENGJILU").toString();
			}
			jfjl = jfjl != null ? jfjl.split("[.]")[0] : "";
			if(map != null && map.get("YUYUEJILU") != null){
			// YUYUEJILU fills qdjf, which feeds the 预约记录 tile.
			qdjf = map.get("YUYUEJILU").toString();
			}
			qdjf = qdjf != null ? qdjf.split("[.]")[0] : "";
			if(map != null && map.get("PINGJIAJILU") != null){
			pjjl = map.get("PINGJIAJILU").toString();	
			}
			pjjl = pjjl != null ? pjjl.split("[.]")[0] : "";
			if(map != null && map.get("XIAOSHIGONGJILU") != null){
			xsg = map.get("XIAOSHIGONGJILU").toString();	
			}
			xsg = xsg != null ? xsg.split("[.]")[0] : "";
			if(map != null && map.get("CHENGXINFEN") != null){
			cxf = map.get("CHENGXINFEN").toString();	
			}
			cxf = cxf != null ? cxf.split("[.]")[0] : "";
		}
		// list_a holds eight statistic and record tiles, list_b eight service tiles, and list_c
		// six lookup tiles. Insertion order is display order.
		List<UserPaging> list_a = new ArrayList<UserPaging>();
		List<UserPaging> list_b = new ArrayList<UserPaging>();
		List<UserPaging> list_c = new ArrayList<UserPaging>();
		//第一个空间
		list_a.add(new UserPaging(pjjl, "雇主评价", "user_05", R.drawable.user_05, new CustomerEvaluationAcitivity()));
		list_a.add(new UserPaging(cxf, "阿姨诚信分", "user_04", R.drawable.user_04, new WorryFreeHonestyActivity()));
		list_a.add(new UserPaging(shjl, "上户记录", "user_01", R.drawable.user_01, new OnRecordActivity()));
		list_a.add(new UserPaging(qdjl, "抢单记录", "user_02", R.drawable.user_02, new MenuRecordActivity()));
		list_a.add(new UserPaging("", "订单管理", "user_25", R.drawable.user_25, new OrderActivity()));
		list_a.add(new UserPaging(xsg, "小时工订单", "user_06", R.drawable.user_06, new TemporaryHourlyOrdersActivity()));
		list_a.add(new UserPaging(jfjl, "积分记录", "user_03", R.drawable.user_03, new IntegralRecordActivity()));
		list_a.add(new UserPaging(qdjf, "预约记录", "user_20", R.drawable.user_20, new ReservationInterviewActivity()));
		//第二个空间
		list_b.add(new UserPaging("", "钱包返现", "user_08", R.drawable.user_08, new MakeMoneyAcitivity(), tw));
		list_b.add(new UserPaging("", "签到领泡面", "user_07", R.drawable.user_07, new SignInHistoryActivity()));
		list_b.add(new UserPaging("", "停车牌", "user_28", R.drawable.user_28, new ParkingCardAcitivity()));
		// Receives birth, which is null until the profile load has set it. That is why message 3
		// rebuilds the grids.
		list_b.add(new UserPaging("", "生日", "user_18", R.drawable.user_18, new BirthdayActivity(),birth));
		list_b.add(new UserPaging("", "面试管理", "user_26", R.drawable.user_26, new InterviewManagementActivity()));
		list_b.add(new UserPaging("", "工资计算器", "user_11", R.drawable.user_11, new CalculatorActivity()));
		list_b.add(new UserPaging("", "阿姨QQ群", "user_24", R.drawable.user_24, new AuntQQGroupActivity()));
		list_b.add(new UserPaging("", "行李存放", "user_22", R.drawable.user_22, new LuggageListActivity()));
		//第三个空间
		list_c.add(new UserPaging("", "快递查询", "user_21", R.drawable.user_21, new ExpressInquiryWebViewActivity()));
		list_c.add(new UserPaging("", "飞机票", "user_13", R.drawable.user_13, new PlaneTicketsWebViewActivity()));
		list_c.add(new UserPaging("", "火车票", "user_10", R.drawable.user_10, new TrainTicketsWebViewActivity()));
		list_c.add(new UserPaging("", "公交查询", "user_14", R.drawable.user_14, new BusQueryWebViewActivity()));
		list_c.add(new UserPaging("", "证书查询", "user_27", R.drawable.user_27, new CertificateWebViewActivity()));
		list_c.add(new UserPaging("", "心理咨询", "user_23", R.drawable.user_23, new AdvisoryPsychologyActivity()));
		// A new adapter is set on each call, replacing the previous tiles.
		gridView1.setAdapter(new UserPagingAdapter(getActivity(), list_a));
		gridView1.setVerticalScrollBarEnabled(false);
		gridView2.setAdapter(new UserPagingAdapter(getActivity(), list_b));
		gridView2.setVerticalScrollBarEnabled(false);
		gridView3.setAdapter(new UserPagingAdapter(getActivity(), list_c));
		gridView3.setVerticalScrollBarEnabled(false);

	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Required by HttpResponseListener. Here it only logs the body and updates nothing.
		LogUtil.e("TAG","=====body====="+body);
		
	}
}
