/*
 * Plain holder for the text and layout views of one order row. It has no behaviour, and callers
 * fill and read its public fields directly.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

public class Order_Info_Holder {

	/*************** 订单 *************/
	
	// 订单号
	public TextView order_code;
	// 产生订单
	public TextView order_app_time;
	// 工作时间
	public TextView order_time;
	// 工作时长
	public TextView order_time_long;
	// 工作价格
	public TextView order_price;
	// 服务类型 
	public TextView order_type;
	// 订单状态
	public TextView order_state;
	// 取消订单
	public TextView qx_order;
	
	public LinearLayout order_item_xdsj_layout;
	public TextView order_item_fwsj;
	public TextView order_item_fwsc;
	public LinearLayout layout_fwsc;
	public TextView order_item_xs;
	
}
