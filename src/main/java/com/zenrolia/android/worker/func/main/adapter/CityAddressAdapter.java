/*
 * Shows store addresses for a city, one row per map in addressList, and turns taps on a row into
 * dialer or activity launches. getView reuses each row's view holder, fills its three text views
 * through updateViewHolder, then attaches new click listeners that capture the row position. Each
 * listener reads addressList again when tapped, so it uses whatever list update or add installed
 * last. Phone taps open the system dialer with a tel: URI. The video row opens
 * ShiPinBoFangActivity, and the address row opens NearbyMapActivity with the store's name, city,
 * phone, street and coordinates.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.NearbyMapActivity;
import com.zenrolia.android.worker.func.main.ShiPinBoFangActivity;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市查询Adapter
 * 
 */
public class CityAddressAdapter extends BaseAdapter implements OnClickListener {

	private String KEFU1;

	private String KEFU2;

	private String KEFU3;

	private Map<String, LocationPoint> locationPointMap;

	private LocationPoint locationPoint;

	private Context context; // 上下文对象

	private List<Map<String, Object>> addressList; // 门店地址数据

	private String key;

	private int arg;

	private Double latitude;

	private Double longitude;

	private String city;

	private String address;

	private String phoneNum;

	public CityAddressAdapter(Context context) {
		locationPointMap = new HashMap<String, LocationPoint>();
		this.context = context;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so no rows are drawn before update or add is
		// called.
		return addressList == null ? 0 : addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList == null ? null : addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row map's hashCode, so two rows with equal contents get the same id; an
		// unset or empty list gives 0.
		return addressList != null && !addressList.isEmpty() ? addressList
				.get(position).hashCode() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EmployerListItemViewHolder viewHolder;

		// A recycled row already keeps its holder in the tag, so the findViewById lookups run only
		// when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_item, null);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.city_address = (TextView) convertView
					.findViewById(R.id.city_address);
			viewHolder.city_address_content = (TextView) convertView
					.findViewById(R.id.city_address_content);
			viewHolder.shop_phone = (TextView) convertView
					.findViewById(R.id.shop_phone);
			viewHolder.address_item = (LinearLayout) convertView
					.findViewById(R.id.address_item);
			viewHolder.shop_video_layout = (LinearLayout) convertView
					.findViewById(R.id.shop_video_layout);
			viewHolder.layout_dianzhang = (RelativeLayout) convertView
					.findViewById(R.id.layout_dianzhang);
			viewHolder.layout_kfone = (RelativeLayout) convertView
					.findViewById(R.id.layout_kfone);
			viewHolder.layout_kftwo = (RelativeLayout) convertView
					.findViewById(R.id.layout_kftwo);
			viewHolder.layout_kfthree = (RelativeLayout) convertView
					.findViewById(R.id.layout_kfthree);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		LogUtil.e("position", "===" + position);
		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

		// 店长电话
		viewHolder.layout_dianzhang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// DIANZHANGSHOUJI must be a Double when present; a missing value becomes 0.0,
				// which the check below treats as having no phone.
				Double dz = (Double) (addressList.get(position).get(
						"DIANZHANGSHOUJI") == null ? 0.0 : addressList.get(
						position).get("DIANZHANGSHOUJI"));
				if (dz != 0) {
					// Formatting with the pattern 0 writes the number with no decimal part or
					// exponent, e.g. 12345.0 becomes 12345, where concatenating the Double would
					// give 12345.0.
					String dzStr = new DecimalFormat("0").format(dz);
					LogUtil.e("dzStr", "=============" + dzStr);
					Intent dzIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + dzStr));
					context.startActivity(dzIntent);
				} else {
					Toast.makeText(context, "暂无电话", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 客服1
		viewHolder.layout_kfone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String KEFU1;
				// The value goes into a local variable, so the KEFU1 field is left unchanged; a
				// missing entry and a stored "0" both end in the no-phone toast.
				KEFU1 = (addressList.get(position).get("KEFU1") == null ? "0"
						: addressList.get(position).get("KEFU1").toString());
				if (!"0".equals(KEFU1)) {
					Intent kfIntent1 = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + KEFU1));
					context.startActivity(kfIntent1);
				} else {
					Toast.makeText(context, "暂无电话", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 客服2
		viewHolder.layout_kftwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String KEFU2;
				// Same rule as KEFU1, applied to the KEFU2 entry.
				KEFU2 = (addressList.get(position).get("KEFU2") == null ? "0"
						: addressList.get(position).get("KEFU2").toString());
				if (!"0".equals(KEFU2)) {
					Intent kfIntent2 = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + KEFU2));
					context.startActivity(kfIntent2);
				} else {
					Toast.makeText(context, "暂无电话", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 客服3
		viewHolder.layout_kfthree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String KEFU3;
				// Same rule as KEFU1, applied to the KEFU3 entry.
				KEFU3 = (addressList.get(position).get("KEFU3") == null ? "0"
						: addressList.get(position).get("KEFU3").toString());
				if (!"0".equals(KEFU3)) {
					Intent kfIntent3 = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + KEFU3));
					context.startActivity(kfIntent3);
				} else {
					Toast.makeText(context, "暂无电话", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 门店电话的点击事件
		viewHolder.shop_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This writes the shared phoneNum field, which the address click also overwrites;
				// any value other than "0" is dialled as its toString text.
				phoneNum = (addressList.get(position).get("DIANHUA") == null ? "0"
						: addressList.get(position).get("DIANHUA").toString());
				if (!"0".equals(phoneNum)) {
					Intent telIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phoneNum));
					context.startActivity(telIntent);
				} else {
					Toast.makeText(context, "暂无电话", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 实景视频的点击事件
		viewHolder.shop_video_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// SHIJINGLIANJIE must be a String or null; a null or empty link makes the tap do
				// nothing.
				String videourl = (String) addressList.get(position).get(
						"SHIJINGLIANJIE");
				if (videourl == null || "".equals(videourl)) {
					return;
				} else {
					Intent intent2 = new Intent(context,
							ShiPinBoFangActivity.class);
					intent2.putExtra("videourl", videourl);
					context.startActivity(intent2);
				}
			}
		});

		// 门店地址的点击事件
		viewHolder.address_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// WEIDU and JINGDU must be Doubles (null passes through). CHENGSHI, MINGCHENG
				// and DIZHI must all be present, because toString() on a missing one throws
				// NullPointerException. A missing DIANHUA is passed as "0", as in the phone click.
				latitude = (Double) addressList.get(position).get("WEIDU");
				longitude = (Double) addressList.get(position).get("JINGDU");
				city = addressList.get(position).get("CHENGSHI").toString();
				address = addressList.get(position).get("MINGCHENG").toString();
				phoneNum = (addressList.get(position).get("DIANHUA") == null ? "0"
						: addressList.get(position).get("DIANHUA").toString());

				Intent mapIntent = new Intent(context, NearbyMapActivity.class);
				mapIntent.putExtra("address", address);
				mapIntent.putExtra("CITY", city);
				mapIntent.putExtra("phoneNum", phoneNum);
				mapIntent.putExtra("DIZHI", addressList.get(position)
						.get("DIZHI").toString());
				// A Double argument selects the Serializable overload of putExtra, so the
				// coordinates travel as serializable extras and a null coordinate stays null.
				mapIntent.putExtra("latitude", latitude);
				mapIntent.putExtra("longitude", longitude);
				context.startActivity(mapIntent);

			}
		});
		return convertView;
	}

	/**
	 * 绑定数据
	 * 
	 * @param viewHolder
	 * @param data
	 */
	private void updateViewHolder(EmployerListItemViewHolder viewHolder,
			Map<String, Object> data) {
		// DIANHUA, MINGCHENG and DIZHI are cast to String here, so a non-String value throws
		// ClassCastException while binding, although the click handlers accept any type through
		// toString; null is shown as empty text.
		String tel = (String) data.get("DIANHUA");
		// The name is also stored in the address field, so after a bind that field holds the name
		// of the last bound row until an address click overwrites it.
		address = (String) (data.get("MINGCHENG"));

		viewHolder.shop_phone.setText(tel == null ? "" : tel);
		viewHolder.city_address.setText(address == null ? "" : address);
		viewHolder.city_address_content.setText(((String) data.get("DIZHI")) == null ? ""
				: (String) data.get("DIZHI"));
	}

	/**
	 * 更新Adapter数据list<Map<String, Object>>
	 * 
	 * @param data
	 */
	public void update(List<Map<String, Object>> data) {
		// The adapter keeps the given list itself, not a copy, so later add calls append into the
		// caller's list; passing null empties the view.
		this.addressList = data;
		notifyDataSetChanged();
	}

	/**
	 * 添加新数据到原始Adapter数据list<Map<String, Object>>中
	 * 
	 * @param data
	 */
	public void add(List<Map<String, Object>> data) {
		// With no list yet, the incoming list is adopted as it is; otherwise its rows are appended
		// to the end.
		if (addressList == null) {
			addressList = data;
		} else {
			addressList.addAll(data);
		}

		notifyDataSetChanged();
	}

	/**
	 * 更新Adapter
	 */
	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * Adapter中是否有数据
	 * 
	 * @return boolean
	 */
	public boolean hasData() {
		// This is true for any list that has been set, even an empty one; only null counts as no
		// data.
		return addressList != null;
	}

	@Override
	public void onClick(View v) {
	}

}
