/*
 * Lists groups by city, name and number in adpt_auntqqgroup_list rows, and a long press on a
 * number opens a dialog that copies the number to the clipboard. getView recycles rows through the
 * EmployerListItemViewHolder tag. updateViewHolder fills the three texts and attaches a new
 * long-click listener on every bind. ShowAlertDialog builds the dialog from more_lxkf_dialog and
 * keeps it in back_Dialog, which dismissDialogMethod closes from either button. The list comes
 * from the second constructor or from update, clear and add.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;

import java.util.List;
import java.util.Map;

public class AuntQQGroupListViewAdapter extends BaseAdapter  {

	 private Context context = null;
	 private static final String TAG = "NotificationListViewAdapter";
	 private List<Map<String, Object>> employerList;
	 private TextView lxkf_qx,lxkf_bd;
	 private TextView umeng_update_content;
	 private Dialog back_Dialog;

	 private EmployerListItemViewHolder viewHolder = null;
	 

	 public AuntQQGroupListViewAdapter(Context context) {
			this.context = context;
		}
	 
	 public AuntQQGroupListViewAdapter(Context context,
				List<Map<String, Object>> employerList) {
			this.context = context;
			this.employerList=employerList;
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
		Map<String, Object> got = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_auntqqgroup_list, parent, false);
			viewHolder = new EmployerListItemViewHolder();

			viewHolder.t1=(TextView) convertView.findViewById(R.id.city);
			viewHolder.t2=(TextView) convertView.findViewById(R.id.name);
			// The text size is set only when the row is created, in scaled pixels, and recycled
			// rows keep it.
			viewHolder.t2.setTextSize(12f);
			viewHolder.t3=(TextView) convertView.findViewById(R.id.qq);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		
		got = (Map<String, Object>) getItem(position);
		updateViewHolder(viewHolder, got);
		return convertView;
	}
	
	// 更新或加载QQ群数据，长按号码可复制
	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String,Object> data){
		String city = (String) (data.get("CHENGSHI") == null ? "" : data.get("CHENGSHI"));
		String name= (String) (data.get("MINGCHENG") == null ? "" : data.get("MINGCHENG"));
		// HAOMA must be a Double. It is truncated to int so it prints without a decimal part, e.g.
		// 123456789.0 shows as 123456789. Values beyond the int range are clamped to
		// Integer.MAX_VALUE or MIN_VALUE.
		Double qq = (Double) data.get("HAOMA");
		final int iqq = (int)(double)qq;
		viewHolder.t1.setText(city);
		viewHolder.t2.setText(name);
		viewHolder.t3.setText(iqq+"");
		
		// Each bind replaces the previous listener, so a recycled row copies the number of the
		// item it currently shows.
		viewHolder.t3.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				ShowAlertDialog(iqq+"");
				return true;
			}
		});
	}
	
	/**
	 * show() runs before setContentView because an AlertDialog installs its own layout when first
	 * shown, and that layout would replace content set earlier. The buttons are then looked up in
	 * the new content.
	 */
	private void ShowAlertDialog(String qq){
		
		back_Dialog = new AlertDialog.Builder(context).create();
		back_Dialog.show();
		Window window = back_Dialog.getWindow();
		back_Dialog.setCanceledOnTouchOutside(true);
		window.setContentView(R.layout.more_lxkf_dialog);
		lxkf_qx = (TextView) back_Dialog.findViewById(R.id.morelxkf_quxiao);
		lxkf_bd = (TextView) back_Dialog.findViewById(R.id.morelxkf_boda);
		// The confirm button of this shared dialog layout is relabelled for copying.
		lxkf_bd.setText("复制");
		umeng_update_content = (TextView) back_Dialog.findViewById(R.id.umeng_update_content);
		umeng_update_content.setText("是否复制QQ群号码"+" \n"+qq);
		lxkf_qx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissDialogMethod();
			}
		});

		// Copy dismisses the dialog first, then puts the number on the primary clip as plain text
		// labelled "copy" and confirms with a short toast.
		lxkf_bd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissDialogMethod();
				ClipboardManager cm = (ClipboardManager) context.
						getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("copy",qq);
				cm.setPrimaryClip(clip);
				Toast.makeText(context, "已经复制成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Does nothing when no dialog has been built yet or the last one is no longer showing.
	 */
	private void dismissDialogMethod() {
		if (back_Dialog != null) {
			if (back_Dialog.isShowing()) {
				back_Dialog.dismiss();
				return;
			} else {
				return;
			}
		} else {
			return;
		}
	}
	
	public void update(List<Map<String, Object>> recoList) {
		this.employerList = recoList;
		update();
	}
	/**
	 * The cleared list becomes the adapter's list, so the view redraws with zero rows.
	 */
	public void clear(List<Map<String, Object>> recoList) {
		this.employerList = recoList;
		recoList.clear();
		update();
	}
	
	/**
	 * Does not notify; update() must follow. If no list was set, recoList itself is adopted.
	 */
	public void add(List<Map<String, Object>> recoList) {
		if (employerList == null) {
			employerList = recoList;
		} else {
			employerList.addAll(recoList);
		}
	}
	
	public void update() {
		notifyDataSetChanged();
	}

	
}
