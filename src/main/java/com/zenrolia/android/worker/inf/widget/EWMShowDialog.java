/*
 * When created, the dialog reads the current Session from the application and has Picasso load the
 * image at Constants.QIANZUI followed by the worker number into its ImageView; a tap on the image
 * dismisses the dialog.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.data.Session;

/**
 * 我的二维码: the QR image the server draws for the signed-in worker's number. Tap to close.
 */
public class EWMShowDialog extends Dialog {
	private Context context;

	public EWMShowDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ewm_show);
		ImageView image = (ImageView) findViewById(R.id.ewm_show_image);
		Session session = Baomu51Application.getInstance().getSession();
		// Without a session or a worker number no request is made, and the image view keeps
		// whatever the layout gives it.
		if (session != null && session.getUser().getProfile().getBh() != null) {
			Picasso.with(context).load(Constants.QIANZUI + session.getUser().getProfile().getBh()).into(image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
