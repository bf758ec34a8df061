/*
 * Shows the logged-in user's profile from the application's session. onCreate fills every text
 * field straight from the session's profile, showing missing values as empty text. A background
 * thread then fetches the profile image and posts it back to the main thread through the Handler.
 * The logout button finishes with MainActivity.RESULT_CODE_LOGOUT as the result, while the cancel
 * button only finishes.
 */
package com.zenrolia.android.worker.func.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.User;

public class UserProfileActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Created in onCreate on the main thread, so Runnables posted through it run on the UI thread.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		
		registerCommand();
		
		initProfile();
		
		handler = new Handler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	 
	private void initProfile() {
		// Final so the background thread below can capture it.
		final Session session = Baomu51Application.getInstance().getSession();
		
		// A failure while filling the text views is only printed, so the image load still starts.
		try {
		    initView(session);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The image is fetched off the main thread because Android does not allow network I/O on
		// it.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					// Any exception here, such as a missing user or profile, is caught and logged
					// below, leaving the image unchanged.
					final String url = session.getUser().getProfile().getImgUrl();
					final Bitmap bmp = ApiUtil.loadRemoteBitmap(url);
					
					// A null bitmap leaves the image view as it was.
					if(bmp != null) {
						// Views may only be touched on the main thread, so setting the bitmap is
						// posted there.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								ImageView imageView = (ImageView) findViewById(R.id.userImage);
								imageView.setImageBitmap(bmp);
							}
						});
					}
					
				} catch (Exception e) {
					Log.e("zenrolia", e.getMessage(), e);
				}
			}
		});
		
		thread.start();
	}
	 
	private void registerCommand() {
		
		findViewById(R.id.logout).setOnClickListener(this);
		
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserProfileActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		// Only the logout button routes here; cancel has its own listener in registerCommand.
		if(v.getId() == R.id.logout) {
			// 登出
			setResult(MainActivity.RESULT_CODE_LOGOUT);
			finish();
		}
	}
	
	private void initView(Session session) {
		
		User.Profile profile = session.getUser().getProfile();
		
		// Every field below follows one pattern: read a profile getter, find its view by id, and
		// show an empty string in place of null.
		String bh = profile.getBh();
		TextView tvBh = (TextView) findViewById(R.id.profile_id);
		tvBh.setText(bh==null?"":bh);
		
		String xinming = profile.getName();
		TextView nameView = (TextView) findViewById(R.id.profile_name);
		nameView.setText(xinming==null?"":xinming);
		
		String address = profile.getAddress();
		TextView addressView = (TextView) findViewById(R.id.profile_address);
		addressView.setText(address==null?"":address);
		
		String ljzgts = profile.getLjzgts();
		TextView ljzgtsView = (TextView) findViewById(R.id.ljzgts);
		ljzgtsView.setText(ljzgts==null?"":ljzgts);
		
		String zgts = profile.getZgts();
		TextView zgtsView = (TextView) findViewById(R.id.zgts);
		zgtsView.setText(zgts==null?"":zgts);
		
		String zgl = profile.getZgl();
		TextView zglView = (TextView) findViewById(R.id.zgl);
		zglView.setText(zgl==null?"":zgl);
		
		String lx = profile.getLx();
		TextView lxView = (TextView) findViewById(R.id.lx);
		lxView.setText(lx==null?"":lx);
		
		String jg = profile.getJg();
		TextView jgView = (TextView) findViewById(R.id.jg);
		jgView.setText(jg==null?"":jg);
		
		String nl = profile.getNl();
		TextView nlView = (TextView) findViewById(R.id.nl);
		nlView.setText(nl==null?"":nl);
		
		String qwgz = profile.getQwgz();
		TextView qwgzView = (TextView) findViewById(R.id.qwgz);
		qwgzView.setText(qwgz==null?"":qwgz);
		
		String nengli = profile.getNengli();
		TextView nengliView = (TextView) findViewById(R.id.nengli);
		nengliView.setText(nengli==null?"":nengli);
		
		String zwjs = profile.getZwjs();
		TextView zwjsView = (TextView) findViewById(R.id.zwjs);
		zwjsView.setText(zwjs==null?"":zwjs);
		
		String tc = profile.getTc();
		TextView tcView = (TextView) findViewById(R.id.tc);
		tcView.setText(tc==null?"":tc);
		
		String gxsj = profile.getGxsj();
		TextView gxsjView = (TextView) findViewById(R.id.gxsj);
		gxsjView.setText(gxsj==null?"":gxsj);
		
		String hps = profile.getHps();
		TextView hpsView = (TextView) findViewById(R.id.hps);
		hpsView.setText(hps==null?"":hps);
		
		String glrxm = profile.getGlyxm();
		TextView glrxmView = (TextView) findViewById(R.id.glrxm);
		glrxmView.setText(glrxm==null?"":glrxm);
		
		String glrsjh = profile.getGlysjh();
		TextView glrsjhView = (TextView) findViewById(R.id.glrsjh);
		glrsjhView.setText(glrsjh==null?"":glrsjh);
		
		String yyrs = profile.getYyrs();
		TextView yyrsView = (TextView) findViewById(R.id.yyrs);
		yyrsView.setText(yyrs==null?"":yyrs);
		
		String mz = profile.getMz();
		TextView mzView = (TextView) findViewById(R.id.mz);
		mzView.setText(mz==null?"":mz);
		
		String zt = profile.getZt();
		TextView ztView = (TextView) findViewById(R.id.zt);
		ztView.setText(zt==null?"":zt);
		
	}
 
}
