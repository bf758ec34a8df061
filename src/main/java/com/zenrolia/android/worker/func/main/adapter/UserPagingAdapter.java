/*
 * Shows menu entries, each a UserPaging with a name, an icon resource name and a target screen,
 * and opens that screen when an entry is tapped. The list passed to the constructor is used
 * directly. It must not be null, because getCount reads its size.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.UserPaging;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UserPagingAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserPaging> mList;
	
	public UserPagingAdapter(Context context, List<UserPaging> list){
		mContext=context;
		mList=list;
		
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserPaging userPaging=mList.get(position);
		AppItem holder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.adpt_paging_item,null);
			holder=new AppItem();
			holder.rl=(RelativeLayout)convertView.findViewById(R.id.rl);
			holder.ll=(LinearLayout)convertView.findViewById(R.id.tips_ll);
			holder.iv1=(ImageView)convertView.findViewById(R.id.image_iv);
			holder.iv2=(ImageView)convertView.findViewById(R.id.tips);
			holder.tv2=(TextView)convertView.findViewById(R.id.name);
			
			convertView.setTag(holder);
		}else{
			holder=(AppItem)convertView.getTag();
		}
		
		holder.tv2.setText(userPaging.getName());
		

		// 按名称查找图标资源，找不到时使用默认图标
		int imageResId = mContext.getResources().getIdentifier(
				     userPaging.getImageStr(), "drawable",
				     mContext.getPackageName());
		holder.iv1.setImageResource(imageResId == 0 ? R.drawable.user_02
				     : imageResId);
		
		
		holder.rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap is logged as an analytics event keyed by the entry's name before the
				// screen opens.
				MobclickAgent.onEvent(mContext, userPaging.getName());
				// The target is the class of the object returned by getActivity(). The extras
				// depend on the entry's display name, so renaming a label changes what data its
				// screen receives. An entry whose name matches no branch opens with no extras.
				Intent intent=new Intent(mContext, userPaging.getActivity().getClass());
				if("积分记录".equals(userPaging.getName())){
					intent.putExtra("jfjl", userPaging.getNumber());
				}else if("预约记录".equals(userPaging.getName())){
					// The reservation-records entry passes no extra. Instead it resets the shared
					// static page counter to 0 before the screen starts.
					About_CurrentPage.reservation_interview_currentPage=0;
				}else if("钱包返现".equals(userPaging.getName())){
					intent.putExtra("balance", userPaging.getAttached());
				}else if("充值话费".equals(userPaging.getName())){
					intent.putExtra("tw", userPaging.getAttached());
				}else if("举报重奖".equals(userPaging.getName())){
					// The report entry calls deleteReport on the application instance before its
					// screen opens.
					Baomu51Application.getInstance().deleteReport();
				}else if("生日".equals(userPaging.getName())){
					intent.putExtra("birth", userPaging.getAttached());
				}
				mContext.startActivity(intent);
			}
		});
		
		
		return convertView;
	}

	class AppItem {
		ImageView iv1,iv2;
		LinearLayout ll;
		TextView tv1,tv2;
		RelativeLayout rl;
		FrameLayout fl;
	}
}
