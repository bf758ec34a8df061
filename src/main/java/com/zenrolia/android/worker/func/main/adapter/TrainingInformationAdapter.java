/*
 * Adapts a list of maps to rows of the adpt_training_information layout with three text views.
 * Each view is filled from one map key, or a fixed placeholder when that key is missing. The list
 * comes from the constructor. update() replaces it and add() extends it, and both refresh the
 * view. hasData() reports whether any list is held, so an empty but non-null list still counts as
 * having data.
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

public class TrainingInformationAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Map<String, Object>> employerList;
    private EmployerListItemViewHolder viewHolder;

    public TrainingInformationAdapter(Context context,List<Map<String, Object>> employerList) {
        this.context = context;
        this.employerList=employerList;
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
        // The row map's hashCode serves as id, so rows with equal maps share one; a null or empty
        // list gives 0.
        return employerList != null && !employerList.isEmpty() ? employerList.get(position).hashCode() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The field is cleared, then pointed at this row's holder, either new with its three views
        // looked up or taken from the recycled row's tag.
        viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_training_information, parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.pxxx=(TextView) convertView.findViewById(R.id.pxxx);
             viewHolder.pxzt=(TextView) convertView.findViewById(R.id.pxzt);
            viewHolder.pxrq=(TextView) convertView.findViewById(R.id.pxrq);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

        return convertView;
    }


    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        // Each absent key shows the same placeholder text; present values must be Strings, or the
        // cast throws.
        viewHolder.pxxx.setText((String) (data.get("JIGOUMINGCHENG") == null ? "暂无" : data.get("JIGOUMINGCHENG")));
        viewHolder.pxzt.setText((String) (data.get("KECHENGNEIRONG") == null ? "暂无" : data.get("KECHENGNEIRONG")));
        viewHolder.pxrq.setText((String) (data.get("KAISHIRIQI") == null ? "暂无" : data.get("KAISHIRIQI")));
    }


    private int strlastIndexOf(String string) {
        return 0;
    }

    public void update(List<Map<String, Object>> data) {
        employerList = data;
        notifyDataSetChanged();
    }


    /**
     * With no list held, the given list is adopted; otherwise its rows are appended into the held
     * list, the same object the constructor or update() received.
     */
    public void add(List<Map<String, Object>> data) {
        if (employerList == null) {
            employerList = data;
        } else {
            employerList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void update() {
        notifyDataSetChanged();
    }

    public boolean hasData() {
        return employerList != null;
    }

    @Override
    public void onClick(View v) {
    }
}
