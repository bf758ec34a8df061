/*
 * Binds order rows (order number, product name, total price, order time and status) into a
 * ListView, caching each row's child views in an Order_Info_Holder kept as the row's tag. getView
 * inflates or reuses a row, then updateViewHolder fills it from one map of the shared list. For
 * orders waiting on payment it shows an action button. A click on that button is routed by the
 * SHIFOUXUYAOJIANSHOURU flag and the product name to an insurance, phone-recharge or payment
 * screen. The list is held by reference and replaced or extended through update, clear and add,
 * each of which refreshes the view. Other members build a dialog and a request envelope for
 * cancelling an order, and qxhandler marks a row cancelled when it receives a message.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.InsuranceDoneActivity;
import com.zenrolia.android.worker.func.main.InsuranceOrderActivity;
import com.zenrolia.android.worker.func.main.OrderActivity;
import com.zenrolia.android.worker.func.main.RechargeOrderActivity;
import com.zenrolia.android.worker.func.main.ZhiFuActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 金额明细适配器类
 */
public class OrederListViewAdapter extends BaseAdapter {
    /**
     * The rows to show: the same list object the caller passed in, so update, clear and add act on
     * it directly, and outside changes to it appear after the next refresh.
     */
    private List<Map<String, Object>> order_rList;
    Handler handler_aunt_info = null;
    // 取消订单后将当前条目状态改为已取消
    Handler qxhandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The row index comes from the position field, not from the message, and the status is
            // overwritten with the cancelled text before the list is redrawn.
            order_rList.get(position).put("DINGDANZHUANGTAI", "已取消");
            notifyDataSetChanged();
        }
    };
    private Dialog back_Dialog;
    private String type;
    private String ddbh;
    private TextView back_qx, back_qd;
    /**
     * Scratch values overwritten each time a row is bound, so after scrolling they hold whichever
     * row was drawn last; the click handler reads its own copies from the tapped row's map
     * instead.
     */
    private String zongjia, id, state;
    private int position;
    private OrderActivity mActivity;

    /**
     * 金额明细适配器类
     *@param mActivity
     *        活动的上下文实例
     *@param order_rList
     *        请求的返回的列表数据
     *@param handler_aunt_info
     *		      外部传入的Handler
     */
    public OrederListViewAdapter(OrderActivity mActivity, List<Map<String, Object>> order_rList, Handler handler_aunt_info) {
        super();
        // Keeps the caller's list by reference rather than copying it.
        this.order_rList = order_rList;
        this.mActivity = mActivity;
        this.handler_aunt_info = handler_aunt_info;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which the ListView treats as empty.
        return order_rList == null ? 0 : order_rList.size();
    }

    @Override
    public Object getItem(int position) {
        return order_rList == null ? null : order_rList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row map's hash, so it changes when the map's contents change, and two rows
        // with equal maps get the same id; a null or empty list gives 0.
        return order_rList == null || order_rList.isEmpty() ? 0 : order_rList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order_Info_Holder viewHolder;
        // A new row is inflated and its child views are looked up once, then stored as the tag, so
        // recycled rows skip findViewById entirely.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.order_item, null);

            viewHolder = new Order_Info_Holder();
            viewHolder.order_code = (TextView) convertView.findViewById(R.id.code_text);
            viewHolder.order_state = (TextView) convertView.findViewById(R.id.order_state);
            viewHolder.order_time_long = (TextView) convertView.findViewById(R.id.appoint_hour_work_time_long);
            viewHolder.order_type = (TextView) convertView.findViewById(R.id.appoint_hour_work_type);
            viewHolder.order_time = (TextView) convertView.findViewById(R.id.appoint_hour_work_time);
            viewHolder.order_price = (TextView) convertView.findViewById(R.id.appoint_hour_work_price);
            viewHolder.order_app_time = (TextView) convertView.findViewById(R.id.appoint_hour_work_appoint_time);
            viewHolder.qx_order = (TextView) convertView.findViewById(R.id.qx_order);
            viewHolder.order_item_xs = (TextView) convertView.findViewById(R.id.order_item_xs);
            viewHolder.order_item_fwsc = (TextView) convertView.findViewById(R.id.order_item_fwsc);
            viewHolder.order_item_xdsj_layout = (LinearLayout) convertView.findViewById(R.id.order_item_xdsj_layout);
            viewHolder.order_item_fwsj = (TextView) convertView.findViewById(R.id.order_item_fwsj);
            viewHolder.layout_fwsc = (LinearLayout) convertView.findViewById(R.id.layout_fwsc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Order_Info_Holder) convertView.getTag();
        }

        // The unchecked cast relies on every list element being a Map<String, Object>.
        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position), position);
        return convertView;
    }

    @SuppressLint("NewApi")
    private void updateViewHolder(Order_Info_Holder viewHolder, final Map<String, Object> data, int position) {
        // DINGDANHAO must be a Number: DecimalFormat("0") rounds it to a whole number, so 20190.0
        // becomes "20190", and a null or non-numeric value makes format throw
        // IllegalArgumentException.
        id = new DecimalFormat("0").format(data.get("DINGDANHAO"));
        viewHolder.order_code.setText(id);// 订单号
        type = (String) data.get("SHANGPINMINGCHENG");
        viewHolder.order_time_long.setText(type);// 金额类型
        // A missing ZONGJIA shows as "0元".
        if (data != null && data.get("ZONGJIA") != null) {
            zongjia = data.get("ZONGJIA").toString();
            // The order's own amount, without a trailing ".0": "99.90" -> "99.9", "100.0" -> "100".
            zongjia = new DecimalFormat("0.##").format(Double.valueOf(zongjia));
        } else {
            zongjia = "0";
        }
        viewHolder.order_type.setText(zongjia + "元");// 总价
        state = (String) data.get("DINGDANZHUANGTAI");
        viewHolder.order_time.setText((String) data.get("XIADANSHIJIAN"));

        // Only the exact status "支付等待" gets the action button, and the status label is hidden so
        // the two never show together. Every branch sets both views' visibility because a recycled
        // row may still be in the other state.
        if (state != null && state.equals("支付等待")) {
            viewHolder.order_state.setVisibility(View.GONE);
            viewHolder.qx_order.setVisibility(View.VISIBLE);
            viewHolder.qx_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read from the captured row map, not from the adapter's scratch
                    // fields, so the click acts on the tapped row even after other rows have been
                    // bound.
                    final String flag = (String) data.get("SHIFOUXUYAOJIANSHOURU");
                    String zongjias = "";// 总价
                    if (data != null && data.get("ZONGJIA") != null) {
                        zongjias = data.get("ZONGJIA").toString();
                    }
                    // Formats the amount as the displayed price does, so "100.0" becomes "100"; an
                    // absent total stays "" and is passed on empty.
                    if(!"".equals(zongjias)){
                        zongjias=new DecimalFormat("0.##").format(Double.valueOf(zongjias));
                    }

                    final String id = new DecimalFormat("0").format(data.get("DINGDANHAO"));
                    String type = (String) data.get("SHANGPINMINGCHENG");
                    // "是" opens InsuranceDoneActivity and then calls the application's exit; "否"
                    // picks a screen by product name; any other flag, null included, does nothing.
                    if ("是".equals(flag)) {
                        mActivity.startActivity(new Intent(mActivity, InsuranceDoneActivity.class));
                        Baomu51Application.getInstance().exit();
                    } else if ("否".equals(flag)) {
                        // Every target screen gets the order id and product name. The amount goes
                        // under "zongjia" for this screen and the insurance screen, but under
                        // "huafeimianzhi" for the phone-recharge screen.
                        if("阿姨宝充值".equals(type)){
                            Intent intent = new Intent(mActivity, ZhiFuActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("type", type);
                            intent.putExtra("zongjia", zongjias);
                            LogUtil.e("TAG","=======qx_order========"+zongjia);
                            mActivity.startActivity(intent);
                        }else if("话费充值".equals(type)) {
                            Intent intent = new Intent(mActivity,RechargeOrderActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("type", type);
                            intent.putExtra("huafeimianzhi", zongjias);
                            // Concatenating with "" turns a missing phone number or balance into
                            // the text "null" rather than a null extra.
                            intent.putExtra("phone", ""+data.get("SHOUJIHAO"));
                            intent.putExtra("ayibao", ""+data.get("AYIBAOYUE"));
                            LogUtil.e("TAG","=======qx_order========"+zongjia);
                            mActivity.startActivity(intent);
                        }else {
                            Intent intent = new Intent(mActivity, InsuranceOrderActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("type", type);
                            intent.putExtra("zongjia", zongjias);
                            LogUtil.e("TAG","=======qx_order========"+zongjia);
                            mActivity.startActivity(intent);

                        }
                    }
                }
            });
        } else if (state != null && state.equals("支付成功")) {
            viewHolder.order_state.setText(state);
            viewHolder.order_state.setVisibility(View.VISIBLE);
            viewHolder.qx_order.setVisibility(View.GONE);
        } else {
            viewHolder.order_state.setText(state);
            viewHolder.order_state.setVisibility(View.VISIBLE);
            viewHolder.qx_order.setVisibility(View.GONE);
        }
    }

    // 取消下单
    private void ShowAlertDialog() {
        // An AlertDialog with no content is created and shown first; touching outside it dismisses
        // it.
        back_Dialog = new AlertDialog.Builder(mActivity).create();
        back_Dialog.show();
        back_Dialog.getWindow();
        back_Dialog.setCanceledOnTouchOutside(true);
        back_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogMethod();
            }
        });
        // Confirm closes the dialog before starting the cancel request.
        back_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogMethod();
                quxiaoOrder();
            }
        });
    }

    public void quxiaoOrder() {
        Thread appointmentThread = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });
        appointmentThread.start();
    }

    private Map<String, String> mkSearchEmployerQueryStringMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("id", ddbh);
        return mkQueryStringMap(dataMap);
    }

    /**
     * Builds the request envelope from fixed version, sign, data type, token and API key values.
     * It also sets the device id as client id, a random UUID as request id and the current time in
     * milliseconds, then adds the data map serialized to JSON.
     */
    private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
        ReqProtocol reqProtocol = new ReqProtocol();
        reqProtocol.setVersion("1.0");
        reqProtocol.setSign("1");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("2");
        final TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission at runtime.
        final String clientId = telephonyManager.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("1");
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());
        if (dataMap != null) {
            String data = null;
            // If serialization throws, data stays null and the envelope carries null data.
            try {
                data = SingletonHolder.OBJECT_MAPPER
                        .writeValueAsString(dataMap);
            } catch (IOException e) {
            }
            reqProtocol.setData(data);
        }
        return reqProtocol.toRequestMap();
    }

    private void dismissDialogMethod() {
        // Does nothing when no dialog was created or it is already closed.
        if (back_Dialog != null && back_Dialog.isShowing()) {
            back_Dialog.dismiss();
        }
    }

    /**
     * Replaces the list reference, so later clear or add calls act on the new list.
     */
    public void update(List<Map<String, Object>> data) {
        order_rList = data;
        notifyDataSetChanged();
    }

    /**
     * Empties the passed list in place and adopts it as the adapter's list, so the caller loses
     * its contents too; a null argument throws NullPointerException.
     */
    public void clear(List<Map<String, Object>> data) {
        order_rList = data;
        order_rList.clear();
        notifyDataSetChanged();
    }

    /**
     * With no list yet, the given list is adopted as is; otherwise its items are appended to the
     * current list, which must support addAll.
     */
    public void add(List<Map<String, Object>> data) {
        if (order_rList == null) {
            order_rList = data;
        } else {
            order_rList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void update() {
        notifyDataSetChanged();
    }

    /**
     * True for any non-null list, including an empty one.
     */
    public boolean hasData() {
        if (order_rList != null)
            return true;
        else
            return false;
    }
}
