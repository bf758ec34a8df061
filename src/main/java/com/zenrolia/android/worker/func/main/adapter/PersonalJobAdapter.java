/*
 * Binds a list of job entries, each a map, to rows that show a start~end time span, an address and
 * a type. The list comes from the constructor and can be replaced by update or extended by add,
 * and both of these notify the ListView. Rows are recycled through a holder kept in each view's
 * tag, and every getView call rebinds it to that position's map.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

import java.util.List;
import java.util.Map;

/**
 * “我的工作”ListView Adapter
 * 
 */
public class PersonalJobAdapter extends BaseAdapter {

    private Context context;
    
    private List<Map<String, Object>> employerList;
    
    private EmployerListItemViewHolder viewHolder;
    
    public PersonalJobAdapter(Context context, List<Map<String, Object>> employerList) {
        this.context = context;
        this.employerList = employerList;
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
        // The map's hashCode is the id, so rows with equal contents share an id; a null or empty
        // list gives 0.
        return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position)
                .hashCode();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_personal_job, parent,
                                                               false);
            viewHolder = new EmployerListItemViewHolder();
            
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.time);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.address);
            viewHolder.t3 = (TextView) convertView.findViewById(R.id.type);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }
        
        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
        
        return convertView;
    }
    
    private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
        
        // KAISHISHIJIAN and JIESHUSHIJIAN must be Strings or absent, as the cast throws otherwise;
        // with a start of 08:00 and no end the row shows 08:00~, and with both missing just ~.
        String t1 = (String)(data.get("KAISHISHIJIAN") == null ? "" : data.get("KAISHISHIJIAN"));
        String t2 = (String) (data.get("JIESHUSHIJIAN") == null ? "" : data.get("JIESHUSHIJIAN"));
        viewHolder.t1.setText(t1 + "~" + t2);
        
        // A missing address or type shows the placeholder 暂无 rather than an empty cell.
        if (data.get("JIATINGDIZHI") == null) {
            viewHolder.t2.setText("暂无");
        } else {
            viewHolder.t2.setText((String) data.get("JIATINGDIZHI"));
        }
        
        if (data.get("XUYAOBAOMULEIXING") == null) {
            viewHolder.t3.setText("暂无");
        } else {
            viewHolder.t3.setText("" + (String) data.get("XUYAOBAOMULEIXING"));
        }
    }
    
    /**
     * 更新数据
     * 
     * @param data
     */
    public void update(List<Map<String, Object>> data) {
        // Replaces the list outright and redraws; passing null makes getCount report zero rows.
        this.employerList = data;
        
        notifyDataSetChanged();
    }
    
    public void add(List<Map<String, Object>> data) {
        if (employerList == null) {
            employerList = data;
        } else {
            // Appends into the existing list object, which may also be held by whoever supplied
            // it.
            employerList.addAll(data);
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * 刷新数据
     */
    public void update() {
        notifyDataSetChanged();
    }
    
    /**
     * 检测是否有数据
     * 
     * @return boolean true：有，false：没有
     */
    public boolean hasData() {
        // True as soon as any list is set, even an empty one; only a null list gives false.
        return employerList == null ? false : true;
    }
}
