/*
 * Binds a list of maps, one per question, to rows of the adpt_review_questions layout for a
 * ListView. getView inflates a row only when no recycled view is passed, keeps its child views in
 * a holder stored as the view's tag, and then always hands the holder and the row's map to
 * updateViewHolder. updateViewHolder copies the text fields and styles the row by the DAAN value.
 * The list is supplied through update(List), clear or add, but only update and clear call
 * notifyDataSetChanged, so after add the caller must call update() for the rows to redraw.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ReviewQuestionsListViewAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Rows shown by the adapter, null until update, clear or add supplies a list. The list passed
	 * in is kept as the same object, not copied, so later changes by the caller or by add affect
	 * both.
	 */
	private List<Map<String, Object>> employerList;
	/**
	 * Holder of the row being bound; it is reset and reassigned on each getView call, so it only
	 * has meaning during that call.
	 */
	private EmployerListItemViewHolder viewHolder;

	public ReviewQuestionsListViewAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows before data is set.
		return employerList == null ? 0 : employerList.size();
	}

	@Override
	public Object getItem(int position) {
		return employerList == null ? null : employerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the map's hash code as the id; a null or empty list short-circuits to 0 before get
		// is reached.
		return employerList == null || employerList.isEmpty() ? 0 : employerList
				.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder = null;
		// A recycled row already carries its holder in the tag set below, so the findViewById
		// lookups run only once per inflated row.
		if (convertView != null) {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		} else {
			// Inflated with a null root, so no parent layout params are attached at this point.
			convertView = LayoutInflater
					.from(context).inflate(
							R.layout.adpt_review_questions, null);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.rl=(RelativeLayout)convertView.findViewById(R.id.rl);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			
			// Row height is the default display height in pixels minus 192, e.g. a 1920-pixel
			// display gives 1728; it is applied to rl as AbsListView params at full width.
			int height=wm.getDefaultDisplay().getHeight()-192;
			viewHolder.rl.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT,height));
			viewHolder.rl1=(RelativeLayout)convertView.findViewById(R.id.rl2);
			viewHolder.rl2=(RelativeLayout)convertView.findViewById(R.id.rl3);
			viewHolder.rl3=(RelativeLayout)convertView.findViewById(R.id.rl4);
			viewHolder.rl4=(RelativeLayout)convertView.findViewById(R.id.rl5);
			viewHolder.t1=(TextView)convertView.findViewById(R.id.tv_2);
			viewHolder.t2=(TextView)convertView.findViewById(R.id.tv11);
			viewHolder.t3=(TextView)convertView.findViewById(R.id.tv);
			viewHolder.t4=(TextView)convertView.findViewById(R.id.tv3);
			viewHolder.t5=(TextView)convertView.findViewById(R.id.tv33);
			viewHolder.t6=(TextView)convertView.findViewById(R.id.tv333);
			viewHolder.t7=(TextView)convertView.findViewById(R.id.tv3333);
			viewHolder.t8=(TextView)convertView.findViewById(R.id.tv8);
			viewHolder.iv1=(ImageView)convertView.findViewById(R.id.iv1);
			viewHolder.iv2=(ImageView)convertView.findViewById(R.id.iv2);
			viewHolder.iv3=(ImageView)convertView.findViewById(R.id.iv3);
			viewHolder.iv4=(ImageView)convertView.findViewById(R.id.iv4);
			viewHolder.iv5=(ImageView)convertView.findViewById(R.id.iv5);
			viewHolder.t11=(TextView)convertView.findViewById(R.id.tv2);
			viewHolder.t22=(TextView)convertView.findViewById(R.id.tv22);
			viewHolder.t33=(TextView)convertView.findViewById(R.id.tv222);
			viewHolder.t44=(TextView)convertView.findViewById(R.id.tv2222);
			// Gives these four views 2-pixel margins on every side, but only where their layout
			// params support margins; see setMargins.
			setMargins(viewHolder.t11, 2, 2, 2, 2); 
			setMargins(viewHolder.t22, 2, 2, 2, 2); 
			setMargins(viewHolder.t33, 2, 2, 2, 2); 
			setMargins(viewHolder.t44, 2, 2, 2, 2); 
			
			// Storing the holder lets the branch above reuse it when this view comes back as
			// convertView.
			convertView.setTag(viewHolder);
		}

		// 以上为ListView滑动流畅的核心代码，在getView()内不做任何事件监听设置
		updateViewHolder(viewHolder,
				(Map<String, Object>) getItem(position));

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
	private void updateViewHolder(
			EmployerListItemViewHolder viewHolder,
			Map<String, Object> data) {
		// Each text field falls back to an empty string when its key is missing or null; present
		// values must be Strings for the cast.
		String type=(String)(data.get("CHUTI_LEIXING")==null?"":data.get("CHUTI_LEIXING"));
		LogUtil.e("TAG", "===type==============" + type);
		// The "0" pattern drops the fraction and grouping, e.g. 3.0 becomes "3".
		String number=new DecimalFormat("0").format(data.get("XUHAO"));
		LogUtil.e("TAG", "===number==============" + number);
		String title=(String)(data.get("TIGAN")==null?"":data.get("TIGAN"));
		LogUtil.e("TAG", "===title==============" + title);
		String content1=(String)(data.get("XUANXIANG1")==null?"":data.get("XUANXIANG1"));
		LogUtil.e("TAG", "===content1==============" + content1);
		String content2=(String)(data.get("XUANXIANG2")==null?"":data.get("XUANXIANG2"));
		LogUtil.e("TAG", "===content2==============" + content2);
		String content3=(String)(data.get("XUANXIANG3")==null?"":data.get("XUANXIANG3"));
		LogUtil.e("TAG", "===content3==============" + content3);
		String content4=(String)(data.get("XUANXIANG4")==null?"":data.get("XUANXIANG4"));
		LogUtil.e("TAG", "===content4==============" + content4);
		String sd=(String)(data.get("SHIFOUMANYI")==null?"":data.get("SHIFOUMANYI"));
		LogUtil.e("TAG", "===satisfied==============" + sd);
		// The image in iv5 is picked by comparing SHIFOUMANYI against two fixed text values; any
		// other value sets no image here.
		if("满意".equals(sd)){
			viewHolder.iv5.setImageResource(R.drawable.hdmy);
		} else if("不满意".equals(sd)){
			viewHolder.iv5.setImageResource(R.drawable.hdbmy);
		}
		
		
		// DAAN picks one of four styled states. For value n, the nth of rl1 to rl4 gets
		// shape_fillet_full_6 and the others full_7. The nth of t11 to t44 gets shape_fillet_5
		// with app_background text, and the others get shape_fillet_4 with green text. Only the
		// nth of iv1 to iv4 is visible. For example, 2.0 highlights rl2, t22 and iv2.
		Double answer=(Double)data.get("DAAN");
		LogUtil.e("TAG", "===answer==============" + answer);
		// The comparison unboxes the Double, so DAAN must be present; 1.0 matches here.
		if(answer==1){
			viewHolder.rl1.setBackgroundResource(R.drawable.shape_fillet_full_6);
			viewHolder.rl2.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.rl3.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.rl4.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.t11.setBackgroundResource(R.drawable.shape_fillet_5);
			viewHolder.t11.setTextColor(context.getResources().getColor(R.color.app_background));
			viewHolder.t22.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t22.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.t33.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t33.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.t44.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t44.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.iv1.setVisibility(View.VISIBLE);
			viewHolder.iv2.setVisibility(View.GONE);
			viewHolder.iv3.setVisibility(View.GONE);
			viewHolder.iv4.setVisibility(View.GONE);
		}else if(answer==2){
			viewHolder.rl1.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.rl2.setBackgroundResource(R.drawable.shape_fillet_full_6);
			viewHolder.rl3.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.rl4.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.t11.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t11.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.t22.setBackgroundResource(R.drawable.shape_fillet_5);
			viewHolder.t22.setTextColor(context.getResources().getColor(R.color.app_background));
			viewHolder.t33.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t33.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.t44.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t44.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.iv1.setVisibility(View.GONE);
			viewHolder.iv2.setVisibility(View.VISIBLE);
			viewHolder.iv3.setVisibility(View.GONE);
			viewHolder.iv4.setVisibility(View.GONE);
		}else if(answer==3){
			viewHolder.rl1.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.rl2.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.rl3.setBackgroundResource(R.drawable.shape_fillet_full_6);
			viewHolder.rl4.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.t11.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t11.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.t22.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t22.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.t33.setBackgroundResource(R.drawable.shape_fillet_5);
			viewHolder.t33.setTextColor(context.getResources().getColor(R.color.app_background));
			viewHolder.t44.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t44.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.iv1.setVisibility(View.GONE);
			viewHolder.iv2.setVisibility(View.GONE);
			viewHolder.iv3.setVisibility(View.VISIBLE);
			viewHolder.iv4.setVisibility(View.GONE);
		}else if(answer==4){
			viewHolder.rl1.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.rl2.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.rl3.setBackgroundResource(R.drawable.shape_fillet_full_7);
			viewHolder.rl4.setBackgroundResource(R.drawable.shape_fillet_full_6);
			viewHolder.t11.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t11.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.t22.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t22.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.t33.setBackgroundResource(R.drawable.shape_fillet_4);
			viewHolder.t33.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.t44.setBackgroundResource(R.drawable.shape_fillet_5);
			viewHolder.t44.setTextColor(context.getResources().getColor(R.color.app_background));
			viewHolder.iv1.setVisibility(View.GONE);
			viewHolder.iv2.setVisibility(View.GONE);
			viewHolder.iv3.setVisibility(View.GONE);
			viewHolder.iv4.setVisibility(View.VISIBLE);
		}
		
		// All seven texts are set on every bind, so a recycled row never keeps text from an
		// earlier question.
		viewHolder.t1.setText(type);
		viewHolder.t2.setText(number);
		viewHolder.t3.setText(title);
		viewHolder.t4.setText(content1);
		viewHolder.t5.setText(content2);
		viewHolder.t6.setText(content3);
		viewHolder.t7.setText(content4);
		LogUtil.e("TAG", "===========end");
	}

	/**
	 * Replaces the list reference and redraws right away through update().
	 */
	public void update(List<Map<String, Object>> data) {
		this.employerList = data;
		update();
	}

	/**
	 * Adopts the given list and then empties it, so the caller's list is cleared as well and
	 * getCount returns 0 after the redraw.
	 */
	public void clear(List<Map<String, Object>> data) {
		employerList = data;
		data.clear();
		update();
	}

	/**
	 * Appends into the current list, which is the caller's earlier list when it came from update
	 * or add. It does not notify, so call update() afterward.
	 */
	public void add(List<Map<String, Object>> data) {
		if (employerList == null) {
			employerList = data;
		} else {
			employerList.addAll(data);
		}
	}

	/**
	 * Makes the ListView call getCount and getView again; it runs on whatever thread calls it.
	 */
	public void update() {
		notifyDataSetChanged();
	}
	
	  /**
	   * Sets the four margins in pixels and requests a new layout. Views whose params are not
	   * MarginLayoutParams are left unchanged, and v must not be null.
	   */
	  public static void setMargins (View v, int l, int t, int r, int b) {
          if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
              ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
              p.setMargins(l, t, r, b);
              v.requestLayout();
          }
	  }

}
