/*
 * Lists psychology hotlines, one city and phone number per row, from a list of maps. Tapping a
 * row's call area opens a custom confirmation dialog. Confirming dismisses the dialog and opens
 * the phone dialer with that number filled in. The dialog, its views and the tel: Uri live in
 * fields shared by all rows, and each tap overwrites them.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

import java.util.List;
import java.util.Map;

/**
 * 心理咨询热线列表适配器，点击条目弹出拨号确认框
 */
public class AdvisoryPsychologyListViewAdapter extends BaseAdapter{
	private static final String TAG = "NotificationListViewAdapter";
	private Context context;
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder;
	/**
	 * With this constructor no rows appear until update or add supplies a list.
	 */
	public AdvisoryPsychologyListViewAdapter(Context context) {
		this.context = context;
	}

	public AdvisoryPsychologyListViewAdapter(Context context,
			List<Map<String, Object>> employerList) {
		this.employerList = employerList;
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
		// Row ids are the map's hashCode, so rows with identical contents share an id.
		return employerList == null || employerList.isEmpty() ? 0
				: employerList.get(position).hashCode();
	}
	private Dialog back_Dialog;
	private TextView lxkf_qx,lxkf_bd;
	private  TextView  umeng_update_content;
	private Uri uri;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_advisory_hotline_list, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.t1 = (TextView) convertView.findViewById(R.id.city);
			viewHolder.t2 = (TextView) convertView.findViewById(R.id.phone);
			viewHolder.ll1 = (LinearLayout) convertView.findViewById(R.id.call);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		final Map<String, Object> employerMap = (Map<String, Object>) getItem(position);

		updateViewHolder(viewHolder, employerMap);

		return convertView;
	}

	private void updateViewHolder(EmployerListItemViewHolder viewHolder,
			Map<String, Object> employerMap) {
		// Missing city or phone values become empty strings. They are final so the click listener
		// below can capture them for this row.
		final String city = (String) employerMap.get("CHENGSHI") ==  null ? "" : (String) employerMap.get("CHENGSHI");
		final String phone = (String) employerMap.get("DIANHUA") ==  null ? "" : (String) employerMap.get("DIANHUA");
		String moda = (String) employerMap.get("LIANXIFANGSHI") ==  null ? "" : (String) employerMap.get("LIANXIFANGSHI");
		viewHolder.t1.setText(city);
		viewHolder.t2.setText(phone);
		// A new listener is attached every time the row is bound, replacing the one from any
		// earlier item shown in this recycled view.
		viewHolder.ll1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShowAlertDialog(city, phone);
			}
		});
		
	}

	public void update(List<Map<String, Object>> employerList) {
		this.employerList = employerList;

		update();
	}

	public void clear(List<Map<String, Object>> employerList) {
		this.employerList = employerList;
		// The caller's list is emptied in place after being adopted.
		employerList.clear();

		update();
	}

	/**
	 * No notifyDataSetChanged here; call update() to show the added rows.
	 */
	public void add(List<Map<String, Object>> data) {
		if (this.employerList == null) {
			this.employerList = data;
		} else {
			this.employerList.addAll(data);
		}
	}

	public void update() {
		notifyDataSetChanged();

	}
	private void ShowAlertDialog(String  city,String phone)
	{
		// show() is called before the layout is put on the dialog's window. The findViewById
		// lookups that follow only work against that custom layout.
		back_Dialog = new AlertDialog.Builder(context).create();
		back_Dialog.show();
		Window back_window = back_Dialog.getWindow();
		back_Dialog.setCanceledOnTouchOutside(true);// 点击对话框外部消失
		back_window.setContentView(R.layout.more_lxkf_dialog);
		lxkf_qx = (TextView) back_Dialog.findViewById(R.id.morelxkf_quxiao);
		lxkf_bd = (TextView) back_Dialog.findViewById(R.id.morelxkf_boda);
		umeng_update_content = (TextView) back_Dialog.findViewById(R.id.umeng_update_content);
		// With phone "123" and city "X", the prompt reads "是否拨打X心理咨询电话" followed by a line break
		// and "123". An empty phone gives the Uri "tel:".
		umeng_update_content.setText("是否拨打"+city+"心理咨询电话 \n"+phone);
		uri = Uri.parse("tel:"+phone);
		lxkf_qx.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissDialogMethod();
			}
		});
		lxkf_bd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissDialogMethod();
				// ACTION_DIAL only opens the dialer with the number entered. The user still places
				// the call.
				Intent telIntent = new Intent( Intent.ACTION_DIAL,uri);
				context.startActivity(telIntent);
				
				
			}
		});
		
	}
	private void dismissDialogMethod()
	{
		if (back_Dialog != null && back_Dialog.isShowing()) {
			back_Dialog.dismiss();
		}
	}

}
