/*
 * Adapts a list of maps to rows of the adpt_training_video layout: three text views filled from
 * map keys, a cover image loaded with Picasso, and a tap handler. The tap handler opens
 * FreeVideoOnlineActivity with the row's video link as the "url" extra. update() and clear()
 * replace the held list and refresh the view. add() appends without refreshing, so callers follow
 * it with update(). getView() reuses a recycled row's holder and then rebinds every view, so
 * nothing shown from a previous row survives.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.FreeVideoOnlineActivity;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class TrainingVideoListViewAdapter extends BaseAdapter{
    private static final String TAG = TrainingVideoListViewAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String, Object>> employerList;
    private EmployerListItemViewHolder viewHolder;
    private String tel;
    
    public TrainingVideoListViewAdapter(Context context) {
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
        // Child views are looked up only for a newly inflated row; recycled rows carry their
        // holder in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_training_video, parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.document);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.time);
            viewHolder.t3=(TextView) convertView.findViewById(R.id.state);
           
            viewHolder.iv1=(ImageView) convertView.findViewById(R.id.iv);
            viewHolder.ll1=(LinearLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }
                
        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position),position);

        return convertView;	
    }

    private void updateViewHolder(final EmployerListItemViewHolder viewHolder, final Map<String, Object> data,final int position) {
        // Absent keys become empty strings so setText never receives null; non-String values fail
        // the cast.
        String t1 = (String) (data.get("SHICHANG") == null ? "" : data.get("SHICHANG"));
        String t3 = (String) (data.get("SHIJIAN") == null ? "" : data.get("SHIJIAN"));
        String t2 = (String) (data.get("MIAOSHU") == null ? "" : data.get("MIAOSHU"));
        String t4 = (String) (data.get("LIANJIEDIZHI") == null ? "" : data.get("LIANJIEDIZHI"));
        
       
        // R.id.document shows SHICHANG, R.id.time shows MIAOSHU and R.id.state shows SHIJIAN; the
        // variable numbering does not follow the key order.
        viewHolder.t1.setText(t1);
        viewHolder.t2.setText(t2);
        viewHolder.t3.setText(t3);
        
        viewHolder.ll1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The value is read from the captured map when tapped; a missing key sends an
                // empty "url" extra rather than none.
                String t5 = (String) (data.get("YOUKUDIZHI") == null ? "" : data.get("YOUKUDIZHI"));
                Intent intent = new Intent(context, FreeVideoOnlineActivity.class);
                intent.putExtra("url", t5);
                context.startActivity(intent);
                
            }
        });

        // trim() makes a whitespace-only link count as empty too. Picasso rejects blank paths,
        // while null cancels any pending load into the recycled view and clears it.
        Picasso.with(context).load(t4.trim().isEmpty() ? null : t4).into(viewHolder.iv1);
	         
    }

    public void update(List<Map<String, Object>> data) {
        employerList = data;
        update();
    }
    
    /**
     * The given list is adopted and then emptied, so adapter and caller share one empty list and
     * the view shows no rows.
     */
    public void clear(List<Map<String, Object>> data) {
        employerList = data;
        data.clear();
		update();
	}

	/**
	 * Once a list is held, rows are appended into that same object, which also changes the list
	 * the caller passed earlier.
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
