/*
 * Binds exchange-history rows into rows of adpt_exchange_history_list for a ListView; each row is
 * a Map read by fixed keys. update replaces the backing list, add appends to it, and both call
 * notifyDataSetChanged so the list redraws. getView reuses row views through a tagged
 * EmployerListItemViewHolder and fills them in updateViewHolder. The status text colour is chosen
 * per row from the status string, falling back to colours captured from the first inflated row.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.IntegralRecordActivity;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ExchangeListViewAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<Map<String, Object>> employerList;
	private IntegralRecordActivity mainActivity;
	private EmployerListItemViewHolder viewHolder;
	private String job_info_url_i_p_duihuanjilu182;

	private String dblId;
	private String flag;
	private Map<String, Object> dataMap;
	private Handler handler;
	private LoadingDialogFragment loadingDialogFragment;
	/**
	 * Text colours of the status view as inflated from the layout. They are restored on rows whose
	 * status gets neither special colour, because a recycled row would otherwise keep the orange
	 * or gray of its previous item.
	 */
	private ColorStateList defaultStatusColors;

	public ExchangeListViewAdapter(Context context) {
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
		// The row map's hashCode serves as the id, so two rows with equal contents get the same
		// id; an absent or empty list gives 0.
		return employerList == null || employerList.isEmpty() ? 0
				: employerList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows carry their holder as the view tag, so findViewById runs only when a row
		// is first inflated.
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_exchange_history_list, null);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.exchange_lx = (TextView) convertView
					.findViewById(R.id.exchange_lx);
			viewHolder.exchange_sj = (TextView) convertView
					.findViewById(R.id.exchange_sj);
			viewHolder.exchange_jifen = (TextView) convertView
					.findViewById(R.id.exchange_jifen);
			viewHolder.exchange_phone = (TextView) convertView
					.findViewById(R.id.exchange_phone);
			viewHolder.exchange_status = (TextView) convertView
					.findViewById(R.id.exchange_status);
			defaultStatusColors = viewHolder.exchange_status.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}

		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
		return convertView;
	}

	private void updateViewHolder(EmployerListItemViewHolder viewHolder,
			final Map<String, Object> data) {
		viewHolder.exchange_lx
				.setText((data.get("HUODONGXIANGMU") == null ? ""
						: (String) data.get("HUODONGXIANGMU")));
		// A timestamp longer than 16 characters keeps only its first 16, so a 19-character value
		// with seconds loses its last three characters. A missing value shows as empty.
		String date = data.get("BIANGENGSHIJIAN") == null ? ""
				: data.get("BIANGENGSHIJIAN").toString();
		if (date.length() > 16) {
			date = date.substring(0, 16);
		}
		viewHolder.exchange_sj.setText(date);
		
		// BIANGENGZHI must be a Number. DecimalFormat "0" rounds half-even to a whole number (12.6
		// gives "13", 12.5 gives "12"); a missing value shows as "0".
		String exchange_jifen= data.get("BIANGENGZHI") == null ? null : new DecimalFormat("0")
		.format(data.get("BIANGENGZHI"));		

		viewHolder.exchange_jifen.setText(exchange_jifen==null?"0":exchange_jifen);
		// Phone and status fall back to "暂无" when missing; present values must be Strings or the
		// cast fails.
		String ep=(data.get("CHONGZHISHOUJIHAO") == null ? "暂无"
				: (String) data.get("CHONGZHISHOUJIHAO"));
		viewHolder.exchange_phone
				.setText(ep);
		String es = (data.get("DUIHUANZHUANGTAI") == null ? "暂无"
				: (String) data.get("DUIHUANZHUANGTAI"));
		viewHolder.exchange_status.setText(es);
		// Any other status uses the layout's default text colour.
		if ("未完成".equals(es)) {
			viewHolder.exchange_status.setTextColor(context.getResources()
					.getColor(R.color.color_orange_ff9900));
		} else if ("已完成".equals(es)) {
			viewHolder.exchange_status.setTextColor(context.getResources()
					.getColor(R.color.color_gray_999999));
		} else {
			viewHolder.exchange_status.setTextColor(defaultStatusColors);
		}
	}

	public void update(List<Map<String, Object>> data) {
		this.employerList = data;
		notifyDataSetChanged();
	}

	public void add(List<Map<String, Object>> data) {
		// When no list is held yet, the caller's list object is adopted as is, so later add calls
		// append into that same object.
		if (this.employerList == null) {
			this.employerList = data;
		} else {
			this.employerList.addAll(data);
		}

		notifyDataSetChanged();
	}

	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * True once any list has been set, even an empty one.
	 */
	public boolean hasData() {
		return employerList != null;
	}

	@Override
	public void onClick(View v) {
	}
}
