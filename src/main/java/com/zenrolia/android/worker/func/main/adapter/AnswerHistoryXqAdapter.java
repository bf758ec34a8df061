/*
 * Shows a list of answered multiple-choice questions, one row per map, and marks each question's
 * correct option and the option that was picked. Callers pass rows in through update, updateView,
 * add or clear. These store the list in employerList, and all but add ask the list view to redraw.
 * getView inflates or reuses a row, caches its views in a holder kept in the row's tag, and hands
 * the row's map to updateViewHolder. updateViewHolder fills the title and the four option texts,
 * then picks a text color and a radio-button drawable for each option from the DAAN and XUANZEDAAN
 * values.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Rows are maps keyed by upper-case field names; binding reads only XUANXIANG1 to XUANXIANG4,
 * DAAN, XUANZEDAAN, ID and TIGAN from each row.
 */
public class AnswerHistoryXqAdapter extends BaseAdapter {
	/**
	 * Holder for the row being bound; getView overwrites it on every call, so its value only means
	 * something during a single getView.
	 */
	private EmployerListItemViewHolder viewHolder;

	/**
	 * Backing rows, held by reference to whatever list the caller passed in; it is null until the
	 * first update, updateView, clear or add, and getCount, getItem and getItemId all treat null
	 * as having no rows.
	 */
	private List<Map<String, Object>> employerList;

	private Context context;

