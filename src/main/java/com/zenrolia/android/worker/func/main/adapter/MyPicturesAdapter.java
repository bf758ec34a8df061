/*
 * Shows a list of row maps as images and opens a full-screen pager when an image is tapped. Each
 * row's picture comes from its "LIANJIEDIZHI" entry. getView loads it asynchronously through
 * DownImage and uses a per-bind token so that a late result cannot land on a recycled view. On
 * every bind, getView also rebuilds the shared urls array from the whole list. A tap hands that
 * array and the tapped position to ImagePagerActivity.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.data.DownImage;
import com.zenrolia.android.worker.inf.widget.ImagePagerActivity;

import java.util.List;
import java.util.Map;

/**
 * 图片列表，点击图片进入大图浏览
 * 
 * */
public class MyPicturesAdapter extends BaseAdapter implements View.OnClickListener{

	// 数据
	private List< Map<String, Object> > citySelectorList;
	// 上下文
	private Context context;

	/**
	 * Holds every row's "LIANJIEDIZHI" string in list order and is rebuilt on each getView. All
	 * click listeners read this one field when tapped, so a click sends the array from the latest
	 * bind.
	 */
	private String[] urls;
	/**
	 * Overwritten on each bind, so it holds only the URL of the row bound most recently.
	 */
	private String image;

	/**
	 * 构造
	 */
	public MyPicturesAdapter(Context context) {
		// Leaves the list null, so getCount returns 0 and nothing is shown.
		this.context = context;
	}

	public MyPicturesAdapter( Context context, List< Map<String, Object> > citySelectorList) {
		this.context = context;
		this.citySelectorList = citySelectorList;
	}

	public int getCount() {
		return citySelectorList == null ? 0 : citySelectorList.size();
	}

	public Object getItem(int position) {
		return citySelectorList == null ? null : citySelectorList.get(position);
	}

	public long getItemId(int position) {
		// Uses the row map's hashCode as its id, so two equal maps get the same id.
		return citySelectorList == null || citySelectorList.isEmpty() ? 0 : citySelectorList.get(position).hashCode();
	}

	public View getView( final int position, View convertView, ViewGroup parent) {
		EmployerListItemViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_my_picture, null);
			viewHolder = new EmployerListItemViewHolder();

			viewHolder.city_selector_image = (ImageView) convertView.findViewById(R.id.city_selector_image);
			
			
			convertView.setTag(viewHolder);
		} else
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();

		if( getCount() != 0){
			// Built only when the list is non-empty. For three rows this gives an array of length
			// 3 where index i matches row i. With an empty list, the previous array is kept.
			urls = new String[getCount()];
			for( int i = 0; i < getCount(); i++){
				urls[i] = (String) citySelectorList.get(i).get("LIANJIEDIZHI");
			}
		}
		
		// A new listener replaces the old one on a recycled view, so the captured position always
		// belongs to the row now bound.
		viewHolder.city_selector_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageBrower(position, urls);
			}
		});
		// getItem cannot return null here, because getView is only asked for positions below
		// getCount, which is 0 when the list is null.
		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

		return convertView;
	}

	private void updateViewHolder( final EmployerListItemViewHolder viewHolder, final Map<String, Object> data) {
		image = (String) data.get("LIANJIEDIZHI");
		// The loaded drawable is applied through the holder captured here, only if that view
		// still shows this row when loading completes.
		final Object loadToken = new Object();
		viewHolder.city_selector_image.setTag(loadToken);
		// Each bind starts a fresh load, even when a recycled view shows the same row again.
		DownImage downImage = new DownImage(image);
		/**
		 *  调用异步加载图片
		 * */
		downImage.loadImage(new DownImage.ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				// 处理获取的图片
				if (viewHolder.city_selector_image.getTag() == loadToken) {
					viewHolder.city_selector_image.setImageDrawable(drawable);
				}
			}
		});

	}

	/**
	 * The index points into the URL array, so tapping the third row sends image_index 2 along with
	 * all the URLs.
	 */
	private void imageBrower(int position, String[] urls2) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		
	}
}
