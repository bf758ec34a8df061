/*
 * Adapts a list of maps to rows of the adpt_upload_document_information layout, filling the text
 * view from R.id.tv with each row's "DATIRIQI" value. update() replaces the list and add() appends
 * to it, and both refresh the view. hasData() is true for any held list, even an empty one.
 * getView() reuses a recycled row's holder from its tag before binding.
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

import java.util.List;
import java.util.Map;

public class UploadDocumentInformationAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Map<String, Object>> employerList;
    private EmployerListItemViewHolder viewHolder;
    /**
     * Starts at -1 until setCurSelectPosition() stores a position.
     */
    private int mCurSelectPosition = -1;

    public void setCurSelectPosition(int curSelectPosition) {
        this.mCurSelectPosition = curSelectPosition;
    }

    public UploadDocumentInformationAdapter(Context context) {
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
        // The row map's hashCode serves as id, so rows with equal maps share one; a null or empty
        // list gives 0.
        return employerList != null && !employerList.isEmpty() ? employerList.get(position).hashCode() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_upload_document_information, parent, false);
            viewHolder = new EmployerListItemViewHolder();
            // The ImageView from R.id.iv is kept in the holder, but binding changes only the text
            // view.
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

        return convertView;
    }


    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        // The cast runs only after the null check, so a missing key shows an empty text; a
        // non-String value still throws.
        viewHolder.t1.setText(data.get("DATIRIQI") == null ? "" : (String) data.get("DATIRIQI"));
    }

    public void update(List<Map<String, Object>> data) {
        employerList = data;
        notifyDataSetChanged();
    }


    /**
     * With no list held, the given list is adopted; otherwise its rows are appended into the held
     * list object before the refresh.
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
