/*
 * Lists account movement records as rows of creation time and amount, one map per row. CREATED_ON
 * fills the time. BIANDONG fills the amount, printed with four decimal places when LEIXING equals
 * "利息" and by plain string conversion otherwise. Data arrives through update, clear or add; add
 * does not notify the list, so callers follow it with update().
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

public class SelectedBankCardListViewAdapter extends BaseAdapter {

    private Context context;
    private static final String TAG = "SelectedBankCardListViewAdapter";
    private EmployerListItemViewHolder viewHolder;
    private List<Map<String, Object>> employerList;

   /**
    * The list starts null, so the adapter shows zero rows until update or add gives it data.
    */
   public SelectedBankCardListViewAdapter(Context context) {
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
            // Inflating against the parent without attaching keeps the row layout's own layout
            // parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_selected_bank_card,
                    parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.t1 = (TextView)convertView.findViewById(R.id.time);
            viewHolder.t2 = (TextView)convertView.findViewById(R.id.money);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }
        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
        return convertView;
    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        // Missing keys become empty strings; present values must be Strings for the cast to
        // succeed.
        String time = data.get("CREATED_ON") == null ? "" : (String)data.get("CREATED_ON");
        String type = data.get("LEIXING") == null ? "" : (String)data.get("LEIXING");
        String money = "";
        if("利息".equals(type)) {

            // DecimalFormat needs a Number here; for example, 1.5 becomes "1.5000".
            money = new DecimalFormat("0.0000").format(data.get("BIANDONG"));
        }else{
            // Concatenation uses the value's own toString, so a Double 12.5 shows as "12.5".
            money = ""  + data.get("BIANDONG");
        }
        viewHolder.t1.setText(time);
        viewHolder.t2.setText(money);
    }

    public void update(List<Map<String, Object>> data) {
        this.employerList = data;
        update();
    }

    /**
     * The given list is adopted and then emptied in place, so the caller's list is cleared as
     * well.
     */
    public void clear(List<Map<String, Object>> data) {
        this.employerList = data;
        this.employerList.clear();
        update();
    }

    /**
     * Unlike update and clear, this method does not call notifyDataSetChanged, so the rows refresh
     * only after update() is called.
     */
    public void add(List<Map<String, Object>> data) {

        LogUtil.i("TAG","data==========1=======" + data.size());
        if(employerList == null){
            employerList = data;
        }else{
            employerList.addAll(data);
        }
        LogUtil.i("TAG","data===========2======" + data.size());


    }

    public void update() {
        notifyDataSetChanged();
    }
}
