/*
 * Shows the signed-in worker's profile screen: personal details, photos, training records, job
 * history and labels. Each is fetched on its own background thread and handed to the main thread
 * through the shared handler with a message code: 1 or 2 for photos, 3 for details, 4 for
 * training, 5 for labels and 6 for jobs. Photos and training load once in onCreate. Details, jobs
 * and labels reload on every onStart when a network is present. The detail row fills fields that
 * later clicks pass to the map, dialler, evaluation, intention and self-introduction screens, and
 * the avatar, map, dial and evaluation controls stay disabled until message 3 arrives. onResume
 * may also post the contact numbers held by the application object.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.MyPictureAdapter;
import com.zenrolia.android.worker.func.main.adapter.PersonalJobAdapter;
import com.zenrolia.android.worker.func.main.adapter.TrainingInformationAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.ImagePagerActivity;
import com.zenrolia.android.worker.inf.widget.NoScrollListview;
import com.zenrolia.android.worker.inf.widget.Tag;
import com.zenrolia.android.worker.inf.widget.TagListView;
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
 * 个人信息页面
 */

public class PersonalInformationActivity extends Activity implements View.OnClickListener, HttpResponseListener {

	private static final String TAG = "PersonalInformationActivity";
	private TextView user_profile_name;

	private TextView user_profile_city;