	public AnswerHistoryXqAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Zero rows while no list has been set, so the list view asks for no rows and getView is
		// not reached.
		return employerList == null ? 0 : employerList.size();
	}

	@Override
	public Object getItem(int position) {

		return employerList == null ? null : employerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row map's hashCode, so two rows with equal contents share an id and a
		// row's id changes when its map changes; an empty or unset list returns 0 without
		// indexing.
		return (employerList == null || employerList.isEmpty()) ? 0 : employerList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;

		if (convertView == null) {
			// A null convertView means no recycled row is available, so the item layout is
			// inflated with attachToRoot false because the list view attaches the returned view
			// itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_answethistoryxq_item, parent, false);
			viewHolder = new EmployerListItemViewHolder();

			viewHolder.dtls_item_timu = (TextView) convertView.findViewById(R.id.dtls_item_timu);
			viewHolder.dtls_item_timuA = (TextView) convertView.findViewById(R.id.dtls_item_timuA);
			viewHolder.dtls_item_timuB = (TextView) convertView.findViewById(R.id.dtls_item_timuB);
			viewHolder.dtls_item_timuC = (TextView) convertView.findViewById(R.id.dtls_item_timuC);
			viewHolder.dtls_item_timuD = (TextView) convertView.findViewById(R.id.dtls_item_timuD);

			viewHolder.timuA = (RadioButton) convertView.findViewById(R.id.timuA);
			viewHolder.timuB = (RadioButton) convertView.findViewById(R.id.timuB);
			viewHolder.timuC = (RadioButton) convertView.findViewById(R.id.timuC);
			viewHolder.timuD = (RadioButton) convertView.findViewById(R.id.timuD);
			// Keeping the holder in the tag lets later calls with a recycled row skip these
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			// Recycled row: its cached views still show the previous row's text, colors and
			// drawables until updateViewHolder overwrites them.
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}

		// getItem returns Object, so the row is cast back to the map type it was stored as.
		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

		return convertView;
	}

	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
		// A missing option text becomes an empty string so a recycled row does not keep the
		// previous question's option; present values are cast to String, so options must be stored
		// as text.
		viewHolder.dtls_item_timuA.setText(data.get("XUANXIANG1") == null ? "" : (String) data.get("XUANXIANG1"));
		viewHolder.dtls_item_timuB.setText(data.get("XUANXIANG2") == null ? "" : (String) data.get("XUANXIANG2"));
		viewHolder.dtls_item_timuC.setText(data.get("XUANXIANG3") == null ? "" : (String) data.get("XUANXIANG3"));
		viewHolder.dtls_item_timuD.setText(data.get("XUANXIANG4") == null ? "" : (String) data.get("XUANXIANG4"));

		Double xuanzedaan = (Double) data.get("XUANZEDAAN");
		// DAAN, XUANZEDAAN and ID are cast to Double, so they must be stored as Double values;
		// DecimalFormat("0") prints them with no fraction digits, e.g. 3.0 becomes "3", and a
		// missing value becomes an empty string.
		String xuanzedaans = xuanzedaan == null ? "" : new DecimalFormat("0").format(xuanzedaan);
		LogUtil.e("xuanzedaan=========>", xuanzedaans.toString());
		Double daan = (Double) data.get("DAAN");
		String daans = daan == null ? "" : new DecimalFormat("0").format(daan);
		LogUtil.e("shijidaan=========>", daans.toString());
		Double id = (Double) data.get("ID");
		// ID is formatted the same way, e.g. 37.0 gives "37"; unlike the two answer strings, which
		// only feed the log, it is used in the title below.
		String ids = id == null ? "" : new DecimalFormat("0").format(id);
		LogUtil.e("ID=========>", ids.toString());
		String timu = (String) data.get("TIGAN");
		LogUtil.e("timui=============>", timu.toString());

		// The title puts the question number before the question text, e.g. ID 37.0 and TIGAN "X"
		// give "题目编号37 : X".
		viewHolder.dtls_item_timu.setText("题目编号" + ids + " : " + timu);

		// daan is the correct option, xuanzedaan the chosen one; 5 means no option
		if (daan == 1.0 && xuanzedaan == 1.0) {
			// Each branch sets all four text colors and all four drawables, not just the ones that
			// differ, because a recycled row still carries the previous question's styling. The
			// correct option gets the highlight color 0xff12b37d and the right drawable, a wrongly
			// picked option gets red and the wrong drawable, and the rest get black and garybg.
			// This case, correct A and picked A, marks only A.
			viewHolder.dtls_item_timuA.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);
			viewHolder.timuA.setButtonDrawable(R.drawable.right);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 1.0 && xuanzedaan == 2.0) {
			// Correct A, picked B: B turns red with the wrong drawable while A keeps the highlight
			// and the right drawable, so the row shows both the mistake and the answer.
			viewHolder.dtls_item_timuB.setTextColor(Color.RED);
			viewHolder.dtls_item_timuA.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuB.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuA.setButtonDrawable(R.drawable.right);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 1.0 && xuanzedaan == 3.0) {
			viewHolder.dtls_item_timuC.setTextColor(Color.RED);
			viewHolder.dtls_item_timuA.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuC.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuA.setButtonDrawable(R.drawable.right);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 1.0 && xuanzedaan == 4.0) {
			viewHolder.dtls_item_timuD.setTextColor(Color.RED);
			viewHolder.dtls_item_timuA.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);

			viewHolder.timuD.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuA.setButtonDrawable(R.drawable.right);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 1.0 && xuanzedaan == 5.0) {
			// Picked value 5 with correct A: no option is shown as wrong, and only A is marked
			// right.
			viewHolder.dtls_item_timuA.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuA.setButtonDrawable(R.drawable.right);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
		}

		// 2

		if (daan == 2.0 && xuanzedaan == 2.0) {
			// The five chains are separate if statements keyed on DAAN; since DAAN holds one
			// value, at most one chain matches, so a later chain never undoes an earlier one's
			// styling. This case is correct B, picked B.
			viewHolder.dtls_item_timuB.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuB.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 2.0 && xuanzedaan == 1.0) {
			viewHolder.dtls_item_timuA.setTextColor(Color.RED);
			viewHolder.dtls_item_timuB.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuA.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuB.setButtonDrawable(R.drawable.right);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 2.0 && xuanzedaan == 3.0) {
			viewHolder.dtls_item_timuC.setTextColor(Color.RED);
			viewHolder.dtls_item_timuB.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuC.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuB.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 2.0 && xuanzedaan == 4.0) {
			viewHolder.dtls_item_timuD.setTextColor(Color.RED);
			viewHolder.dtls_item_timuB.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);

			viewHolder.timuD.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuB.setButtonDrawable(R.drawable.right);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 2.0 && xuanzedaan == 5.0) {
			viewHolder.dtls_item_timuB.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuB.setButtonDrawable(R.drawable.right);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
		}

		// 3

		if (daan == 3.0 && xuanzedaan == 3.0) {
			viewHolder.dtls_item_timuC.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuC.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 3.0 && xuanzedaan == 1.0) {
			viewHolder.dtls_item_timuA.setTextColor(Color.RED);
			viewHolder.dtls_item_timuC.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuA.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuC.setButtonDrawable(R.drawable.right);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 3.0 && xuanzedaan == 2.0) {
			viewHolder.dtls_item_timuB.setTextColor(Color.RED);
			viewHolder.dtls_item_timuC.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuB.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuC.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 3.0 && xuanzedaan == 4.0) {
			viewHolder.dtls_item_timuD.setTextColor(Color.RED);
			viewHolder.dtls_item_timuC.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);

			viewHolder.timuD.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuC.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 3.0 && xuanzedaan == 5.0) {
			viewHolder.dtls_item_timuC.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuC.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);
		}

		// 4

		if (daan == 4.0 && xuanzedaan == 4.0) {
			// The DAAN 4 chain follows the same pattern; e.g. DAAN 4.0 with XUANZEDAAN 2.0 lands
			// in its third branch: B red with wrong, D highlighted with right, A and C black with
			// garybg.
			viewHolder.dtls_item_timuD.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);

			viewHolder.timuD.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 4.0 && xuanzedaan == 1.0) {
			viewHolder.dtls_item_timuA.setTextColor(Color.RED);
			viewHolder.dtls_item_timuD.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);

			viewHolder.timuA.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuD.setButtonDrawable(R.drawable.right);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 4.0 && xuanzedaan == 2.0) {
			viewHolder.dtls_item_timuB.setTextColor(Color.RED);
			viewHolder.dtls_item_timuD.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);

			viewHolder.timuB.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuD.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 4.0 && xuanzedaan == 3.0) {
			viewHolder.dtls_item_timuC.setTextColor(Color.RED);
			viewHolder.dtls_item_timuD.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);

			viewHolder.timuC.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuD.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 4.0 && xuanzedaan == 5.0) {
			viewHolder.dtls_item_timuD.setTextColor(0xff12b37d);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);

			viewHolder.timuD.setButtonDrawable(R.drawable.right);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
		}

		// 5

		if (daan == 5.0 && xuanzedaan == 5.0) {
			// With DAAN 5 there is no correct option to highlight, and with a pick of 5 as well
			// all four options are left plain. Value pairs outside 1 to 5 match no branch at all
			// and leave the row's colors and drawables as they were.
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 5.0 && xuanzedaan == 1.0) {
			// DAAN 5 with a real pick: only the picked option is red with the wrong drawable, and
			// no option gets the right drawable.
			viewHolder.dtls_item_timuA.setTextColor(Color.RED);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuA.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 5.0 && xuanzedaan == 2.0) {
			viewHolder.dtls_item_timuB.setTextColor(Color.RED);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuB.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 5.0 && xuanzedaan == 3.0) {
			viewHolder.dtls_item_timuC.setTextColor(Color.RED);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuD.setTextColor(Color.BLACK);

			viewHolder.timuC.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuD.setButtonDrawable(R.drawable.garybg);

		} else if (daan == 5.0 && xuanzedaan == 4.0) {
			viewHolder.dtls_item_timuD.setTextColor(Color.RED);
			viewHolder.dtls_item_timuA.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuB.setTextColor(Color.BLACK);
			viewHolder.dtls_item_timuC.setTextColor(Color.BLACK);

			viewHolder.timuD.setButtonDrawable(R.drawable.wrong);
			viewHolder.timuA.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuB.setButtonDrawable(R.drawable.garybg);
			viewHolder.timuC.setButtonDrawable(R.drawable.garybg);
		}

	}

	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String clientId = telephonyManager.getDeviceId();

		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;

			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);

			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);

			}

			reqProtocol.setData(data);
		}

		return reqProtocol;
	}

	/**
	 * 更新接口
	 * 
	 * @param data
	 */
	public void update(List<Map<String, Object>> data) {
		// Replaces the rows by reference, so later changes to the caller's list show up here;
		// notifyDataSetChanged makes the list view call getCount and getView again.
		employerList = data;

		this.notifyDataSetChanged();
	}

	/**
	 * 清空接口
	 * 
	 * @param data
	 */
	public void clear(List<Map<String, Object>> data) {
		// The given list becomes the backing list and is then emptied, so the caller's own list is
		// cleared too; data must be non-null.
		employerList = data;
		employerList.clear();

		this.notifyDataSetChanged();
	}

	/**
	 * 增加接口
	 * 
	 * @param data
	 */

	public void add(List<Map<String, Object>> data) {

		// With no list yet, the given list is adopted by reference; otherwise its rows are
		// appended to the current list, which must therefore accept addAll.
		if (this.employerList == null) {
			this.employerList = data;
		} else {
			// add does not notify the view, so callers follow it with update() to show the new
			// rows.
			employerList.addAll(data);
		}

	}

	/**
	 * 更新List
	 * */
	public void update() {
		// Redraws from the current rows without changing them, e.g. after add.
		this.notifyDataSetChanged();
	}

	/**
	 * 更新List
	 * */
	public void updateView(List<Map<String, Object>> data) {
		this.employerList = data;
		// Unlike update, notifyDataSetInvalidated tells the list view the old data is no longer
		// valid rather than merely changed.
		this.notifyDataSetInvalidated();
	}

	/**
	 * List是否有数据
	 * 
	 * */
	public boolean hasData() {
		// True for any list that has been set, including an empty one, so this reports whether a
		// list exists rather than whether it has rows.
		return employerList != null;
	}

}
