/*
 * Binds a list of interview bookings, each a map, to rows showing YUYUESHIJIAN, FANGSHI and
 * XINGMING values and a tappable phone area that opens the dialer with that row's number. Each
 * bind formats the phone value and sets a fresh click listener on the phone area. The list starts
 * null and is set through update, clear or add, and add does not notify the ListView. Rows are
 * recycled through a holder kept in each view's tag.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * ListView Adapter
 * 
 */
public class ReservationInterviewListViewAdapter extends BaseAdapter {

    private static final String TAG = "ReservationInterviewListViewAdapter";

    private Context context;

    private List<Map<String, Object>> employerList;

    private EmployerListItemViewHolder viewHolder;

    /**
     * Overwritten on every bind with the current row's number, so after a scroll it holds only the
     * last bound row's value.
     */
    private String tel;

    public ReservationInterviewListViewAdapter(Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_reservation_interview,
                                                               parent, false);
            viewHolder = new EmployerListItemViewHolder();

            viewHolder.ri_time = (TextView) convertView.findViewById(R.id.ri_time);
            viewHolder.ri_location = (TextView) convertView.findViewById(R.id.ri_location);
            viewHolder.ri_person = (TextView) convertView.findViewById(R.id.ri_person);
            viewHolder.ri_phone_ll = (LinearLayout) convertView.findViewById(R.id.ri_phone_ll);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

        return convertView;
    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        String time = data.get("YUYUESHIJIAN") == null ? "" : (String) data.get("YUYUESHIJIAN");
        String type = data.get("FANGSHI") == null ? "" : (String) data.get("FANGSHI");
        String name = data.get("XINGMING") == null ? "" : (String) data.get("XINGMING");
        // The number must be a Double or absent; any other type makes this cast throw
        // ClassCastException.
        Double phone = (Double) data.get("LIANXIRENSHOUJI");
        // Pattern 0 prints the Double with no decimals or exponent, so 12345.0 becomes 12345 and
        // 1.2345678901E10 becomes 12345678901; a missing number gives an empty string.
        tel = phone == null ? "" : new DecimalFormat("0").format(phone);
        // Each row dials its own number
        final String rowTel = tel;

        viewHolder.ri_time.setText(time);
        viewHolder.ri_location.setText(type);
        viewHolder.ri_person.setText(name);


        // A new listener replaces the old one on each bind, so a recycled row never dials the
        // number it showed before.
        viewHolder.ri_phone_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DIAL action only opens the dialer with the number filled in and places no
                // call; an empty number opens it with no digits.
                Intent telIntent = new Intent("android.intent.action.DIAL",
                                              Uri.parse("tel:"+rowTel));
                context.startActivity(telIntent);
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

    /**
     * Adopts the passed list and empties it in place, so the caller's list is cleared too.
     */
    public void clear(List<Map<String, Object>> data) {
        employerList = data;
        employerList.clear();
        update();
    }

    /**
     * Appends into the current list or adopts data without notifying; call update() to redraw the
     * rows.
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
