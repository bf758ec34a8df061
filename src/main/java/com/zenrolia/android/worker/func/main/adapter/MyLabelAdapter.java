/*
 * Feeds a list view with label rows, each taking the BIAOQIAN value from one string-keyed map. The
 * list is supplied at construction and can later be replaced with update or extended with add,
 * each of which redraws. getView reuses rows through a holder kept in the view tag, and
 * updateViewHolder writes the text.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

import java.util.List;
import java.util.Map;

/**
 * 我的标签的Adapter
 */
public class MyLabelAdapter extends BaseAdapter {
    /**
     * Null if the constructor received null; getCount then returns 0.
     */
    private List<Map<String, Object>> employerList;
    private EmployerListItemViewHolder viewHolder;
    private Context context;


    public MyLabelAdapter(Context context, List<Map<String, Object>> employerList) {
        this.context = context;
        this.employerList = employerList;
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
        // Ids are map hash codes, so rows whose maps are equal share an id.
        return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_my_label, parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.ml_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }
        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
        return convertView;

    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        // A missing BIAOQIAN shows "暂无" instead of leaving the recycled row's old text.
        String picname = (String) data.get("BIAOQIAN") == null ? "暂无" : (String) data.get("BIAOQIAN");
        viewHolder.t1.setText(picname);
    }

    public void update(List<Map<String, Object>> data) {
        this.employerList = data;
        notifyDataSetChanged();
    }

    /**
     * When a list is already held, new maps are added into it, which changes the list object the
     * constructor or update received.
     */
    public void add(List<Map<String, Object>> data) {
        if (this.employerList == null) {
            this.employerList = data;
        } else {
            this.employerList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void update() {
        notifyDataSetChanged();
    }

    /**
     * True whenever a list is held, even if it is empty.
     */
    public boolean hasData() {
        return employerList == null ? false : true;
    }

}
