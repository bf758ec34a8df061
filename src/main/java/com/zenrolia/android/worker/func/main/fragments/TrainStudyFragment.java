/*
 * Shows the training and study menu screen. onCreateView inflates the layout and registers this
 * fragment as the click listener for six views, and onClick maps each view id to the activity it
 * starts. onResume and onPause report page start and page end to the MobclickAgent analytics
 * library under TAG, so page time is counted only while the fragment is in the foreground.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.HomeEconomicsActivity;
import com.zenrolia.android.worker.func.main.TrainStudyActivity;
import com.zenrolia.android.worker.func.main.TrainingLiveActivity;
import com.zenrolia.android.worker.func.main.TrainingOnLiveActivity;
import com.zenrolia.android.worker.func.main.TrainingRegistrationsActivity;
import com.zenrolia.android.worker.func.main.TrainingVideoActivity;
import com.umeng.analytics.MobclickAgent;

public class TrainStudyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Page name given to MobclickAgent; onPageStart and onPageEnd use the same string so the two
	 * calls pair up.
	 */
	private final static String TAG = "TrainStudyFragment";
	private View view;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself. initView has to run after this assignment because it looks up every id inside
		// view.
		view = inflater.inflate(R.layout.frg_trainstudy, container, false);
		initView();
		return view;
	}

	private TextView training_class;
	private ImageView answer_test, ts_housekeeping, ts_free_video,
			registration_training,training_live;

	/**
	 * Each findViewById result is cast without a null check, so all six ids have to exist in
	 * frg_trainstudy or fragment creation throws.
	 */
	private void initView() {
		training_class = (TextView) view.findViewById(R.id.training_class);
		training_class.setOnClickListener(this);
		answer_test = (ImageView) view.findViewById(R.id.answer_test);
		answer_test.setOnClickListener(this);
		ts_housekeeping = (ImageView) view.findViewById(R.id.ts_housekeeping);
		ts_housekeeping.setOnClickListener(this);
		ts_free_video = (ImageView) view.findViewById(R.id.ts_free_video);
		ts_free_video.setOnClickListener(this);
		registration_training = (ImageView) view
				.findViewById(R.id.registration_training);
		registration_training.setOnClickListener(this);
		training_live = (ImageView) view.findViewById(R.id.training_live);
		training_live.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page starts before the session resumes, and onPause ends the page before pausing, in
		// mirrored order.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onClick(View v) {
		// Ids without a case fall through and do nothing.
		switch (v.getId()) {
		case R.id.training_class:// 网络培训班
			startActivity(new Intent(getActivity(),
					TrainingOnLiveActivity.class));
			break;
		case R.id.training_live:// 直播培训
			startActivity(new Intent(getActivity(),
					TrainingLiveActivity.class));
			break;
		case R.id.registration_training:// 培训报名登记
			startActivity(new Intent(getActivity(),
					TrainingRegistrationsActivity.class));
			break;
		case R.id.answer_test:// 考试模拟
			startActivity(new Intent(getActivity(), TrainStudyActivity.class));
			break;
		case R.id.ts_free_video:// 免费视频
			startActivity(new Intent(getActivity(), TrainingVideoActivity.class));
			break;
		case R.id.ts_housekeeping:// 家政学校
			startActivity(new Intent(getActivity(), HomeEconomicsActivity.class));
			break;
		}

	}
}
