/*
 * Lists uploaded ID-card records from a list of maps. Each row shows the fixed label "身份证", the
 * upload time, a status badge colored by its text and a thumbnail loaded from the ZHENGMIAN URL.
 * getView reuses rows through an EmployerListItemViewHolder tag. updateViewHolder starts an
 * asynchronous DownImage load whose callback checks the ImageView's tag before drawing. Tapping a
 * thumbnail opens SpaceImageDetailActivity with the URL, row position and the thumbnail's screen
 * geometry. The list is held by reference and changed through update, clear and add, with add
 * leaving the refresh to a later update().
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.data.DownImage;
import com.zenrolia.android.worker.inf.widget.SpaceImageDetailActivity;

import java.util.List;
import java.util.Map;

public class PayCardHistoryListViewAdapter extends BaseAdapter {
    private static final String TAG = PayCardHistoryListViewAdapter.class.getSimpleName();
    private List<Map<String, Object>> employerList;
    private Context context;
    /**
     * Shared scratch for getView, reset on each call; the listeners capture the method parameter,
     * not this field.
     */
    private EmployerListItemViewHolder viewHolder;

    public PayCardHistoryListViewAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return employerList == null ? 0 : employerList.size();
    }

    @Override
    public Object getItem(int position) {
        return employerList == null ? null : employerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_pay_card_history, parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.document);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.time);
            viewHolder.t3 = (TextView) convertView.findViewById(R.id.state_t);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position), position);
        return convertView;
    }

    private void updateViewHolder(final EmployerListItemViewHolder viewHolder, Map<String, Object> data, final int position) {
        // CREATED_ON and ZHUANGTAI must be Strings or absent, otherwise the cast throws
        // ClassCastException.
        String t2 = (String) (data.get("CREATED_ON") == null ? "" : data.get("CREATED_ON"));
        String t3 = (String) (data.get("ZHUANGTAI") == null ? "" : data.get("ZHUANGTAI"));
        viewHolder.t1.setText("身份证");
        viewHolder.t2.setText("上传于 " + t2);
        // "已审批" is green, while "未审批" and "未通过" share orange. Any other status clears the
        // background so a recycled row does not keep a previous color.
        if ("已审批".equals(t3))
            viewHolder.t3.setBackgroundColor(context.getResources().getColor(R.color.color_green_12b37d));
        else if ("未审批".equals(t3))
            viewHolder.t3.setBackgroundColor(context.getResources().getColor(R.color.color_orange_ff5002));
        else if("未通过".equals(t3))
            viewHolder.t3.setBackgroundColor(context.getResources().getColor(R.color.color_orange_ff5002));
        else
            viewHolder.t3.setBackgroundResource(0);
        viewHolder.t3.setText(t3);
        // A missing URL becomes the text "null", which is then used both as the tag and as the
        // download address.
        final String imageUrl = "" + employerList.get(position).get("ZHENGMIAN");
        // The URL is set as the tag before the download starts, so the callback can drop an image
        // that arrives after this row was recycled for another item.
        viewHolder.iv1.setTag(imageUrl);
        DownImage downImage = new DownImage(imageUrl);
        downImage.loadImage(new DownImage.ImageCallBack() {
            @Override
            public void getDrawable(Drawable drawable) {
                if (imageUrl.equals(viewHolder.iv1.getTag())) {
                    viewHolder.iv1.setImageDrawable(drawable);
                }
            }
        });
        viewHolder.iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SpaceImageDetailActivity.class);
                intent.putExtra("images", "" + employerList.get(position).get("ZHENGMIAN"));
                intent.putExtra("position", position);
                // Passes the thumbnail's screen coordinates, for example {120, 640} from
                // getLocationOnScreen, with its current width and height.
                int locationX, locationY, width, height;
                int[] location = new int[2];
                viewHolder.iv1.getLocationOnScreen(location);
                locationX = location[0];
                locationY = location[1];
                intent.putExtra("locationX", locationX);
                intent.putExtra("locationY", locationY);
                intent.putExtra("width", viewHolder.iv1.getWidth());
                intent.putExtra("height", viewHolder.iv1.getHeight());
                // The following overridePendingTransition(0, 0) turns off the default activity
                // animation, and the cast requires the adapter's context to be an Activity.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
    }

    public void update(List<Map<String, Object>> data) {
        employerList = data;
        update();
    }

    public void clear(List<Map<String, Object>> data) {
        employerList = data;
        // Empties the caller's list in place, because the adapter keeps that same object.
        data.clear();
        update();
    }

    /**
     * Does not notify the ListView; call update() afterwards so the new rows appear.
     */
    public void add(List<Map<String, Object>> data) {
        if (employerList == null) {
            employerList = data;
        } else {
            employerList.addAll(data);
        }
    }

    public void update() {
        notifyDataSetChanged();
    }
}
