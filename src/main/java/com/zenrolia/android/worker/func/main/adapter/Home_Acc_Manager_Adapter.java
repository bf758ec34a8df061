/*
 * Supplies an effectively endless ViewPager of banner images. Each page is a new ImageView that
 * the Universal Image Loader fills asynchronously from the item at position modulo the list size.
 * Tapping a page sets the application's integral type to 2. It then opens either the share-gift
 * screen or a message screen that gets the item's link and title.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrolia.android.worker.func.main.Cnn_MessAge_Activity;
import com.zenrolia.android.worker.func.main.ShareGiftActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.CnnManagerImg;
import com.zenrolia.android.worker.inf.util.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Banner pager that loops: it reports Integer.MAX_VALUE pages (none for an empty list) and maps each page onto the image
 * list by modulo.
 */
public class Home_Acc_Manager_Adapter extends PagerAdapter {

	private Context context;

	private List<CnnManagerImg> cnnmanagerimgs;

	private AnimateFirstDisplayListener animateFirstListener;

	private ImageLoader imageLoader;

	private com.nostra13.universalimageloader.core.DisplayImageOptions options;

	public Home_Acc_Manager_Adapter(Context context,
			List<CnnManagerImg> cnnmanagerimgs, ImageLoader imageLoader) {
		this.context = context;
		this.cnnmanagerimgs = cnnmanagerimgs;
		// The loader argument is not stored; the shared ImageLoader singleton is used instead. It
		// is initialised here with a default configuration for this context, and images are cached
		// in memory and on disk with corners rounded by 1 pixel.
		this.imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		// 显示图片的配置
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(1))
				.build();
	}

	// 页数不设上限，以便循环滑动
	@Override
	public int getCount() {
		return cnnmanagerimgs.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the ImageView itself as the page object, so identity comparison
		// is enough here.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = new ImageView(context);
		// The container's own layout params are edited and then set on the image: full width and
		// one tenth of the screen height, so a 1920-pixel display gives 192. The context must be
		// an Activity for the display lookup.
		ViewGroup.LayoutParams p = container.getLayoutParams();
		p.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
		int height = mDisplay.getHeight();
		p.height = height / 10;
		view.setLayoutParams(p);
		// Position 7 with three images selects index 1, so pages repeat the list in order.
		imageLoader.displayImage(
				cnnmanagerimgs.get(position % cnnmanagerimgs.size()).getSrc_android(), view, options,
				animateFirstListener);
		// 加入点击事件
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Baomu51Application.getInstance().setIntegralType(2);
				String url = cnnmanagerimgs
						.get(position % cnnmanagerimgs.size()).getLink();
				String title = cnnmanagerimgs
						.get(position % cnnmanagerimgs.size()).getTitle();
				// An item titled "邀请有礼" opens ShareGiftActivity; any other item opens
				// Cnn_MessAge_Activity with its url and title as extras.
				if ("邀请有礼".equals(title)) {
					context.startActivity(new Intent(context,
							ShareGiftActivity.class));
				} else {
					Intent intent = new Intent(context,
							Cnn_MessAge_Activity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					context.startActivity(intent);
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
