/*
 * Shows the signed-in user's bank cards, fetched from a remote endpoint on a background thread,
 * and lets the user set one card by tapping it or remove one through a dialog opened by a long
 * press. initCategory starts a thread that loads the list into queryResult and sends message codes
 * to the handler, which stores the rows in picList and attaches the adapter. A tap or long press
 * first stores the row's YINHANGKA_ID in picType, because the no-argument mkQueryStringMap() reads
 * it when loadRemoteEmployers posts to one of the two endpoint fields. A successful post to
 * I_P_MORENGONGZIKA finishes the activity, while a successful post to I_P_JIEBANGGONGZIKA sends
 * code 2, which reloads the list.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.DeleteBankCardDialog;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The activity is its own listener for list taps, long presses and view clicks, and it receives
 * the HTTP status callback passed to JsonLoader.
 */
public class SelectedBankCardActivity extends Activity implements HttpResponseListener, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener{
	private static final String TAG = "SelectedBankCardActivity";
	private ListView mFriendsListView;
	private TextView title,line,subtitle;
	private EfficientAdapter mEfficientAdapter;
	private QueryResult<Map<String, Object>> queryResult;
	private RelativeLayout addCard_rl;
	/**
	 * Holds the YINHANGKA_ID of the last tapped or long-pressed row, as a Double. It stays null
	 * until a row is chosen.
	 */
	private Double picType;
	private LinearLayout loading;
	private String I_P_MORENGONGZIKA = "https://service.example/wcfayi/appdata.svc/i_p_morengongzika";
	private String I_P_JIEBANGGONGZIKA = "https://service.example/wcfayi/appdata.svc/i_p_jiebanggongzika" ;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Read by EfficientAdapter through this field, so replacing the reference in the handler is
	 * enough for the adapter to see new rows.
	 */
	private List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();
	private HashMap<String, String> picMap = new HashMap<String, String>();
	/**
	 * Created without a Looper on the activity's thread, so every case runs on the main thread.
	 * Code 0 hides the loading view, 1 shows the loaded cards, 2 reloads the list and 3 sends the
	 * unbind request.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading.setVisibility(View.GONE);
				break;
			case 1:
				// Assigns queryResult on the main thread after the worker thread wrote it. The
				// earlier clear() in initCategory only emptied the previous list object.
				picList = queryResult.getDataInfo();
				if(picList != null){
					setPicList(picList);
					// The add-card row is hidden once there are five cards. For example, 5 rows
					// hide it and 4 rows show it.
					if(picList.size()>=5){
						line.setVisibility(View.GONE);
						addCard_rl.setVisibility(View.GONE);
					}else{
						line.setVisibility(View.VISIBLE);
						addCard_rl.setVisibility(View.VISIBLE);
					}
				}
				loading.setVisibility(View.GONE);
				break;
			case 2:
				initCategory();
				break;
			case 3:
                loadRemoteEmployers(I_P_JIEBANGGONGZIKA);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_bank_card);
		PushAgent.getInstance(this).onAppStart();
		initView();
	}
	
	private void initView() {
		mFriendsListView = (ListView) this.findViewById(R.id.list);
		mFriendsListView.setOnItemClickListener(this);
		mFriendsListView.setOnItemLongClickListener(this);
		line = (TextView) this.findViewById(R.id.line);
		addCard_rl = (RelativeLayout) this.findViewById(R.id.addCard_rl);
		addCard_rl.setOnClickListener(this);
        title = (TextView) this.findViewById(R.id.title);
        title.setText("选择银行卡");
        subtitle = (TextView) this.findViewById(R.id.subtitle);
        subtitle.setText("提现历史");
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setOnClickListener(this);
        this.findViewById(R.id.back).setOnClickListener(this);
        loading = (LinearLayout) this.findViewById(R.id.loading);
        initCategory();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, and each time the activity returns to the front, such as
		// after BindBankCardActivity closes, so the list is fetched again.
		initCategory();
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.addCard_rl:
			// Checks connectivity before opening another screen; without a network only a toast is
			// shown.
			if (IsConnectNetWork.network(this)){
				intentBBC();
			}else{
				Toast.makeText(this, "网络异常！请检查网络...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.subtitle:
			if (IsConnectNetWork.network(this)){
				startActivity(new Intent(this,WithdrawHistoryAcitivity.class));
			}else{
				Toast.makeText(this, "网络异常！请检查网络...", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}

	private void intentBBC() {
		Intent intent = new Intent(this, BindBankCardActivity.class);
		startActivity(intent);
	}

	
	
	/**
	 * The parameter is not read; the adapter draws from the picList field. The adapter is created
	 * once and then reattached and refreshed.
	 */
	private void setPicList(List<Map<String, Object>> picList) {
		if (mEfficientAdapter == null) {
			mEfficientAdapter = new EfficientAdapter(this);
		}
		mFriendsListView.setAdapter(mEfficientAdapter);
		mEfficientAdapter.notifyDataSetChanged();
	}
	
