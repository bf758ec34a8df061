/*
 * Binds a list of money records, each a map, to rows that show a time, a type and a signed,
 * coloured amount in 元. The list starts null and is set through update, clear or add, and getCount
 * and getItem treat null as empty. getView inflates a row once, keeps its three text views in a
 * holder stored as the view's tag, and rebinds that holder to the row's map on every call. add
 * only appends and does not notify the list, so callers follow it with update() to redraw.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * ListView Adapter
 * 
 */
public class PaymentDetailsListViewAdapter extends BaseAdapter {

    private static final String TAG = "PaymentDetailsListViewAdapter";

    private Context context;

    private List<Map<String, Object>> employerList;

    /**
     * Scratch holder shared by all getView calls; its value matters only within one call, which
     * passes it straight to updateViewHolder.
     */
    private EmployerListItemViewHolder viewHolder;

    public PaymentDetailsListViewAdapter(Context context) {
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
        // The id is the row map's hashCode, so two rows with equal contents get the same id; a
        // null or empty list gives 0.
        return employerList == null || employerList.isEmpty() ? 0
                                                             : employerList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            // Inflated against the parent for layout params but not attached, because the ListView
            // attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_payment_details,
                                                               parent, false);
            viewHolder = new EmployerListItemViewHolder();

            viewHolder.salary_history_time = (TextView) convertView.findViewById(R.id.salary_history_time);
            viewHolder.salary_history_name = (TextView) convertView.findViewById(R.id.salary_history_name);
            viewHolder.salary_history_money = (TextView) convertView.findViewById(R.id.salary_history_money);

            // Storing the holder as the tag lets recycled rows skip the three findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

        return convertView;
    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        String time = data.get("CREATED_ON") == null ? "" : (String) data.get("CREATED_ON");
        String type = data.get("LEIXING") == null ? "" : (String) data.get("LEIXING");
        String money = "";
        // For the 利息 type the amount is forced to four decimals, so 1.5 shows as 1.5000; BIANDONG
        // must then be a Number, since DecimalFormat.format rejects other objects.
        if ("利息".equals(type)) {
            DecimalFormat df = new DecimalFormat("0.0000");
            money = df.format(data.get("BIANDONG"));
            LogUtil.e(TAG, "money============" + money);
        } else {
            // Other types show the value's own toString, so a Double 50.0 appears as 50.0 with no
            // padding or rounding.
            money = data.get("BIANDONG") + "";
            LogUtil.e(TAG, "money============" + money);
        }

        String state = data.get("SHOUZHI") == null ? "" : (String) data.get("SHOUZHI");

        // Income is green with a "+" prefix, expense orange with no sign added; any other SHOUZHI
        // value shows the amount with no sign in the time view's colour.
        if ("收入".equals(state)) {
            viewHolder.salary_history_money.setTextColor(context.getResources()
                    .getColor(R.color.color_green_12b37d));
            viewHolder.salary_history_money.setText("+" + money + "元");
        } else if ("支出".equals(state)) {
            viewHolder.salary_history_money.setTextColor(context.getResources()
                    .getColor(R.color.color_orange_fe7019));
            viewHolder.salary_history_money.setText(money + "元");
        } else {
            // Copying the time view's colours resets a recycled row that was last bound as green
            // or orange.
            viewHolder.salary_history_money.setTextColor(viewHolder.salary_history_time.getTextColors());
            viewHolder.salary_history_money.setText(money + "元");
        }

        viewHolder.salary_history_time.setText(time);

        viewHolder.salary_history_name.setText(type);
    }

    /**
     * 更新数据
     * 
     * @param data
     */
    public void update(List<Map<String, Object>> data) {
        // Keeps the caller's list object itself, so later add calls change a list the caller may
        // still hold.
        employerList = data;

        update();
    }

    /**
     * Adopts the passed list and empties it in place, so the caller's list is cleared too; a null
     * argument throws NullPointerException.
     */
    public void clear(List<Map<String, Object>> data) {
        employerList = data;
        employerList.clear();
        update();
    }

    /**
     * Appends into the current list, or adopts data when none is set; it never calls
     * notifyDataSetChanged, so rows change on screen only after update().
     */
    public void add(List<Map<String, Object>> data) {
        LogUtil.i("TAG", "data==========1=======" + data.size());
        if (employerList == null) {
            employerList = data;
        } else {
            // addAll mutates the list adopted earlier, which may be a list another caller still
            // holds.
            employerList.addAll(data);
        }
        LogUtil.i("TAG", "data===========2======" + data.size());
    }

    /**
     * 刷新数据
     */
    public void update() {
        notifyDataSetChanged();
    }
}
