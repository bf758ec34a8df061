/*
 * Binds a list of maps, one per salary history entry, to rows of adpt_salary_history_details,
 * showing a time, a name and an amount. getView inflates a row only when no recycled view is
 * given, keeps the three TextViews in a holder stored as the view's tag, and then fills them from
 * the row's map in updateViewHolder. update and clear redraw at once, while add only changes the
 * list and needs a later update() call.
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

public class SalaryHistoryDetailsListViewAdapter extends BaseAdapter{

  private Context context;
  private List<Map<String, Object>> employerList;
  private EmployerListItemViewHolder viewHolder;
  public SalaryHistoryDetailsListViewAdapter(Context context) {
    super();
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
    return employerList == null || employerList.isEmpty() ? 0 : employerList
        .get(position).hashCode();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    viewHolder = null;
    if (convertView != null) {
    	viewHolder = (EmployerListItemViewHolder) convertView.getTag();
    } else {
    	// Inflated against parent without attaching, so the root's XML layout params are kept and
    	// the ListView adds the view itself.
    	convertView = LayoutInflater.from(context).inflate(
    	        R.layout.adpt_salary_history_details, parent,false);
    	viewHolder = new EmployerListItemViewHolder();
    	viewHolder.salary_history_time = (TextView) convertView
          .findViewById(R.id.salary_history_time);
    	viewHolder.salary_history_name = (TextView) convertView
          .findViewById(R.id.salary_history_name);
      
    	viewHolder.salary_history_money = (TextView) convertView
          .findViewById(R.id.salary_history_money);
     
      
      convertView.setTag(viewHolder);
    }

    // 以上为ListView滑动流畅的核心代码，在getView()内不做任何事件监听设置
    updateViewHolder(viewHolder,(Map<String, Object>) getItem(position));

    return convertView;

  }


/*
   * 注意：不再对viewHolder进行null判断，因为上一步操作已为其赋值。 此方法不可报错，务必确保内部逻辑的正确性，确保在Item上显示到正确的数据。
   * 此方法不可进行任何耗时操作，否则会非常卡顿，如果有必要， 可将逻辑处理完毕后放入setTag，然后在此处读取setTag内容显示到Item
   * 即可。由于setTag的内容在滑动时会被回收，所以当setTag的内容为 null时，不可进行这样的耗时操作，这样必然会非常卡顿。而应该给出一个预设图标
   * ，这样滑动停止时，会重新调用此getView()填充，会有明显效果。
   *
   * 为了保证代码的安全性，请在updateViewHolder()中将对象为null的情况全部考虑到并作处理。
   */
	private void updateViewHolder(EmployerListItemViewHolder viewHolder,Map<String, Object> data) {
		// Time and name must be Strings or absent; absent keys show as empty text.
		String time = (String) (data.get("CREATED_ON")==null?"":data.get("CREATED_ON"));//时间
		String salary_history_name= (String) (data.get("XINGMING")==null?"":data.get("XINGMING"));//姓名
		// A missing BIANDONG shows as 0; otherwise String.valueOf keeps the Double's default text,
		// e.g. 100.0 gives "100.0" and, with the suffix below, "100.0元".
		String salary_history_money= String.valueOf(data.get("BIANDONG")==null?0:data.get("BIANDONG"));//金额
		
		viewHolder.salary_history_time.setText(time);
		viewHolder.salary_history_name.setText(salary_history_name);
		viewHolder.salary_history_money.setText(salary_history_money+"元");


	}


  public void update(List<Map<String, Object>> data) {
    this.employerList = data;
    update();
  }

  /**
   * Empties the given list after adopting it, so both the adapter and the caller see an empty
   * list.
   */
  public void clear(List<Map<String, Object>> data) {
    employerList = data;
    data.clear();
    update();
  }

  /**
   * Does not notify; call update() afterward so the new rows appear.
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