	private void initCategory() {
		// Empties the list and refreshes the adapter so old rows disappear while the new request
		// is in flight.
		picList.clear();
		if (mEfficientAdapter != null) {
			mEfficientAdapter.notifyDataSetChanged();
		}
        loading.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// This blocking request runs off the main thread. If it returns null, no
					// message is sent and the loading view stays visible.
					queryResult = JsonLoader.getLoader("https://service.example/wcfayi/appdata.svc/i_g_gongzikaliebiao"
							, mkCategoryQueryStringMap(),SelectedBankCardActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					// A status of 1 shows the list; any other status only hides the loading view.
					// On IOException code 0 is sent, so the loading view is hidden.
					if (null != queryResult) {
						if (queryResult.getStatus() == 1) {
							SelectedBankCardActivity.this.handler.sendEmptyMessage(1);
						}else{
							SelectedBankCardActivity.this.handler.sendEmptyMessage(0);
						}
						
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading https://service.example/wcfayi/appdata.svc/i_g_gongzikaliebiao", e);
					SelectedBankCardActivity.this.handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Reads baomu_id from the session's user, so a logged-in session must exist before this runs.
	 */
	private Map<String, String> mkCategoryQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("baomu_id", Baomu51Application.getInstance().getSession().getUser().getId());

		return mkQueryStringMap(dataMap);
	}
	
	
	
	/**
	 * Wraps dataMap in the ReqProtocol envelope. Each call gets a fresh random request id and the
	 * current time in milliseconds, and the device id serves as the client id.
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		// If JSON encoding fails, the error is logged and data stays null but is still set on the
		// request.
		if (null != dataMap) {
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
	

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The cast assumes the row's id was parsed as a Double; any other type throws
		// ClassCastException.
		picType = (Double) picList.get(position).get("YINHANGKA_ID");
		LogUtil.e("TAG", "picTypeeeee1========================"+ picType);
		EfficientAdapter adapt = (EfficientAdapter) parent.getAdapter();
		// Stores the position so that getView draws this row as selected when rows are rebound.
		adapt.setCurSelectPosition(position);

		// Resets the row marked by the previous tap, then marks the tapped row and keeps its views
		// as the new selected holder.
		class UpDateListStaus implements Runnable {
			private EfficientAdapter mAdapt;
			private View mView;

			public UpDateListStaus(View view, EfficientAdapter adapt) {
				this.mAdapt = adapt;
				this.mView = view;
			}

			public void run() {
				if (mAdapt.getSelectHolder() != null) {
					mAdapt.getSelectHolder().iv
							.setImageBitmap(BitmapFactory.decodeResource(
									mView.getResources(),
									R.drawable.unselected));
					mAdapt.getSelectHolder().tv2.setVisibility(View.GONE);
				}
				ViewHolder tmp = new ViewHolder();
				tmp.iv = (ImageView) mView.findViewById(R.id.iv);
				tmp.tv2 = (TextView) mView.findViewById(R.id.tv2);
				upDateItemUi(tmp.iv, tmp.tv2, true);
				mAdapt.setSelectHolder(tmp);
			}
		}
		// A new Handler on the main thread runs the restyling after this click callback returns.
		new Handler().post(new UpDateListStaus(view, adapt));
		// Sends the chosen card's picType to I_P_MORENGONGZIKA; a status of 1 closes the activity.
		loadRemoteEmployers(I_P_MORENGONGZIKA);
	}
	
	protected void showUiForNoData() {
		if (0 != list.size()) {
			TextView emptyText = (TextView) findViewById(android.R.id.empty);
			emptyText.setText("");
		}
	}

	/**
	 * When b is true, the row gets the selected drawable and tv2 is shown; otherwise the
	 * unselected drawable is drawn and tv2 is hidden.
	 */
	private void upDateItemUi(ImageView imgView, TextView tv, boolean b) {
		if (b) {
			imgView.setImageBitmap(BitmapFactory.decodeResource(imgView.getResources(), R.drawable.selected));
			tv.setVisibility(View.VISIBLE);
		} else {
			imgView.setImageBitmap(BitmapFactory.decodeResource(imgView.getResources(),R.drawable.unselected));
			tv.setVisibility(View.GONE);
		}
	}
	@Override
	public void onStatus(int statusCode, String body) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		picType = (Double) picList.get(position).get("YINHANGKA_ID");
		if (mDeleteBankCardDialog == null) {
			// The dialog is built once with this activity's handler and reused for later long
			// presses.
			mDeleteBankCardDialog = new DeleteBankCardDialog(this,handler);
		}
		mDeleteBankCardDialog.show();
		return true;
	}
	private DeleteBankCardDialog mDeleteBankCardDialog;
	
	/**
	 * Serves both endpoints and branches on the url value. Any status other than 1 shows the
	 * server message in a toast posted to the main thread.
	 */
	private void loadRemoteEmployers(final String url) { 
		if(loading.getVisibility() == View.GONE){
			loading.setVisibility(View.VISIBLE);
		}
		Thread thread = new Thread(new Runnable() {
            int status;

            public void run() {
                try {
                    final RespProtocol respProtocol = JsonLoader.postJsonLoader(url, mkQueryStringMap(),
                    		SelectedBankCardActivity.this).transform(
                                    RespTransformer.getInstance());

                    if (null != respProtocol) {
                        status = respProtocol.getStatus();
                        if (status == 1) {
                        	if(I_P_MORENGONGZIKA.equals(url)){
                        		SelectedBankCardActivity.this.finish();
                        	}else{
                        		// After a successful unbind, code 2 runs initCategory to fetch the
                        		// reduced list.
                        		handler.sendEmptyMessage(2);
                        	}
                        } else {
                            handler.post(new Runnable(){

								public void run() {
                            		Toast.makeText(SelectedBankCardActivity.this, 
                            				respProtocol.getMessage(), 
                            				Toast.LENGTH_SHORT).show();
                            	}
                            });

                        }
                    }

                } catch (IOException e) {
                    LogUtil.e("IO_EXCEPTION", "loading " + url, e);
                } finally {
                   // Runs on success, failure and exception alike, so the loading view is always
                   // hidden when the request ends.
                   handler.sendEmptyMessage(0);
                }
            }
        });

		thread.start();
    }

    /**
     * Sends only picType, which is null if no row has been chosen yet.
     */
    private Map<String, String> mkQueryStringMap() {
        // data
        Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("YINHANGKA_ID", picType);

        return mkQueryStringMap(dataMap);
    }
	
	/**
	 * Caches a row's views in the row's tag so recycled rows skip findViewById. Here tv2 is the
	 * marker shown on the selected row.
	 */
	private class ViewHolder {
		ImageView iv;
		TextView tv1, tv2, tv3;
		RelativeLayout rl;
	}
	
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ViewHolder mHolder;
		/**
		 * A value of -1 means no row has been tapped yet, so getView does not reset unselected
		 * rows.
		 */
		private int mCurSelectPosition = -1;
		/**
		 * Holds the views of the row last marked by a tap, so the next tap can unmark it.
		 */
		private ViewHolder mSelectHolder;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public void setCurSelectPosition(int mCurSelectPosition) {
			this.mCurSelectPosition = mCurSelectPosition;
		}
		public ViewHolder getSelectHolder() {
			return mSelectHolder;
		}

		public void setSelectHolder(ViewHolder selectHolder) {
			mSelectHolder = selectHolder;
		}
		
		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; callers read picList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view, and otherwise reuses the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adpt_selected_bank_card,null);
				mHolder = new ViewHolder();
				mHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				mHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				mHolder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
				mHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			if (position == mCurSelectPosition) {
				upDateItemUi(mHolder.iv, mHolder.tv2, true);
			} else {
				if (mCurSelectPosition != -1) {
					upDateItemUi(mHolder.iv, mHolder.tv2, false);
				}
			}

			String tv1 = (String) picList.get(position).get("KAIHUHANG");
			String tv2 = (String) picList.get(position).get("SHIFOUMOREN");
			String tv3 = (String) picList.get(position).get("YINHANGKAWEIHAO");

			mHolder.tv1.setText(tv1);
			mHolder.tv3.setText(tv3);
			
			// The SHIFOUMOREN value is applied after the tap highlight, so it sets the final look.
			// "是" draws the row as selected and "否" as unselected, while any other value keeps the
			// styling from the position check above.
			if ("是".equals(tv2)) {
				if (mHolder.tv2.getVisibility() == View.VISIBLE) {
					mHolder.tv2.setVisibility(View.VISIBLE);
				}
				upDateItemUi(mHolder.iv, mHolder.tv2, true);
			} else if ("否".equals(tv2)) {
				if (mHolder.tv2.getVisibility() == View.VISIBLE) {
					mHolder.tv2.setVisibility(View.GONE);
				}
				upDateItemUi(mHolder.iv, mHolder.tv2, false);
			}
			
			return convertView;
		}
	}
}
