/*
 * Binds a list of recharge records, each a map, to rows showing an order number, an amount in 元, a
 * trimmed submission time, an update time and a status. The list starts null and is set through
 * update, clear or add, the last of which does not notify the ListView. Rows are recycled through
 * a holder stored in each view's tag and rebound on every getView call.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * ListView Adapter
 * 
 */
public class RechargeRecordListViewAdapter extends BaseAdapter {

    private static final String TAG = "RechargeRecordListViewAdapter";

    private Context context;

    private List<Map<String, Object>> employerList;

    private EmployerListItemViewHolder viewHolder;

    public RechargeRecordListViewAdapter(Context context) {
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
        // The map's hashCode serves as the id, so identical records share an id; a null or empty
        // list gives 0.
        return employerList == null || employerList.isEmpty() ? 0
                                                             : employerList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_recharge_record,
                                                               parent, false);
            viewHolder = new EmployerListItemViewHolder();

            viewHolder.t1 = (TextView) convertView.findViewById(R.id.rr_order_number);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.rr_recharge_amount);
            viewHolder.t3 = (TextView) convertView.findViewById(R.id.rr_submission_time);
            viewHolder.t4 = (TextView) convertView.findViewById(R.id.rr_finish_time);
            viewHolder.t5 = (TextView) convertView.findViewById(R.id.rr_state);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

        return convertView;
    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        
        // The order number may arrive as a Double, and BigDecimal.valueOf(...).toPlainString
        // avoids exponent form, so 2.0E13 becomes 20000000000000.
        Object orderNo = data.get("DINGDANHAO");
        String[] t11 = (orderNo instanceof Double
                ? BigDecimal.valueOf((Double) orderNo).toPlainString()
                : "" + orderNo).split("\\.");
        // Only the part before the first dot is kept, so both the Double 123.0 and the text 123.0
        // show as 123.
        String t1=t11[0];
        // JINE is shown by its toString plus 元, so a Double 50.0 shows as 50.0元.
        String t2 =  data.get("JINE") + "元";
        String  time = data.get("CREATED_ON") == null ? "" : (String) data.get("CREATED_ON");
        // Splitting on colons turns 10:30:45 into three parts that the next line rejoins as 10:30;
        // text with no colon, including the empty default, has one part and is shown unchanged.
        String[] time1 = time.split("\\:");
        // Keep only hours and minutes when the time has them
        String  t3 = time1.length > 1 ? time1[0]+":"+time1[1] : time;
        // The update time is shown exactly as received, unlike the trimmed submission time.
        String  t4 = data.get("UPDATED_ON") == null ? "" : (String) data.get("UPDATED_ON");
        String  t5 = data.get("ZHUANGTAI") == null ? "" : (String) data.get("ZHUANGTAI");

        viewHolder.t1.setText(t1);
        viewHolder.t2.setText(t2);
        viewHolder.t3.setText(t3);
        viewHolder.t4.setText(t4);
        viewHolder.t5.setText(t5);
    }

    /**
     * 更新数据
     * 
     * @param data
     */
    public void update(List<Map<String, Object>> data) {
        employerList = data;

        update();
    }

    public void clear(List<Map<String, Object>> data) {
        employerList = data;
        employerList.clear();
        update();
    }

    public void add(List<Map<String, Object>> data) {
        if (employerList == null) {
            employerList = data;
        } else {
            employerList.addAll(data);
        }
    }

    /**
     * 刷新数据
     */
    public void update() {
        notifyDataSetChanged();
    }
}
