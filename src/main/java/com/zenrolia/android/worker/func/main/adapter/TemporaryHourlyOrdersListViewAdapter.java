/*
 * Shows temporary hourly-work orders, one map per row. Each row has order number, total price in
 * 元, service duration in 小时, service time, address, order state and order time. Rows reuse a
 * holder stored in the view's tag. Data arrives through update, clear or add; add does not notify
 * the list, so callers follow it with update(). The selection holder accessors share the holder
 * field that getView resets on every bind.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 临时钟点工订单
 */
public class TemporaryHourlyOrdersListViewAdapter extends BaseAdapter {

    private Context context;
    private static final String TAG = "TemporaryHourlyOrdersListViewAdapter";
    private EmployerListItemViewHolder viewHolder;
    private List<Map<String, Object>> employerList;
    /**
     * Stays -1 until setCurSelectPosition is called.
     */
    private int mCurSelectPosition = -1;

    public TemporaryHourlyOrdersListViewAdapter(Context context) {
        this.context = context;
    }

    public void setCurSelectPosition(int mCurSelectPosition) {
        this.mCurSelectPosition = mCurSelectPosition;
    }

    public void setSelectHolder(EmployerListItemViewHolder holder){
        this.viewHolder = holder;
    }

    /**
     * Returns whatever holder was stored last, either by setSelectHolder or by the most recent
     * getView.
     */
    public EmployerListItemViewHolder getSelectHolder(){
        return viewHolder;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_tho_list,
                    parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.single);
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.tho_orderId);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.tho_orderMoney);
            viewHolder.t3 = (TextView) convertView.findViewById(R.id.tho_service_time);
            viewHolder.t4 = (TextView) convertView.findViewById(R.id.tho_service_date);
            viewHolder.t5 = (TextView) convertView.findViewById(R.id.tho_service_address);
            viewHolder.t6 = (TextView) convertView.findViewById(R.id.tho_state);
            viewHolder.t7 = (TextView) convertView.findViewById(R.id.tho_single_time);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();

        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
        return convertView;
    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {

        String t1 = data.get("DINGDANHAO") == null ? "" : (String) data.get("DINGDANHAO");
        // ZONGJIA must be a Number. DecimalFormat("0") rounds half-even to a whole number, so 88.6
        // shows "89元" and a missing value shows "0元".
        String t2 = new DecimalFormat("0").format(data.get("ZONGJIA") == null ? 0 : data.get("ZONGJIA"));
        // The same rounding applies to the duration; for example, 2.0 shows "2小时".
        String t3 = new DecimalFormat("0").format(data.get("FUWUSHICHANG") == null ? 0 : data.get("FUWUSHICHANG"));

        // FUWUSHIJIAN without a colon is shown as is. Only the first two fields are kept, e.g. "09:30:00"
        // shows "09:30".
        String[] strs1 = (data.get("FUWUSHIJIAN") == null ? "" : (String) data.get("FUWUSHIJIAN")).split("\\:");
        // A missing value splits into one empty element, so an empty string is shown.
        String t44 = strs1.length > 1 ? strs1[0] + ":" + strs1[1] : strs1[0];

        String t5 = data.get("FUWUJUTIDIZHI") == null ? "" : (String) data.get("FUWUJUTIDIZHI");
        String t6 = data.get("DINGDANZHUANGTAI") == null ? "" : (String) data.get("DINGDANZHUANGTAI");
        // Text fields that are present must be Strings for these casts to succeed.
        String t7 = data.get("XIADANSHIJIAN") == null ? "" : (String) data.get("XIADANSHIJIAN");
        viewHolder.t1.setText(t1);
        viewHolder.t2.setText(t2 + "元");
        viewHolder.t3.setText(t3 + "小时");
        viewHolder.t4.setText(t44 );
        viewHolder.t5.setText(t5);
        viewHolder.t6.setText(t6);
        viewHolder.t7.setText(t7);


    }

    public void update(List<Map<String, Object>> data) {
        this.employerList = data;
        update();
    }

    /**
     * The given list is adopted and then emptied in place, so the caller's list is cleared too.
     */
    public void clear(List<Map<String, Object>> data) {
        this.employerList = data;
        this.employerList.clear();
        update();
    }

    /**
     * The first call adopts the given list, and later calls append into it in place without
     * redrawing.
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
