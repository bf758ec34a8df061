/*
 * Shows selectable job-type options in a grid and tracks which of them are ticked. The constructor
 * filters the option values and preselects those named in a colon-separated string. getView draws
 * each cell's check icon from that selection, and changeState toggles one option and redraws.
 * getCheckList exposes the live selection list to the caller.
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
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class JobIntentionGridViewAdapter extends BaseAdapter {
	private static final String TAG = "JobIntentionGridViewAdapter";
	private EmployerListItemViewHolder viewHolder;
	private List<String> nameList = new ArrayList<String>();
	private Context context;
	/**
	 * Receives one false per colon token for each kept option, so three options and "A:B" give six
	 * entries; changeState flips the entry at the tapped position.
	 */
	private Vector<Boolean> mImage_bs = new Vector<Boolean>();
	private List<String> checkList = new ArrayList<String>();
	public JobIntentionGridViewAdapter(Context context,List<QueryCondition.Item> list,String checkStr) {
		this.context = context;
		// checkStr must be non-null. "A:B" splits into A and B, and options equal to either token
		// are preselected.
		String[] strCheck = checkStr.split(":");
		for(int i=0;i<list.size();i++){
			LogUtil.i("TAG", "i===="+i+"===="+list.get(i).getValue());
			// Options whose value is "不限" are left out of the grid entirely, so grid positions
			// count only the remaining values.
			if (!"不限".equals(list.get(i).getValue())) {
				String value = list.get(i).getValue();
				nameList.add(value);
				for(int j=0;j<strCheck.length;j++){
					LogUtil.i("TAG", "strCheck==="+j+"==="+strCheck[j]);
					if(strCheck[j].equals(list.get(i).getValue())){
						checkList.add(strCheck[j]);
					}
					mImage_bs.add(false);
				}
			}
		}
		// A first token of "无" means nothing is preselected, whatever else matched.
		if("无".equals(strCheck[0])){
			checkList.clear();
		}
	}
	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public Object getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.i("TAG", "position============"+position);
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_job_intention, parent, false);
		}
		// Views are looked up on every call, because no holder is stored in the tag.
		viewHolder = new EmployerListItemViewHolder();
		viewHolder.t1 = (TextView) convertView.findViewById(R.id.type);
		viewHolder.t1.setText(nameList.get(position));
		viewHolder.iv1= (ImageView) convertView.findViewById(R.id.check);
		if(checkList.contains(nameList.get(position))){
			viewHolder.iv1.setImageResource(R.drawable.check02);
		}else{
			viewHolder.iv1.setImageResource(R.drawable.check01);
		}
		return convertView;
	}

	/**
	 * Returns the adapter's own list, so the caller sees later toggles, and any change the caller
	 * makes alters the icons.
	 */
	public List<String> getCheckList() {
		return checkList;
	}
	public void changeState(int position) {
		// A ticked option is unticked and an unticked one is ticked; List.remove drops only the
		// first matching entry.
		if(checkList.contains(nameList.get(position))){
			checkList.remove(nameList.get(position));
			LogUtil.i("TAG", "changeState========="+1+"=="+checkList.size());
		}else{
			checkList.add(nameList.get(position));
			LogUtil.i("TAG", "changeState========="+2+"=="+checkList.size());
		}
		mImage_bs.setElementAt(!mImage_bs.elementAt(position), position);
		notifyDataSetChanged();
	}
}
