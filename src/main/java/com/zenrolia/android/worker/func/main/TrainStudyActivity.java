/*
 * Shows a training screen where a radio group picks one of three test types and the jrcs button
 * then opens RandomAnswerActivity with the matching "leixing" extra "1", "2" or "3". onCreate runs
 * initView before trainstudyCommand, because the listeners set there use the view fields that
 * initView fills. Until a radio button is checked, jrcs only shows a toast; each check replaces
 * jrcs's click listener through showCeShiTi. Tapping dtls opens AnswerHistory, and onResume and
 * onPause report page start and end to MobclickAgent.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class TrainStudyActivity extends Activity{
	private static final String TAG = "TrainStudyActivity";

	private RadioGroup peixun_radiogroup;
	private RadioButton yuesao, zglr, jtqj;
	private Button jrcs;
	private LinearLayout dtls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trainstudy);

 		PushAgent.getInstance(this).onAppStart();
		initView();
		trainstudyCommand();
	}

	/**
	 * Looks up the views kept in fields and wires back to finish the activity and dtls to open
	 * AnswerHistory with an explicit intent.
	 */
	private void initView() {
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		peixun_radiogroup = (RadioGroup) findViewById(R.id.peixun_radiogroup);

		yuesao = (RadioButton) findViewById(R.id.yuesao);
		zglr = (RadioButton) findViewById(R.id.zglr);
		jtqj = (RadioButton) findViewById(R.id.jtqj);

		jrcs = (Button) findViewById(R.id.jrcs);
		dtls = (LinearLayout) findViewById(R.id.dtls);

		dtls.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dtlsIntent = new Intent();
				dtlsIntent.setClass(TrainStudyActivity.this,
						AnswerHistory.class);
				startActivity(dtlsIntent);
			}
		});
	}

	/**
	 * The jrcs listener set here is only a prompt toast; once the group reports a checked id,
	 * showCeShiTi installs a launching listener, so the toast applies only before the first
	 * selection.
	 */
	private void trainstudyCommand() {

		peixun_radiogroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						showCeShiTi(checkedId);
						LogUtil.e("showCeShiTi==============>", "showCeShiTi");
					}
				});

		
		jrcs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(TrainStudyActivity.this, "请选择测试类型",
						Toast.LENGTH_LONG).show();
			}
		});
		
		
	}

	/**
	 * Compares checkedId with each button's id and gives jrcs a listener for the one that matches,
	 * e.g. checking zglr makes jrcs start RandomAnswerActivity with leixing "2". A checkedId that
	 * matches none, such as -1 when the group is cleared, leaves the previous listener in place.
	 */
	protected void showCeShiTi(int checkedId) {

		LogUtil.e("TrainStudyFragment", "yuesao.getId():"+yuesao.getId());
		LogUtil.e("TrainStudyFragment", "zglr.getId():"+zglr.getId());
		LogUtil.e("TrainStudyFragment", "jtqj.getId():"+jtqj.getId());
		
		
		if (checkedId == yuesao.getId()) {
			jrcs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent ysIntent = new Intent(TrainStudyActivity.this,
							RandomAnswerActivity.class);
					ysIntent.putExtra("leixing", "1");
					startActivity(ysIntent);
				}
			});
		}
		if (checkedId == zglr.getId()) {
			jrcs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent zgIntent = new Intent(TrainStudyActivity.this,
							RandomAnswerActivity.class);
					zgIntent.putExtra("leixing", "2");
					startActivity(zgIntent);
				}
			});
		}
		if (checkedId == jtqj.getId()) {
				 
			jrcs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					Intent dsIntent = new Intent(TrainStudyActivity.this, 
								RandomAnswerActivity.class);
						dsIntent.putExtra("leixing", "3");
						startActivity(dsIntent);	
						}
			});
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
		MobclickAgent.onResume(this); 
	}
	
	/**
	 * The page name is the same text as TAG, so the end event pairs with the start event sent in
	 * onResume.
	 */
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("TrainStudyActivity"); 
	    MobclickAgent.onPause(this);
	}

}
