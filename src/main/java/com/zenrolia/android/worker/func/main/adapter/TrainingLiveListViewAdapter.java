/*
 * Adapts a list of maps to rows of the adpt_training_live layout with three text views, a cover
 * image loaded with Picasso, and a tap handler that opens FreeVideoOnlineActivity. update() and
 * clear() replace the held list and refresh the view. add() appends without refreshing, so callers
 * follow it with update(). Each bind formats a numeric value without decimals and reattaches the
 * row's click listener. At tap time the listener reads the video link from the row map.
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

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class TrainingLiveListViewAdapter extends BaseAdapter{
    private static final String TAG = TrainingVideoListViewAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String, Object>> employerList;
    private EmployerListItemViewHolder viewHolder;
    private String tel;
    
    public TrainingLiveListViewAdapter(Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_training_live, parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.document);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.time);
            viewHolder.t3=(TextView) convertView.findViewById(R.id.tv2);
           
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
    
        // Missing text keys become empty strings so setText never receives null.
        String t2 = (String) (data.get("MIAOSHU") == null ? "" : data.get("MIAOSHU"));
        String t3 = (String) (data.get("KAIBOSHIJIAN") == null ? "" : data.get("KAIBOSHIJIAN"));
        // The number must arrive as a Double; a missing key counts as 0.0, and any other boxed
        // type such as Integer throws ClassCastException.
        Double d1 = (Double) (data.get("BOFANGCISHU") == null ? 0.0 : data.get("BOFANGCISHU"));
        String t4 = (String) (data.get("TUPIAN_LIANJIEDIZHI") == null ? "" : data.get("TUPIAN_LIANJIEDIZHI"));
        
        // The "0" pattern drops the fraction with half-even rounding: 12.0 shows as 12, 12.6 as 13
        // and 12.5 as 12.
        DecimalFormat df = new DecimalFormat("0");
        String t6 =df.format(d1);
        // R.id.document shows KAIBOSHIJIAN, R.id.time shows MIAOSHU and R.id.tv2 shows the
        // formatted number.
        viewHolder.t1.setText(t3);
        viewHolder.t2.setText(t2);
        viewHolder.t3.setText(t6);
        
        viewHolder.ll1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The value is read from the captured map when tapped, so it reflects the map's
                // contents at that moment, not at bind time.
                String t5 = (String) (data.get("SHIPIN_LIANJIEDIZHI") == null ? "" : data.get("SHIPIN_LIANJIEDIZHI"));
                Intent intent = new Intent(context, FreeVideoOnlineActivity.class);
                // This adapter adds a "flag" extra of "1"; the video adapter starts the same
                // activity with only "url".
                intent.putExtra("flag", "1");
                intent.putExtra("url", t5);
                context.startActivity(intent);
                
            }
        });

        // Picasso rejects an empty path, so an empty link is passed as null instead. That cancels
        // any pending load into this recycled ImageView and clears it, rather than leaving the
        // previous row's image.
        Picasso.with(context).load(t4.isEmpty() ? null : t4).into(viewHolder.iv1);
	         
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
