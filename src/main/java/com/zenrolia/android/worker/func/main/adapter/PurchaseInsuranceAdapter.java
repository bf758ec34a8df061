/*
 * Binds a list of insurance products, each a map, to rows with a name, a whole-number amount, two
 * more texts, an order view and an info icon. Tapping the view under R.id.t5 starts
 * InsuranceOrderActivity with the product's name, first-level name and amount, and tapping the
 * image under R.id.iv1 opens InsuranceInstructionsActivity with the item's link. The list is set
 * by update, clear or add, and add alone leaves the ListView un-notified. The order click casts
 * the context to PurchaseInsuranceActivity, so the adapter must be built with that activity.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.InsuranceInstructionsActivity;
import com.zenrolia.android.worker.func.main.InsuranceOrderActivity;
import com.zenrolia.android.worker.func.main.PurchaseInsuranceActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * ListView Adapter
 * 
 */
public class PurchaseInsuranceAdapter extends BaseAdapter {

    private static final String TAG = "PurchaseInsuranceAdapter";

    private Context context;

    private List<Map<String, Object>> employerList;

    private EmployerListItemViewHolder viewHolder;
    /**
     * Overwritten on every bind, so it holds only the name of the most recently bound row.
     */
    private String t1;

    public PurchaseInsuranceAdapter(Context context) {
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
        return employerList == null || employerList.isEmpty() ? 0
                                                             : employerList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_purchase_insurance_list,
                                                               parent, false);
            viewHolder = new EmployerListItemViewHolder();

            viewHolder.t1 = (TextView) convertView.findViewById(R.id.t1);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.t2);
            viewHolder.t3 = (TextView) convertView.findViewById(R.id.t3);
            viewHolder.t4 = (TextView) convertView.findViewById(R.id.t4);
            viewHolder.t5 = (TextView) convertView.findViewById(R.id.t5);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

        return convertView;
    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, final Map<String, Object> data) {
         t1 = data.get("MINGCHENG") == null ? "" : (String) data.get("MINGCHENG");
        // A missing amount becomes 0.0 through numeric promotion in the conditional; a present
        // value must be a Double or the cast throws.
        Double t2 = data.get("ZHIFUJINE") == null ? 0 : (Double) data.get("ZHIFUJINE");
        String t3 = data.get("FANQUAN") == null ? "" : (String) data.get("FANQUAN");
        String t4 = data.get("YIJIMINGCHENG") == null ? "" : (String) data.get("YIJIMINGCHENG");

        viewHolder.t1.setText(t1);

         // Pattern 0 drops decimals with DecimalFormat's default half-even rounding: 12.5 shows as
         // 12, 13.5 as 14 and 99.9 as 100.
         DecimalFormat df = new DecimalFormat("0");
         String  price = df.format(t2);
         
        viewHolder.t2.setText(price);
        viewHolder.t3.setText(t3);
        viewHolder.t4.setText(t4);
        // Listeners are set on every bind, replacing the previous one, so a recycled row acts on
        // the map it now shows; each listener captures the final data parameter of its own call.
        viewHolder.t5.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InsuranceOrderActivity.class);
               
                // The extras use each map value's raw toString, so an amount of 99.9 is passed as
                // 99.9 even though the row shows 100.
                intent.putExtra("name", (data.get("MINGCHENG")+"")); //保险的名称
                intent.putExtra("name1", (data.get("YIJIMINGCHENG")+"")); //保险的一级名称
                intent.putExtra("amount", (data.get("ZHIFUJINE")+"")); //所需要支付的保险金额
                // The hosting activity goes to the application's addActivity before navigating;
                // this cast throws ClassCastException when the adapter's context is any other
                // activity.
                Baomu51Application.getInstance().addActivity((PurchaseInsuranceActivity)context);
                context.startActivity(intent);
            }
        });
        viewHolder.iv1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InsuranceInstructionsActivity.class);
                // A missing link still sends the url extra, as an empty string.
                intent.putExtra("url", data.get("LIANJIEDIZHI") == null ? "" : (String) data.get("LIANJIEDIZHI"));
                context.startActivity(intent);
            }
        });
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
        // Adopts the passed list and empties it in place, so the caller's list is cleared as well.
        employerList = data;
        employerList.clear();
        update();
    }
    
    /**
     * Unlike update and clear, add never notifies; call update() afterwards for the new rows to
     * appear.
     */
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
