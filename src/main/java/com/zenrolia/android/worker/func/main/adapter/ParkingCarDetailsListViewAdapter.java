/*
 * Shows records from a list of maps in a ListView, each row displaying CREATED_ON, CHEPAIHAO,
 * ZHUANGTAI and SHOURU. getView inflates or reuses a row and caches its four TextViews in an
 * EmployerListItemViewHolder tag. updateViewHolder then copies one map's values into those views,
 * using blanks or 0 for missing keys. The list is held by reference and swapped, emptied or
 * extended with update, clear and add. add does not refresh the view, so callers follow it with
 * update().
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

public class ParkingCarDetailsListViewAdapter extends BaseAdapter {
    private List<Map<String, Object>> employerList;
    private Context context;
    /**
     * Shared scratch for getView: it is reset on every call and only ever refers to the row being
     * bound at that moment.
     */
    private EmployerListItemViewHolder viewHolder;

    public ParkingCarDetailsListViewAdapter(Context context) {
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
            // are applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_parking_car_details, parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.partingcar_history_time = (TextView) convertView.findViewById(R.id.partingcar_history_time);
            viewHolder.partingcar_history_count = (TextView) convertView.findViewById(R.id.partingcar_history_count);
            viewHolder.partingcar_history_money = (TextView) convertView.findViewById(R.id.partingcar_history_money);
            viewHolder.partingcar_history_state = (TextView) convertView.findViewById(R.id.partingcar_history_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
        return convertView;
    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        // These keys must hold Strings or be absent; any other type makes the cast throw
        // ClassCastException.
        String time = (String) (data.get("CREATED_ON") == null ? "" : data.get("CREATED_ON"));
        String count = (String) (data.get("CHEPAIHAO") == null ? "" : data.get("CHEPAIHAO"));
        String state = (String) (data.get("ZHUANGTAI") == null ? "" : data.get("ZHUANGTAI"));
        // SHOURU is printed with its own toString: a Double 12.5 gives "12.5元", and an absent
        // value gives "0元".
        String money = String.valueOf(data.get("SHOURU") == null ? 0 : data.get("SHOURU"));
        viewHolder.partingcar_history_count.setText(count);
        viewHolder.partingcar_history_time.setText(time);
        viewHolder.partingcar_history_state.setText(state);
        viewHolder.partingcar_history_money.setText(money + "元");
    }

    public void update(List<Map<String, Object>> data) {
        employerList = data;
        update();
    }

    public void clear(List<Map<String, Object>> data) {
        employerList = data;
        // Empties the caller's list in place, since the adapter now holds that same object.
        data.clear();
        update();
    }

    /**
     * Does not call notifyDataSetChanged; call update() afterwards, or the ListView keeps its old
     * row count.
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
