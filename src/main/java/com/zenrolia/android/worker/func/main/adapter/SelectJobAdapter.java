/*
 * Backs a list of job-type choices built from QueryCondition items, showing each item's value in
 * one text view per row. Rows are recycled through a holder kept in the view's tag. The row whose
 * value equals the type passed to the constructor is drawn pressed. Tapping any row may record the
 * tapped value on the application object and then finishes the hosting activity, so the context
 * must be an Activity.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.QueryCondition;

import java.util.List;

/**
 * 工作类型
 */
public class SelectJobAdapter extends BaseAdapter {
    private Context context;
    private List<QueryCondition.Item> employerList;
    private EmployerListItemViewHolder viewHolder;
    /**
     * Currently chosen job type, compared with each item's value to decide which row is pressed;
     * it stays null when the two-argument constructor is used.
     */
    private String type;

    public SelectJobAdapter(Context context, List<QueryCondition.Item> employerList) {
        this.context= context;
        this.employerList=employerList;
    }

    public SelectJobAdapter(Context context, List<QueryCondition.Item> employerList,
                             String type) {
        this.context= context;
        this.employerList=employerList;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing until update or add supplies
        // data.
        return employerList == null ? 0 : employerList.size();
    }

    @Override
    public Object getItem(int position) {
        return employerList == null ? null : employerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hash code, so two equal items share an id.
        return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder field is overwritten on every bind, so only the holder found or made here
        // belongs to this row.
        viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_select_job,
                    parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.t1 = (TextView)convertView.findViewById(R.id.jobType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }
        updateViewHolder(viewHolder, (QueryCondition.Item)getItem(position));
        return convertView;
    }


    private void updateViewHolder(EmployerListItemViewHolder viewHolder, final QueryCondition.Item data) {
        if (viewHolder.t1 != null) {
            viewHolder.t1.setText(data.getValue());
        }
        // The pressed state is set in both branches because a recycled row may still carry the
        // pressed state of the item it showed before.
        if(type != null && type.equals(data.getValue())){
            viewHolder.t1.setPressed(true);
        }else{
            viewHolder.t1.setPressed(false);
        }
        viewHolder.t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With type "A", tapping "B" stores "B" and then finishes, while tapping "A" only
                // finishes; an empty type never stores anything.
                if(!type.equals(data.getValue()) && type.length() != 0){
                    Baomu51Application.getInstance().setJobType(data.getValue());
                }
                ((Activity)context).finish();
            }
        });
    }

    public void update(List<QueryCondition.Item> data){
        employerList = data;
        notifyDataSetChanged();
    }

    /**
     * The first call adopts the given list itself, and later calls append into it in place, so the
     * caller's first list grows too.
     */
    public void add(List<QueryCondition.Item> data){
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


    /**
     * Only a null list counts as no data; an empty list still returns true.
     */
    public boolean hasData() {
        return employerList != null;
    }

}
