package com.zenrolia.android.worker.func.main.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zenrolia.android.worker.R;

/**
 * Base of the tab fragments that IntegralRecordActivity, InterviewManagementActivity and
 * WinningAuntActivity switch by tag.
 */
public class BaseFragment extends Fragment {

	/**
	 * Builds the fragment for a tab tag (the tab's string resource). An unknown tag gives null.
	 */
	public static Fragment newInstance(Context context, String tag) {
		if (tag == null) {
			return null;
		} else if (tag.equals(context.getString(R.string.integral_histoty))) {
			return new IntegralHistoryFragment();
		} else if (tag.equals(context.getString(R.string.exchange_history))) {
			return new ExchangeHistoryFragment();
		} else if (tag.equals(context.getString(R.string.interview_management_all))) {
			return new InterviewManagementAllFragment();
		} else if (tag.equals(context.getString(R.string.interview_management_interviewed))) {
			return new InterviewManagementInterviewedFragment();
		} else if (tag.equals(context.getString(R.string.interview_management_done))) {
			return new InterviewManagementDoneFragment();
		} else if (tag.equals(context.getString(R.string.interview_management_cancel))) {
			return new InterviewManagementCancelFragment();
		} else if (tag.equals(context.getString(R.string.winning_aunt_banner))) {
			return new BannerFragment();
		} else if (tag.equals(context.getString(R.string.winning_aunt_selection))) {
			return new SelectionFragment();
		}
		return null;
	}
}
