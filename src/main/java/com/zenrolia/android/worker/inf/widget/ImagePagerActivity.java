/*
 * Full-screen pager that builds one ImageView per URL on demand, loads each one through Picasso
 * and removes it again when the pager drops it. A page-change listener keeps the position text in
 * step. A missing "image_urls" extra gives an empty pager.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.squareup.picasso.Picasso;

/**
 * 图片浏览：左右滑动查看 "image_urls" 中的图片，从第 "image_index" 张开始；点击图片关闭。
 */
public class ImagePagerActivity extends Activity {
	private String[] urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, and here it also runs before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		urls = getIntent().getStringArrayExtra("image_urls");
		if (urls == null) {
			urls = new String[0];
		}
		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own ImageView, because instantiateItem returns the
				// view itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Picasso rejects an empty path string but accepts null, so an empty URL becomes
				// null and that page stays blank.
				Picasso.with(ImagePagerActivity.this).load(TextUtils.isEmpty(urls[position]) ? null : urls[position]).into(image);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		// Selecting page 0 on a fresh pager is no change and fires no onPageSelected, so the
		// indicator is set directly.
		pager.setCurrentItem(index);
		showIndicator(index);
	}

	/** 显示 "当前/总数"，例如 2/5 */
	private void showIndicator(int position) {
		// position is zero-based, so position 2 with 5 URLs shows 3/5.
		indicator.setText(getString(R.string.image_pager_indicator, position + 1, urls.length));
	}
}
