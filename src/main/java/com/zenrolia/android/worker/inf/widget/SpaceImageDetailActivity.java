package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenrolia.android.worker.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * 全屏显示一张图片（"images"），从缩略图的位置（"locationX"、"locationY"、"width"、"height"）放大展开；触摸关闭。
 */
public class SpaceImageDetailActivity extends Activity {
	private ImageView image;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_image_detail);
		image = (ImageView) findViewById(R.id.image);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		String url = getIntent().getStringExtra("images");
		if (TextUtils.isEmpty(url)) {
			progressBar.setVisibility(View.GONE);
			image.setImageResource(R.drawable.hand);
		} else {
			Picasso.with(this).load(url).into(image, new Callback() {
				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					progressBar.setVisibility(View.GONE);
					image.setImageResource(R.drawable.hand);
				}
			});
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float sx = getIntent().getIntExtra("width", 0) / (float) dm.widthPixels;
		float sy = getIntent().getIntExtra("height", 0) / (float) dm.heightPixels;
		if (sx > 0 && sx < 1 && sy > 0 && sy < 1) {
			// 缩放中心取在缩略图左上角缩放后恰好落在原位置的点
			ScaleAnimation expand = new ScaleAnimation(sx, 1f, sy, 1f,
					Animation.ABSOLUTE, getIntent().getIntExtra("locationX", 0) / (1 - sx),
					Animation.ABSOLUTE, getIntent().getIntExtra("locationY", 0) / (1 - sy));
			expand.setDuration(300);
			image.startAnimation(expand);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
			overridePendingTransition(0, 0);
		}
		return true;
	}
}
