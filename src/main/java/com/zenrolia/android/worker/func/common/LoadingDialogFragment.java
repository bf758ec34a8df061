/*
 * Shows a frameless loading dialog whose title and tip text travel in the fragment's arguments
 * bundle under TITLE and TIP. newInstance fills that bundle, onCreateView inflates the layout and
 * applies both values, and onActivityCreated applies them again once the activity exists.
 * updateTitle and updateTip change a dialog that is already showing, while setTitle only rewrites
 * the stored argument.
 */
package com.zenrolia.android.worker.func.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

public class LoadingDialogFragment extends DialogFragment {
	public static final String TIP = "tip";
	public static final String TITLE = "title";

	public static LoadingDialogFragment newInstance(String title, String watingTip) {
		LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
		int style = DialogFragment.STYLE_NO_FRAME;
		// A theme of 0 lets the dialog use the default theme for STYLE_NO_FRAME.
		loadingDialogFragment.setStyle(style, 0);
		Bundle bundle = new Bundle();
		bundle.putString(LoadingDialogFragment.TIP, watingTip);
		bundle.putString(LoadingDialogFragment.TITLE, title);
		loadingDialogFragment.setArguments(bundle);
		return loadingDialogFragment;
	}

	private View view;

	public void setTitle(String title) {
		// Only the arguments bundle changes, so the new title shows the next time the view or
		// dialog is built; use updateTitle for a visible dialog.
		this.getArguments().putString(TITLE, title);
	}

	public void updateTitle(String title) {
		Dialog dialog = this.getDialog();
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}

	public void updateTip(String tip) {
		// Does nothing before onCreateView has stored view, and ignores a null tip so the current
		// text stays.
		if (tip != null && view != null) {
			TextView tv = (TextView) view.findViewById(R.id.tipTextView);
			tv.setText(tip);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after onCreateView, so view is set here; unlike onCreateView, a missing tip or
		// title is applied as null.
		Bundle args = this.getArguments();
		TextView tv = (TextView) view.findViewById(R.id.tipTextView);
		tv.setText(args.getString(TIP));
		// set dialog title
		Dialog dialog = this.getDialog();
		if (dialog != null) {
			dialog.setTitle(args.getString(TITLE));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dlg_common_loading, container, false);
		Bundle args = this.getArguments();
		if (args != null) {
			// set tip
			{
				String tip = args.getString(TIP);
				if (tip != null) {
					TextView tv = (TextView) view.findViewById(R.id.tipTextView);
					tv.setText(tip);
				}
			}

			// set dialog title
			{
				String title = args.getString(TITLE);
				if (title != null) {
					Dialog dialog = this.getDialog();
					if (dialog != null) {
						dialog.setTitle(title);
					}
				}
			}
		}
		return view;
	}
}
