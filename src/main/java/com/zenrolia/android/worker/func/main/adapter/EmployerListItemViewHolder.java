package com.zenrolia.android.worker.func.main.adapter;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 
 * EmployerList ViewHolder
 * 
 */
public class EmployerListItemViewHolder {

	/**
	 * This holder is shared by several adapters. Each adapter looks up only the fields in its own
	 * row layout and reads the holder back from the view tag, so every other field stays null.
	 */
	public TextView //
			city_address, // 门店地址
			ces_history_store, // 考试历史门店
			ces_history_name, // 考试历史姓名
			ces_history_tel, // 考试历史电话
			ces_history_time, // 考试历史时间
			city_selector_code, // 城市选择代码
			city_selector_store, // 城市选择门店
			city_address_content, // 门店地址内容
			shop_phone, // 门店电话
			address_phonenum, // 地址电话
			answer_time, // 答题时间
			partingcar_history_count, // 停车费记录次数
			partingcar_history_money, // 停车费记录报销费用
			partingcar_history_state, // 停车费记录状态
			partingcar_history_time, // 停车费记录时间
			singinlxr, // 打工签到联系人
			partingcar_history_total, // 停车费记录总计
			pxxx, // 培训信息
			pxzt, // 认证培训状态
			fwxm, // 服务项目
			leixing, // 服务类型
			gzbh, // 工作编号
			salary_history_name, // 工资历史姓名
			salary_history_time, // 工资历史日期
			salary_history_money, // 工资历史的生意
			withdraw_cash_amount, // 提现金额
			withdraw_cash_application_time, // 申请提现时间
			withdraw_cash1, // 银行卡户名1
			withdraw_cash2, // 银行卡户名2
			withdraw_cash3, // 银行卡户名3
			withdraw_cash_processing_time, // 提现处理时间
			withdraw_cash_history_state, // 提现状态
			customer_evaluation_content, // 用户的评价
			customer_evaluation_date, // 用户评价日期
			customer_evaluation_phone, // 用户电话
			exchange_sj, // 兑换实际库
			exchange_jifen, // 兑换积分
			exchange_lx, // 兑换阶段
			exchange_status, // 兑换状态
			orders, // 待服务订单(美甲)
			bmlx, // 报名课程(美甲)
			qdzt, // 是否签到(美甲)
			ordersNum, // 已服务订单数(美甲)
			daduishu, // 答对数(美甲)
			xiangmu, // 项目(美甲)
			shijian, // 时间(美甲)
			dacuoshu, // 答错数(美甲)
			exchange_phone, // 兑换电话
			integral_jifen, // 积分积分
			integral_lx, // 积分阶段
			integral_sj, // 积分实际库
			singinmendian, // 打工签到门店
			singintime, // 打工签到时间
			singinzt, // 打工签到领取工作状态
			ri_person, // 日志联系人
			ri_location, // 日志地址
			ri_phone_tv, // 日志电话
			ri_time, // 日志时间
			jtzz, // 交通总计
			pxrq, // 培训日期
			ssgs, // 所属公司
			dizhi,// 地址
			lxdh_tv, // 联系电话
			dtls_item_timu, // 题目显示
			dtls_item_timuA, // 题目选项A
			dtls_item_timuB, // 题目选项B
			dtls_item_timuC, // 题目选项C
			dtls_item_timuD, // 题目选项D
			dtls_item_timuE, // 题目选项E
			t33, t44, t6, t7, t8, t11, t22, t1, t2, t3, t4, t5, selector_city,
			ncgz, kfls; // 模拟考试
	public RadioButton //
			timuA, // 选项A
			timuB, // 选项B
			timuC, // 选项C
			timuD, // 选项D
			timuE; // 选项E
	public FrameLayout fl, fl1, fl2, fl3;
	public Button lxdh, city_address_phone_btn; // 电话按钮
	/**
	 * city_selector_image is filled later by the DownImage callback, not during the bind.
	 */
	public ImageView // 显示图片
	ces_history_img, city_selector_image, nl_point, iv1, iv2, iv3, iv4, iv5;
	/**
	 * In CityAddressAdapter, address_item opens the map screen and shop_video_layout opens the
	 * video player.
	 */
	public LinearLayout // 地址栏和电话记录
			ri_phone_ll, address_item, shop_video_layout, llxdh, ll1, ll2,
			shanghujilu_over, shanghujilu_dark, shanghujilu_light;
	public RatingBar customer_evaluation_ratingbar; // 用户的评价水平线
	/**
	 * layout_dianzhang and layout_kfone through layout_kfthree each open the dialer for their own
	 * number, or show a toast when there is none.
	 */
	public RelativeLayout // 点进去的布局
	rl, rl1, rl2, rl3, rl4, rl5, layout_dianzhang, layout_kfone, layout_kftwo,
			layout_kfthree;
	public Button singinlq; // 打工签到领取打工
	public TextView nl_title, nl_content, nl_time;

	public LinearLayout layoutpostInvalidate; // 签到布局
}