	private TextView user_profile_type;
	private TextView user_profile_phone1;
	private TextView user_profile_phone2;
	private TextView jg;// 籍贯
	private TextView nl;// 年龄
	private TextView gzjy;// 工作经验
	private TextView xl;// 学历
	private TextView nengli;// 能力
	private TextView tc;// 特长
	private TextView profile_address;// 地址
	private TextView profile_constellation;// 星座
	private TextView profile_zodiac;// 生肖属相
	private TextView gzfw;// 工作范围
	private TextView qwgz;// 期望工资
	private TextView zwjs;// 自我介绍
	private TextView report;
	private ImageView userImage;
	private TextView user_shop_address;//添加店名和地址
	/**
	 * Set from the detail row's WEIDU in message 3 and passed as the map's latitude extra; null
	 * until then.
	 */
	private Double latitude;  //地址纬度
	/**
	 * Set from JINGDU in message 3 and passed as the map's longitude extra; null until then.
	 */
	private Double longitude;  //地址经度
	/**
	 * Set from CHENGSHI in message 3, or empty when that column is absent.
	 */
	private String map_city;
	/**
	 * Set from DIZHI, or empty when absent; sent to the map under the DIZHI key.
	 */
	private String map_company;
	/**
	 * Set from NAME, or 暂无 when absent; sent to the map as the address extra.
	 */
	private String map_address;
	private TextView user_customer_service_phone;
	/**
	 * KHDBSHOUJIHAO formatted as a whole-number string, or empty when absent. The customer phone
	 * row dials it, and it is copied to kfTel.
	 */
	private String kfdh;
	private String telss;// 联系方式1
	private String telss1;// 联系方式2
	/**
	 * Text of CHENGSHI from message 3. An absent value becomes the string "null" through
	 * concatenation. It is sent to the map as CITY.
	 */
	private String city;
	private TextView tel;
	private TextView tv_wybh;
	private TextView user_setting;
	private ImageView contact1;
	private ImageView contact2;
	/**
	 * Snapshot of the application's two contact numbers, taken in each onResume; only the second
	 * entry is read afterwards.
	 */
	private String[] ContactPhoneNums;
	/**
	 * Avatar loaded on the detail thread and carried to message 3 as msg.obj; null when the
	 * download gives nothing.
	 */
	private Bitmap bmp;
	private Map<String, Object> tmap;
	/**
	 * First row of the detail result. It is written on the detail thread before message 3 is
	 * queued and then read by the handler.
	 */
	private Map<String, Object> tbmap;
	private TextView bh;// 编号
	private String dataURL;
	private LinearLayout loading;
	private TextView user_no;
	private NoScrollListview user_list;
	private NoScrollListview userJobList;
	/**
	 * Reused tag list, rebuilt by setUpData each time message 5 has rows.
	 */
	private final List<Tag> mTags = new ArrayList<Tag>();
	private TagListView mTagListView;
	private QueryCondition queryCondition;
	/**
	 * Results of the remote loads. result is assigned by both the photo and the detail loads, and
	 * a non-null result lets the map and dial clicks proceed. Messages 5, 4 and 6 read the other
	 * three.
	 */
	private QueryResult<Map<String, Object>> labelResult,result,pxResult,jobResult;
	private PersonalJobAdapter pjAdapter;
	private MyPictureAdapter myPictureAdapter;
	private GridView gridview;
	/**
	 * One inflated toast layout shared by every network error toast; its TextViewInfo text is
	 * overwritten before each show.
	 */
	private View toastView;
	private ImageView jobIntention;
	private ImageView selfIntroduction;
	private TextView jobNo;
	private String[] myBean;
	private TextView personal_information_pic;
	private LinearLayout more_ll;
	private String dataUrl;
	private RespProtocol mRespProtocol;
	private LinearLayout profile_ml_ll;
	private LinearLayout user_customer_phone;
	private LinearLayout user_customer_evaluation;
	private LinearLayout profile_shop_address;
	private TextView user_notification;
	private LocationPoint locationPoint;
	private String kfImage;//头像
	private String kfName;//姓名
	private String kfStore;//门店
	/**
	 * Parsed from KEFU_ID (0 when absent) and from ID in message 3, then passed to the evaluations
	 * screen.
	 */
	private int kfID;
	private int ayID;
	private String tw;
	/**
	 * Hides the title bar, tells the push agent the app started and binds the views. It then
	 * starts the one-time photo and training loads; the sections that reload are left to onStart,
	 * which runs next.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_personal_information);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		inintView();
		loadRemoteEmployers();
		pxDownLoad();
	}
	/**
	 * Replaces the grid's adapter with one built over the photo rows carried by message 1.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		myPictureAdapter = new MyPictureAdapter(this, result
				.getDataInfo());
		gridview.setAdapter(myPictureAdapter);
	}
	private void inintView() {
		// 初始化控件
		initConditions();
	}
	
	/**
	 * Looks up every view and registers this activity as click listener for the tappable ones.
	 * onResume calls it again, so it must stay repeatable.
	 */
	private void initConditions() {
		jobIntention = (ImageView) findViewById(R.id.jobIntention);
		jobIntention.setOnClickListener(this);
		selfIntroduction = (ImageView) findViewById(R.id.selfIntroduction);
		selfIntroduction.setOnClickListener(this);
		jobNo = (TextView) findViewById(R.id.jobNo);
		personal_information_pic = (TextView) findViewById(R.id.personal_information_pic);
		more_ll = (LinearLayout) findViewById(R.id.more_ll);
		more_ll.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		findViewById(R.id.report).setOnClickListener(this);
		// 获取布局文件
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent so it can serve as a toast's own view.
		toastView = inflater.inflate(R.layout.my_toast, null);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.user_notification).setOnClickListener(this);
		findViewById(R.id.user_setting).setOnClickListener(this);
		contact1=(ImageView) findViewById(R.id.contact1);
		contact1.setOnClickListener(this);
		findViewById(R.id.contact2).setOnClickListener(this);
		loading=(LinearLayout) findViewById(R.id.loading);
		profile_ml_ll=(LinearLayout) findViewById(R.id.profile_ml_ll);
		user_customer_phone=(LinearLayout) findViewById(R.id.user_customer_phone);
		profile_shop_address=(LinearLayout) findViewById(R.id.profile_shop_address);
		user_customer_evaluation=(LinearLayout) findViewById(R.id.user_customer_evaluation);
		bh=(TextView) findViewById(R.id.bh);
		user_shop_address=(TextView) findViewById(R.id.user_shop_address);
		user_customer_service_phone=(TextView) findViewById(R.id.user_customer_service_phone);
		user_profile_name = (TextView) findViewById(R.id.user_profile_name);
		user_profile_city = (TextView) findViewById(R.id.user_profile_city);
		user_profile_type = (TextView) findViewById(R.id.user_profile_type);
		tv_wybh=(TextView) findViewById(R.id.tv_wybh);
		user_profile_phone1 = (TextView) findViewById(R.id.user_profile_phone1);
		user_profile_phone1.setOnClickListener(this);
		user_profile_phone2 = (TextView) findViewById(R.id.user_profile_phone2);
		user_profile_phone2.setOnClickListener(this);
		userImage=(ImageView) findViewById(R.id.userImage);
		userImage.setOnClickListener(this);
		// The avatar stays disabled until message 3 has loaded the picture and details.
		userImage.setEnabled(false);
		jg = (TextView) findViewById(R.id.jg);
		nl = (TextView) findViewById(R.id.nl);
		gzjy = (TextView) findViewById(R.id.gzjy);
		xl = (TextView) findViewById(R.id.xl);
		nengli = (TextView) findViewById(R.id.nengli);
		tc = (TextView) findViewById(R.id.tc);
		profile_address = (TextView) findViewById(R.id.profile_address);
		profile_constellation = (TextView) findViewById(R.id.profile_constellation);
		profile_zodiac = (TextView) findViewById(R.id.profile_zodiac);
		gzfw = (TextView) findViewById(R.id.gzfw);
		qwgz = (TextView) findViewById(R.id.qwgz);
		zwjs = (TextView) findViewById(R.id.zwjs);
		user_no = (TextView) findViewById(R.id.user_no);
		user_list = (NoScrollListview) findViewById(R.id.user_list);
		user_list.setFocusable(false);
		userJobList=(NoScrollListview) findViewById(R.id.userJobList);
		userJobList.setFocusable(false);
		mTagListView = (TagListView) findViewById(R.id.tagview);
		mTagListView.setFocusable(false);
		user_customer_phone.setOnClickListener(this);
		// The customer phone, shop address and evaluation rows depend on fields set in message 3,
		// so they start disabled. The handler enables them once those fields are filled.
		user_customer_phone.setEnabled(false);
		profile_shop_address.setOnClickListener(this);
		profile_shop_address.setEnabled(false);
		user_customer_evaluation.setOnClickListener(this);
		user_customer_evaluation.setEnabled(false);
	}
	
	
	/**
	 * Dispatches every click registered in initConditions. Each branch first records an analytics
	 * event, then opens a screen or acts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "PersonalInformationActivity1");
			finish();
			break;
		case R.id.user_notification:
			MobclickAgent.onEvent(this, "PersonalInformationActivity5");
			intentNotification();
			break;
		case R.id.user_setting:
			Baomu51Application.getInstance().addActivity(this);
			MobclickAgent.onEvent(this, "PersonalInformationActivity6");
			startActivity(new Intent(this, MoreActivity.class));
			break;
		case R.id.userImage:
			MobclickAgent.onEvent(this, "PersonalInformationActivity12");
			intentITS();
			break;
		case R.id.user_profile_phone1:
			MobclickAgent.onEvent(this, "PersonalInformationActivity8");
			Intent intent1 = new Intent(this, EditContactActivity.class);
			// flag 1 edits the first number and flag 2 the second; contact1 and contact2 pass the
			// same values to SelectContactsActivity.
			intent1.putExtra("flag", 1);
			startActivity(intent1);
			break;
		case R.id.user_profile_phone2:
			MobclickAgent.onEvent(this, "PersonalInformationActivity9");
			Intent intent2 = new Intent(this, EditContactActivity.class);
			intent2.putExtra("flag", 2);
			startActivity(intent2);
			break;
		case R.id.contact1:
			MobclickAgent.onEvent(this, "PersonalInformationActivity7");
			intentContact(1);
			break;
		case R.id.contact2:
			MobclickAgent.onEvent(this, "PersonalInformationActivity7");
			intentContact(2);
			break;
		case R.id.profile_shop_address:
			MobclickAgent.onEvent(this, "PersonalInformationActivity3");
			// result is non-null once either the photo or the detail load has parsed a response;
			// otherwise a network error toast is shown.
			if(result!=null){
				Intent mapIntent=new Intent(this,NearbyMapActivity.class);
				// If only the photo load has finished, the location fields read here are still
				// unset.
				mapIntent.putExtra("latitude", latitude);
				mapIntent.putExtra("longitude", longitude);
				mapIntent.putExtra("address", map_address);
				// The DIZHI extra carries map_company, from the DIZHI column, while address
				// carries the shop NAME.
				mapIntent.putExtra("DIZHI", map_company);
				mapIntent.putExtra("CITY",city);
				startActivity(mapIntent);
			}else{
				Toast toast = new Toast(this);
				toast.setView(toastView);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView x = (TextView) toastView.findViewById(R.id.TextViewInfo);
				x.setText("网络异常！请检查网络设置");
				toast.show();
			}
			break;
		case R.id.user_customer_evaluation:
			MobclickAgent.onEvent(this, "PersonalInformationActivity4");
			intentCes();
			break;
		case R.id.user_customer_phone:
			MobclickAgent.onEvent(this, "PersonalInformationActivity2");
			if(result!=null){
				// ACTION_DIAL only opens the dialler with the number filled in. kfdh is empty if
				// the detail row had no number.
				Intent intentTel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+kfdh));
		    	startActivity(intentTel);
			}else{
				Toast toast = new Toast(this);
				toast.setView(toastView);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView x = (TextView) toastView.findViewById(R.id.TextViewInfo);
				x.setText("网络异常！请检查网络设置");
				toast.show();
			}
			break;
		case R.id.more_ll:
			MobclickAgent.onEvent(this, "PersonalInformationActivity11");
			intentMP();
			break;
		case R.id.jobIntention:
			MobclickAgent.onEvent(this, "PersonalInformationActivity13");
			intentJI();
			break;
		case R.id.selfIntroduction:
			MobclickAgent.onEvent(this, "PersonalInformationActivity14");
			intentSI();
			break;
		case R.id.report: //报告信
			MobclickAgent.onEvent(this, "PersonalInformationActivity10");
			intentRE();
			break;
		default:
			break;
		}
	}

	/**
	 * 进入我的自我介绍界面
	 */
	private void intentSI() {
		Intent intent = new Intent(this, SelfIntroductionActivity.class);
		// Concatenating with an empty string turns the displayed CharSequence into a String for
		// the extra.
		intent.putExtra("selfIntroduction",""+zwjs.getText());
		intent.putExtra("jobIntention",""+gzfw.getText());
		startActivity(intent);
	}
	

	/**
	 * 进入我的求职意向界面
	 */
	private void intentJI() {
		Intent intent = new Intent(this, JobIntentionActivity.class);
		// gzfw shows LEIXING with commas; swapping back to colons restores the stored form, e.g.
		// "A,B" becomes "A:B".
		intent.putExtra("jobIntention",(""+gzfw.getText()).replace(",", ":"));
		intent.putExtra("address",""+user_shop_address.getText());
		intent.putExtra("money",""+qwgz.getText());
		intent.putExtra("selfIntroduction",""+zwjs.getText());
		startActivity(intent);
	}
	
	/**
	 * 进入我的图片界面集合
	 */
	private void intentIPA(final String[] myBean) {
		// Installs a grid item listener that opens the image pager at the tapped position over the
		// given URL array.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						imageBrower(position, myBean);
					}
				});
	}
	/** 查看图片 */
	private void imageBrower(int position, String[] urls) {
		// image_index is the tapped grid position, e.g. 2 for the third cell, and image_urls is
		// the whole array.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/**
	 * 进入我的图片界面
	 */
	private void intentITS() {
		Intent intent = new Intent(this, ImageTitleShowActivity.class);
		startActivity(intent);
	}


	/**
	 * 跳到我的图片界面
	 */
	private void intentMP() {
		// Registers this activity with the application before leaving; onDestroy later calls
		// clearActivity on the same object.
		Baomu51Application.getInstance().addActivity(this);
		Intent intent = new Intent(this, MyPicturesActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 跳到我的报告中心界面
	 */
	private void intentRE() {
		// Clears the application's report state before the report screen opens.
		Baomu51Application.getInstance().deleteReport();
		Intent intent = new Intent(this, ReportActivity.class);
		startActivity(intent);
	}

	private void intentContact(int flag) {
		Intent intent = new Intent(this, SelectContactsActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}
	private void intentNotification() {
		Intent intent = new Intent(this, NotificationListActivity.class);
		startActivity(intent);
		// startActivity returns before the target is created, so this reset is already in place
		// when the notification list starts.
		About_CurrentPage.notification_list_currentPage=0;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every visit, including the first after onCreate, so details, jobs and labels are
		// fetched again each time the screen comes back.
		setDataMethod();
	}
	
	/**
	 * Sends values filled by message 3. The evaluation row is disabled until then, so they are set
	 * whenever it can be clicked.
	 */
	private void intentCes() {
		Intent intent = new Intent(this, CustomerEvaluationsActivity.class);
		intent.putExtra("kfID",kfID);
		intent.putExtra("kfImage",kfImage);
		intent.putExtra("kfName",kfName);
		intent.putExtra("kfStore",kfStore);
		intent.putExtra("kfTel",kfTel);
		intent.putExtra("ayID",ayID);
		startActivity(intent);
	}

	/**
	 * 给标签传递参数
	 * 
	 * @param list
	 */
	private void setUpData(List<Map<String, Object>> list) {
		// Clearing first keeps tags from an earlier message 5 from piling up.
		if (mTags != null) {
			mTags.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			Tag tag = new Tag();
			tag.setId(i);
			// A missing BIAOQIAN gives an empty title, and ids are row indexes, so rows
			// [{BIAOQIAN:A},{}] become tags (0,A) and (1,"").
			tag.setTitle(list.get(i).get("BIAOQIAN")==null?"":(String) list.get(i).get("BIAOQIAN"));
			mTags.add(tag);
		}
	}
	private void setDataMethod(){
		// Shown before the network check, so with no network the spinner stays up until some other
		// handled message hides it.
		loading.setVisibility(View.VISIBLE);
		if (IsConnectNetWork.network(this)) {
			RequestMethod();
			jobDownLoad();
			labelDownLoad();
		} else {
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView x = (TextView) toastView.findViewById(R.id.TextViewInfo);
			x.setText("网络异常！请检查网络设置");
			toast.show();
		}
	}
	
	
	
	/**
	 * Created on the main thread, so every message runs there. Worker threads only store results
	 * in fields or msg.obj and send a code. Cases 1 and 3 to 6 hide the loading view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: //图片列表
				loading.setVisibility(View.GONE);
				if (this != null) {
					updateListView((QueryResult<Map<String, Object>>) msg.obj);
				}
				break;
			case 2:
				// No photos: shows the placeholder text and hides the grid and its more link.
				personal_information_pic.setVisibility(View.VISIBLE);
				more_ll.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				break;
			case 3:
				LogUtil.e("TAG", "=====================4");
				// bh shows the session user's id when present; otherwise it keeps its layout text.
				if(Baomu51Application.getInstance().getSession().getUser().getId()!=null){
					bh.setText(Baomu51Application.getInstance().getSession().getUser().getId()+"");
				}
				//头像昵称城市
				Bitmap bitmap=(Bitmap) msg.obj;
				// A missing avatar leaves bmp null, so the default drawable is shown.
				if(bitmap==null){
					userImage.setImageResource(R.drawable.hand);				
				}else{
					userImage.setImageBitmap(bitmap);
				}
				userImage.setEnabled(true);
				// Appending "" turns an absent value into the text "null" rather than throwing.
				user_profile_name.setText(tbmap.get("XINGMING")+"");//姓名
				city=tbmap.get("CHENGSHI")+"";
				user_profile_city.setText(city);	// 城市
				tv_wybh.setText(tbmap.get("GONGZUOJINGYAN")+"");//工作经验
				Double tels= (Double)tbmap.get("SHOUJIHAO");
				// DecimalFormat("0") prints the Double without decimals or exponent, e.g.
				// 1.3800138E10 becomes 13800138000. An absent number gets the edit prompt.
				telss = tels==null?"编辑联系方式":new DecimalFormat("0").format(tels);
				// With no stored number the add-contact icon is shown. With one, the number view
				// stops taking clicks, so it cannot be edited from here.
				if("编辑联系方式".equals(telss)){
					contact1.setVisibility(View.VISIBLE);
				}else{
					user_profile_phone1.setClickable(false);
				}
				// A number already held by the application takes precedence over the server value.
				if(Baomu51Application.getInstance().getContactPhoneNum1()==null){
					user_profile_phone1.setText(telss);// 电话
				}else{
					user_profile_phone1.setText(Baomu51Application.getInstance().getContactPhoneNum1());// 电话
				}
				Double tels1= (Double)tbmap.get("JINJILIANXIFANGSHI");
				// An absent emergency number shows the add prompt. As with the first number, an
				// application-held value wins when non-null.
				telss1 = tels1==null?"添加紧急联系人":new DecimalFormat("0").format(tels1);
				LogUtil.e("TAG", "=====getContactPhoneNum2========"+Baomu51Application.getInstance().getContactPhoneNum2());
				LogUtil.e("TAG", "======telss1======="+telss1);
				if(Baomu51Application.getInstance().getContactPhoneNum2()==null){
					user_profile_phone2.setText(telss1);// 电话
				}else{
					user_profile_phone2.setText(Baomu51Application.getInstance().getContactPhoneNum2());// 电话
				}
				// NENGLI is stored colon-separated and shown with commas, e.g. "a:b" becomes
				// "a,b". An absent value gives empty text.
				String ability=tbmap.get("NENGLI")==null ? "":tbmap.get("NENGLI").toString();
				nengli.setText(ability.replace(":", ","));//能力
				jg.setText(tbmap.get("JIGUAN")+"");//籍贯
				nl.setText(tbmap.get("NIANLING")+"");//年龄
				Double phone=(Double) tbmap.get("KHDBSHOUJIHAO");
				kfdh= phone==null? "" : new DecimalFormat("0").format(phone);
				gzjy.setText(tbmap.get("GONGZUOJINGYAN")+"");//工作经验
				xl.setText(tbmap.get("XUELI")+"");//学历
				String speciality=tbmap.get("TECHANG")==null ? "":tbmap.get("TECHANG").toString();
				tc.setText(speciality.replace(":",","));//特长
				profile_address.setText(tbmap.get("ZHUZHI")+"");
				user_shop_address.setText(tbmap.get("NAME")+"");  //添加合作门店
				// The shop name is also cached on the application object; an absent value is
				// cached as the string "null".
				Baomu51Application.getInstance().setUserShop(tbmap.get("NAME")+"");  //缓存合作门店到全局变量
				map_address=(String)(tbmap.get("NAME")==null ? "暂无" :tbmap.get("NAME"));//地图中的门店名称
				profile_constellation.setText(tbmap.get("XINGZUO")==null?"无":tbmap.get("XINGZUO").toString());//星座
				profile_zodiac.setText(tbmap.get("SHUXIANG")==null?"无":tbmap.get("SHUXIANG").toString());//属相
				map_city=(String)(tbmap.get("CHENGSHI")==null?"" :tbmap.get("CHENGSHI"));//地图中的门店城市
				map_company=(String)(tbmap.get("DIZHI")==null?"" :tbmap.get("DIZHI"));//地图中的公司详细地址
				if (tbmap.get("KEFU_ID")==null) {
					kfID=0;
				}else {
					// KEFU_ID arrives as a number, and formatting then parsing gives an int, e.g.
					// 12.0 becomes 12. DecimalFormat rounds half-even, so 12.5 also gives 12.
					kfID=Integer.valueOf(new DecimalFormat("0").format((tbmap.get("KEFU_ID"))));
				}
				kfImage=(String) tbmap.get("TOUXIANG_URL");//头像
				kfName=tbmap.get("KHDBXINGMING")+"";//姓名
				kfStore=tbmap.get("NAME")+"";//所在门店
				kfTel=kfdh;//手机号
				// ID is formatted without a null check, so the detail row is expected to carry it
				// as a number.
				ayID=Integer.valueOf(new DecimalFormat("0").format((tbmap.get("ID"))));
				//经纬度
				latitude=(Double) tbmap.get("WEIDU");
				longitude=(Double) tbmap.get("JINGDU");
				//客服姓名
				user_customer_service_phone.setText(tbmap.get("KHDBXINGMING")+"");
				Double gongZi=(Double)tbmap.get("QIWANGGONGZI");
				// An absent salary shows 暂无 alone; a value gets the currency suffix, e.g. 4500.0
				// becomes 4500元.
				String sGongZi=gongZi==null?"暂无":new DecimalFormat("0").format(gongZi);
				if("暂无".equals(sGongZi)){
					qwgz.setText(sGongZi+"");//期望工资
				}else{
					qwgz.setText(sGongZi+"元");//期望工资
				}
				zwjs.setText(tbmap.get("ZIWOJIESHAO")+"");//自我介绍
				String serviceType=tbmap.get("LEIXING")==null ? "":tbmap.get("LEIXING").toString();
				gzfw.setText(serviceType.replace(":",",")); //工作范围
				// LEIXING fills both the work scope and the type label, with commas in place of
				// colons.
				user_profile_type.setText(serviceType.replace(":",","));//类型
				// Now that the fields these rows use are set, the rows are enabled.
				profile_shop_address.setEnabled(true);
				user_customer_evaluation.setEnabled(true);
				user_customer_phone.setEnabled(true);
				loading.setVisibility(View.GONE);
				break;
			case 4:
				//培训信息
				if (pxResult != null) {
					loading.setVisibility(View.GONE);
					user_no.setVisibility(View.GONE);
					LogUtil.e("pxResult", "=============GONE");
					if (pxResult.getDataInfo() == null|| pxResult.getDataInfo().size()==0) {
						user_no.setVisibility(View.VISIBLE);
					} else {
						LogUtil.e("pxResult", "=================="+pxResult.getDataInfo().size());
						List<Map<String, Object>> employerList = new ArrayList<Map<String, Object>>(pxResult.getDataInfo());
						TrainingInformationAdapter mTrainingInformationAdapter = new TrainingInformationAdapter(PersonalInformationActivity.this, employerList);
						user_list.setAdapter(mTrainingInformationAdapter);
					}

				} else {
					user_no.setVisibility(View.VISIBLE);
				}
				loading.setVisibility(View.GONE);
				break;
			case 5:
				//标签信息
				if (labelResult != null) {
					// The tag section is shown only when label rows exist.
					if (labelResult.getDataInfo() == null|| labelResult.getDataInfo().size()==0) {
						profile_ml_ll.setVisibility(View.GONE);
					} else {
						profile_ml_ll.setVisibility(View.VISIBLE);
						List<Map<String, Object>> employerList = new ArrayList<Map<String, Object>>(labelResult.getDataInfo());
						setUpData(employerList);
						mTagListView.setTags(mTags);
					}

				} else {
					profile_ml_ll.setVisibility(View.GONE);
				}
				loading.setVisibility(View.GONE);
				break;
			case 6:
				// If this load threw, jobResult keeps the previous load's value, which is null on
				// the first start, so that earlier list is shown again.
				if (jobResult != null) {
					loading.setVisibility(View.GONE);
					jobNo.setVisibility(View.GONE);
					if (jobResult.getDataInfo() == null|| jobResult.getDataInfo().size()==0) {
						jobNo.setVisibility(View.VISIBLE);
					} else {
						List<Map<String, Object>> employerList = new ArrayList<Map<String, Object>>(jobResult.getDataInfo());
						pjAdapter = new PersonalJobAdapter(PersonalInformationActivity.this, employerList);
						userJobList.setAdapter(pjAdapter);
					}

				} else {
					jobNo.setVisibility(View.VISIBLE);
				}
				loading.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	private void loadRemoteEmployers() {
		// Photo load; it runs once per creation and reports through message 1 or 2.
		dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_huoquayitupian";
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The detail load also assigns result, so the grid gets this answer in the message.
					QueryResult<Map<String, Object>> pictures = JsonLoader
							.getLoader(dataUrl,	mkQueryStringMap1(),PersonalInformationActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					result = pictures;
				// Only status 0 is handled. Other statuses send no photo message, and the grid
				// stays as it was.
				if (pictures.getStatus()==0) {
					// Message 1 needs both getList and getDataInfo non-empty; anything else counts
					// as having no photos.
					if (pictures.getList()!=null&&!pictures.getList().isEmpty()&&pictures.getDataInfo().size()!=0) {
						handler.obtainMessage(1, pictures).sendToTarget();
					}else{
						handler.sendEmptyMessage(2);
					}
				}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
				} finally {
					handler.sendEmptyMessage(0);
				}

			}
		});
		thread.start();
	}

	private void RequestMethod() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Detail load. An empty response string skips parsing and sends no message.
				String resultParam = NetWorkRequestUtils.httpGet("https://www.service.example/wcfayi/appdata.svc/i_g_ayixiangqing",
						mkQueryStringMap());

				if (!resultParam.equals("")) {
					try {
						result = OrdersQueryResultTransformer.getInstance()
								.transform(resultParam);

						// Only the first row is used. An empty list throws here and is caught
						// below, so message 3 is not sent.
						tbmap = result.getDataInfo().get(0);
						String imageUrl = (String) tbmap.get("IMGURL");
						// The avatar download also runs on this worker thread, before the main
						// thread is told.
						bmp = ApiUtil.loadRemoteBitmap(imageUrl);
						// Posts to the main thread, which then queues message 3 with the bitmap.
						handler.post(new Runnable() {

							@Override
							public void run() {
								Message mess = Message.obtain();
								mess.what = 3;
								mess.obj = bmp;
								handler.sendMessage(mess);

							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	/***
	 * 阿姨图片接口参数
	 * @return
	 */
	private Map<String, String> mkQueryStringMap1() {
		// Builds the request envelope for the photo query. It holds the worker number and leixing
		// 0, fixed version, sign, token and key values, the device id, a fresh UUID and the
		// current time in ms.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		
		Session session =Baomu51Application.getInstance().getSession();
		// Restores a saved session when none is loaded, then reads the profile number from it.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		/* REQ_DATA */
		dataMap.put("baomu_id",Integer.valueOf(session.getUser().getProfile().getBh()));// 保姆编号
		dataMap.put("leixing", 0);// 传入一个0即可

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		/* REQ_HEADER */
		reqProtocol.setToken("login_token");

		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
		LogUtil.e("telephonyManager", telephonyManager+"1111111");
		// The device id from TelephonyManager becomes the client id; the call requires the
		// phone-state permission.
		String clientId =telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Each call gets a new request id, so two envelopes built in the same millisecond still
		// differ.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				// On a serialisation IOException, data stays null and is still set on the
				// envelope.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia",
						"query string data encode error",
						e);

			}
			
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}
	
	/**
	 * Same envelope as mkQueryStringMap1, with only baomu_id in the data; used by the detail load.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		/* REQ_DATA */
		Session session =Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));// 保姆编号
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		/* REQ_HEADER */
		reqProtocol.setToken("login_token");
		/* 消息头 */
		/** 终端设备ID **/
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
		LogUtil.e("telephonyManager", telephonyManager+"1111111");
		String clientId =telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia",
						"query string data encode error",
						e);
				
			}
			
			reqProtocol.setData(data);
		}
		
		return reqProtocol.toRequestMap();
	}
	
	/**
	 * 上户记录接口 
	 */
	private void jobDownLoad() {
		Thread thread = new Thread(new Runnable() {  
		    @Override  
		    public void run() {  
		       // 此处执行耗时操作  
		    	try {
					jobResult = JsonLoader.getLoader("https://www.service.example/wcfayi/appdata.svc/i_g_shanghujilu", 
							pxQueryStringMap(),PersonalInformationActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(6);
		    }  
		}); // 开启线程  
		thread.start();
	}
	
	/**
	 * 培训经历下载
	 */
	private void pxDownLoad() {
		dataURL="https://www.service.example/wcfayi/appdata.svc/i_g_ayipeixunjilu";
		Thread thread = new Thread(new Runnable() {  
		    @Override  
		    public void run() {  
		       // 此处执行耗时操作  
		    	try {
					pxResult = JsonLoader.getLoader(dataURL, 
							pxQueryStringMap(),PersonalInformationActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(4);
		    }  
		}); // 开启线程  
		thread.start();
	}
	

	/**
	 * 标签下载 
	 */
	private void labelDownLoad() {
		Thread thread = new Thread(new Runnable() {  
		    @Override  
		    public void run() {  
		       // 此处执行耗时操作  
		    	try {
					labelResult = JsonLoader.getLoader("https://www.service.example/wcfayi/appdata.svc/i_g_ayibiaoqian", 
							labelQueryStringMap(),PersonalInformationActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(5);
		    }  
		}); // 开启线程  
		thread.start();
	}
	
	/**
	 * Envelope for the label query; its data holds only baomu_id.
	 */
	private Map<String, String> labelQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		queryCondition.getPageInfo();
		Session session =Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));// 保姆编号

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		/* REQ_HEADER */
		reqProtocol.setToken("login_token");
		/* 消息头 */
		/** 终端设备ID **/
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
		String clientId =telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia",
						"query string data encode error",
						e);

			}
			
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}
	
	/**
	 * Shared by the training and job loads; asks for page 0 with pageSize 1000 for this worker.
	 */
	private Map<String, String> pxQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		queryCondition.getPageInfo();
		Session session =Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		/* REQ_DATA */
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));// 保姆编号
		dataMap.put("currentPage", 0);
		dataMap.put("pageSize", 1000);

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		/* REQ_HEADER */
		reqProtocol.setToken("login_token");
		/* 消息头 */
		/** 终端设备ID **/
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
		String clientId =telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia",
						"query string data encode error",
						e);

			}
			
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}
	
	/*
	 * 数据提交
	 */
	private void postWithdrawCash(final int contactType) {
		// The lock only covers creating and starting the thread; the request itself runs outside
		// it.
		synchronized (this) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Posts the contact numbers. A null reply is turned into an IOException so
						// it takes the same error toast path.
						mRespProtocol =JsonLoader
								.postJsonLoader("https://www.service.example/wcfayi/appdata.svc/i_p_jinjilianxifangshibuchong",
										mkCategoryQueryStringMap(contactType),PersonalInformationActivity.this)
										.transform(RespTransformer.getInstance());
						if (mRespProtocol == null) {
							throw new IOException("查找阿姨异常！");
						}
				
						// On success only the status is read on the main thread, and no message is
						// shown.
						handler.post(new Runnable() {

							@Override
							public void run() {
								mRespProtocol.getStatus();
							}
						});// handler.post
					} catch (IOException e) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"网络异常！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}// run
			}); // 开启线程
			thread.start();
		}
	}
	
	/**
	 * Uses the session user's id, not the profile number the other builders use. For contactType 1
	 * both application numbers are added; other types send only the id.
	 */
	private Map<String, String> mkCategoryQueryStringMap(final int contactType) {

		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("baomu_id", Baomu51Application.getInstance().getSession()
				.getUser().getId());
		if(contactType==1){
			dataMap.put("shoujihao", Baomu51Application.getInstance()
					.getContactPhoneNum1());
			dataMap.put("jinjilianxifangshi", Baomu51Application.getInstance()
					.getContactPhoneNum2());
			}
		return mkQueryStringMap(dataMap);
	}
	
	/**
	 * Same envelope as the other builders, but with token "1" and data supplied by the caller.
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {

		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");
		
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		
		/* REQ_HEADER */
		reqProtocol.setToken("1");
		
		/* 消息头 */
		/** 终端设备ID **/
		
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);
		String clientId =telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia",
						"query string data encode error",
						e);
				
			}
			
			reqProtocol.setData(data);
		}
		
		return reqProtocol.toRequestMap();
	}

	private String kfTel;
	/**
	 * Decides in onResume whether numbers are posted. It starts true and keeps its last value
	 * between resumes.
	 */
	private Boolean flag = true;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PersonalInformationActivity");
	    MobclickAgent.onResume(this);
		ContactPhoneNums=new String[] {
				Baomu51Application.getInstance().getContactPhoneNum1(),
				Baomu51Application.getInstance().getContactPhoneNum2() };
		// A non-empty first number is shown and allows posting.
		if(Baomu51Application.getInstance().getContactPhoneNum1()!=null&&
				!Baomu51Application.getInstance().getContactPhoneNum1().isEmpty()){
			user_profile_phone1.setText(Baomu51Application.getInstance()
					.getContactPhoneNum1());
			flag=true;
		}
		if(ContactPhoneNums[1]!=null&&
				!ContactPhoneNums[1].isEmpty()){
			// The second number is shown only when it differs from the first number's text. Equal
			// numbers block the post and show a toast with empty text.
			if(!user_profile_phone1.getText().equals(Baomu51Application.getInstance()
					.getContactPhoneNum2())){
				user_profile_phone2.setText(Baomu51Application.getInstance()
						.getContactPhoneNum2());
				flag=true;
			}else{
				flag=false;
				int length = Toast.LENGTH_SHORT;
				Toast.makeText(this, "", length).show();
			}
		}
		// Posts when either number is non-null and flag allows it. Numbers A and B post both; A
		// and A post nothing.
		if(Baomu51Application.getInstance()
				.getContactPhoneNum1()!=null||Baomu51Application.getInstance()
				.getContactPhoneNum2()!=null){
			if(flag){
				postWithdrawCash(1);
			}
		}
		// Resets the application-wide payment page counter to 0.
		About_CurrentPage.payment_details_currentPage=0;
		// Rebinds the views and puts the avatar and detail rows back to disabled; message 3 from a
		// detail load enables them again.
		initConditions();
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the page start and resume calls in onResume for page tracking.
		MobclickAgent.onPageEnd("PersonalInformationActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls clearActivity on the application object, the counterpart of the addActivity calls
		// made before opening settings or pictures.
		Baomu51Application.getInstance().clearActivity();
	}

	@Override
	public void onStatus(int statusCode, String body) {
		LogUtil.e("PersonalInformationActivity", "statusCode===================="+statusCode);
		LogUtil.e("PersonalInformationActivity", "body===================="+body);
	}
}
