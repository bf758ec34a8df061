/*
 * Adapter for the picker's photo grid that also tracks the selection. Each cell loads a 200 by 200
 * thumbnail and shows the check mark from the item's isSelected flag. A tap calls toggle, which
 * updates the flag, the path map, Bimp.selectTotal and the optional callback, then redraws. The
 * limit depends on the application's report and pay card and on the Bimp picsa and picsb lists, so
 * those must be set before the grid is used.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.ImageItem;
import com.zenrolia.android.worker.inf.util.Bimp;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo grid of the picker. Tapping a photo selects or deselects it; the selected paths are kept
 * in map (path to path). Going over the limit sends message 0 to the handler.
 */
public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private List<ImageItem> items;
	private Handler handler;
	private TextCallback textCallback;
	/**
	 * Insertion-ordered, so the selected paths come out in the order they were tapped.
	 */
	public Map<String, String> map = new LinkedHashMap<String, String>();

	public interface TextCallback {
		void onListen(int count);
	}

	public ImageGridAdapter(Context context, List<ImageItem> items, Handler handler, Intent intent) {
		this.context = context;
		this.items = items;
		this.handler = handler;
	}

	public void setTextCallback(TextCallback textCallback) {
		this.textCallback = textCallback;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_image_grid, parent, false);
		}
		final ImageItem item = items.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image_grid_image);
		Picasso.with(context).load(new File(item.imagePath)).resize(200, 200).centerCrop().into(image);
		// Set on every bind because cells are recycled.
		convertView.findViewById(R.id.image_grid_selected).setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
		// A new listener on each bind captures this position's item and replaces the one left from
		// the cell's last use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(item);
			}
		});
		return convertView;
	}

	private void toggle(ImageItem item) {
		if (item.isSelected) {
			item.isSelected = false;
			map.remove(item.imagePath);
		} else if (map.size() < selectLimit()) {
			item.isSelected = true;
			map.put(item.imagePath, item.imagePath);
		} else {
			handler.sendEmptyMessage(0);
			return;
		}
		// Bimp.selectTotal mirrors the count for code outside the adapter.
		Bimp.selectTotal = map.size();
		if (textCallback != null) {
			textCallback.onListen(map.size());
		}
		notifyDataSetChanged();
	}

	/**
	 * One photo for a report or a single document; up to five in all for the hourly-work photo
	 * sets (pay card "3" and "4"), counting those already picked.
	 */
	private int selectLimit() {
		Baomu51Application app = Baomu51Application.getInstance();
		if (app.getReport() == null && "3".equals(app.getPayCard())) {
			// This can be zero or less when picsb is already full, so no photo can be added.
			return 5 - Bimp.picsb.size();
		} else if (app.getReport() == null && "4".equals(app.getPayCard())) {
			return 5 - Bimp.picsa.size();
		}
		return 1;
	}
}
