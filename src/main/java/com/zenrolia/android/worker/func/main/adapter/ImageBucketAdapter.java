/*
 * Adapter for the photo picker's album list. Each row shows the bucket name, its photo count with
 * the 张 suffix, and a 120 by 120 center-cropped cover that Picasso loads from the first photo's
 * file. Rows are recycled, so every field is set again on each bind.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.data.ImageBucket;
import com.zenrolia.android.worker.inf.data.ImageItem;

import java.io.File;
import java.util.List;

/**
 * Album folders of the photo picker: cover (first photo), folder name and photo count.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Context context;
	private List<ImageBucket> buckets;

	public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
		this.context = context;
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		return buckets == null ? 0 : buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_image_bucket, parent, false);
		}
		ImageBucket bucket = buckets.get(position);
		List<ImageItem> images = bucket.getImageList();
		// A bucket with a null image list counts as zero photos and gets no cover.
		int count = images == null ? 0 : images.size();
		((TextView) convertView.findViewById(R.id.image_bucket_name)).setText(bucket.getBucketName());
		((TextView) convertView.findViewById(R.id.image_bucket_count)).setText(count + "张");
		ImageView cover = (ImageView) convertView.findViewById(R.id.image_bucket_cover);
		if (count > 0) {
			Picasso.with(context).load(new File(images.get(0).imagePath)).resize(120, 120).centerCrop().into(cover);
		} else {
			// Cleared so a recycled row does not keep the previous album's cover.
			cover.setImageDrawable(null);
		}
		return convertView;
	}
}
