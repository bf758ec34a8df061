/*
 * Shows per-date summary rows from a list of maps in a ListView, each with SHANGCHUANRIQI, the
 * total count SHANGCHUANZONGSHU, the count SHENHETONGGUOSHU and the income SHOURU. getView
 * inflates or reuses a row and keeps its TextViews in an EmployerListItemViewHolder tag.
 * updateViewHolder formats the counts as whole numbers and appends unit suffixes. The list is held
 * by reference and changed through update, clear and add. add leaves the refresh to a later
 * update() call.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ParkingCarListViewAdapter extends BaseAdapter {
    private List<Map<String, Object>> employerList;
    private Context context;
    /**
     * Shared scratch for getView, reset on each call so it only refers to the row being bound.
     */
    private EmployerListItemViewHolder viewHolder;

    public ParkingCarListViewAdapter(Context context) {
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
            // Inflated against the parent without attaching, so the row's XML layout parameters
            // apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_parking_car_item, parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.partingcar_history_time = (TextView) convertView.findViewById(R.id.partingcar_history_time);
            viewHolder.partingcar_history_count = (TextView) convertView.findViewById(R.id.partingcar_history_count);
            viewHolder.partingcar_history_money = (TextView) convertView.findViewById(R.id.partingcar_history_money);
            viewHolder.partingcar_history_total = (TextView) convertView.findViewById(R.id.partingcar_history_total);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
        return convertView;
    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        // SHANGCHUANRIQI must be a String or absent, otherwise the cast throws ClassCastException.
        String time = (String) (data.get("SHANGCHUANRIQI") == null ? "" : data.get("SHANGCHUANRIQI"));
        // DecimalFormat("0") needs a Number and rounds it to a whole count, so 7.0 becomes "7"; a
        // missing count becomes 0 and shows as "0个".
        String total = new DecimalFormat("0").format(data.get("SHANGCHUANZONGSHU") == null ? 0 : data.get("SHANGCHUANZONGSHU")).toString();
        String count = new DecimalFormat("0").format(data.get("SHENHETONGGUOSHU") == null ? 0 : data.get("SHENHETONGGUOSHU")).toString();
        // Income keeps its own toString, so a Double 35.5 shows "35.5元" and an absent value shows
        // "0元".
        String money = String.valueOf(data.get("SHOURU") == null ? 0 : data.get("SHOURU"));
        viewHolder.partingcar_history_time.setText(time);
        viewHolder.partingcar_history_count.setText(count + "个");
        viewHolder.partingcar_history_money.setText(money + "元");
        viewHolder.partingcar_history_total.setText(total + "个");
    }

    public void update(List<Map<String, Object>> data) {
        employerList = data;
        update();
    }

    public void clear(List<Map<String, Object>> data) {
        employerList = data;
        // Empties the caller's list in place, because the adapter keeps the same object.
        data.clear();
        update();
    }

    /**
     * Does not notify the ListView; follow with update() so the new rows appear.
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
