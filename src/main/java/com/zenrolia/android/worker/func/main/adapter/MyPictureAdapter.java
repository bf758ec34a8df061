/*
 * Shows up to four pictures in an adapter view and opens a full-screen pager when one is tapped.
 * Each row's map supplies a LIANJIEDIZHI link, and updateViewHolder starts a DownImage load for
 * it. The load's callback sets the drawable only if the view still carries the token from that
 * load. getView also rebuilds the urls array from the first getCount links on every call and binds
 * a click listener that passes that array and the tapped position to ImagePagerActivity.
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

public class MyPictureAdapter extends BaseAdapter implements
        android.view.View.OnClickListener {

    private Context context;
    private List<Map<String, Object>> citySelectorList;
    private String image;
    /**
     * Read by every row's listener at tap time, so a tap always sends the array built by the
     * latest getView call.
     */
    private String[] urls;
    public MyPictureAdapter(Context context) {
        this.context = context;
    }

    public MyPictureAdapter(Context context, List<Map<String, Object>> citySelectorList) {
        this.context = context;
        this.citySelectorList = citySelectorList;
    }

    // At most four pictures are shown
    @Override
    public int getCount() {
        if (citySelectorList == null) {
            return 0;
        }
        // With six maps the count is 4, so only the first four pictures appear and positions 4 and
        // 5 are never bound.
        if (citySelectorList.size()<4) {
            return citySelectorList.size();
        }else {
            return 4;
        }
    }

    @Override
    public Object getItem(int position) {
        return citySelectorList == null ? null : citySelectorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return citySelectorList == null || citySelectorList.isEmpty() ? 0 : citySelectorList.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmployerListItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_my_picture, null);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.city_selector_image = (ImageView) convertView.findViewById(R.id.city_selector_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }
        if (this.getCount()!=0) {
            // The array length matches getCount, so with six maps it holds only the first four
            // links, and a tap on position 2 opens the pager at the third of them.
            urls = new String[this.getCount()];
            for (int i = 0; i < this.getCount(); i++) {
                urls[i] = (String) citySelectorList.get(i).get("LIANJIEDIZHI");

            }
        }
        viewHolder.city_selector_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBrower(position,urls);
            }
        });
        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
        return convertView;
    }

    private void updateViewHolder(final EmployerListItemViewHolder viewHolder, final Map<String, Object> citySelectorMap) {
        // Kept in a field, so it always holds the link of the row bound most recently.
        image = (String) citySelectorMap.get("LIANJIEDIZHI");
        {
            DownImage dImage = new DownImage(image);
            // Each bind creates a new token that marks the load this view is waiting for. When a
            // recycled view is rebound, the older load's callback finds a different tag and is
            // ignored, so a slow download cannot paint the wrong picture.
            final Object loadToken = new Object();
            viewHolder.city_selector_image.setTag(loadToken);
            dImage.loadImage(new DownImage.ImageCallBack() {
                @Override
                public void getDrawable(Drawable drawable) {
                    if (viewHolder.city_selector_image.getTag() == loadToken) {
                        viewHolder.city_selector_image.setImageDrawable(drawable);
                    }
                }
            });
        }

    }

    /**
     * Hands the pager the link array under "image_urls" and the starting index under
     * "image_index".
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }
}
