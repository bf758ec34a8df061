/*
 * Process-wide counters held in public static ints, each starting at zero. Any class can read or
 * overwrite them without synchronization. Their values persist across activities until the process
 * ends or code resets them, so a screen that does not reset its counter starts from the value left
 * by earlier use.
 */
package com.zenrolia.android.worker.inf.util;

public class About_CurrentPage {
	public static int uploaded=0;
	/*页数*/
	public static int currentPage=0;
	public static int qd_currentPage=0;
	public static int qdjl_currentPage=0;
	public static int dtls_currentPage=0;
	public static int dtxq_currentPage=0;
	//签到详情
	public static int qiandao_currentPage=0;
	//雇主评价
	public static int guzhupinjia_currentPage=0;
	//图片记录日期
	public static int tupianjiluriqi_currentPage=0;
	//图片记录
	public static int tupianjilu_currentPage=0;
	//工资明细
	public static int salary_currentPage=0;
	//支付明细
	public static int payment_details_currentPage=0;
	//提现历史
	public static int withdraw_history_currentPage=0;
	public static int ces_history=0;
	//预约面试
	public static int reservation_interview_currentPage=0;
	//通知列表
	public static int notification_list_currentPage=0;
	//热线拨打
	public static int advisory_hotline_currentPage=0;
	//阿姨QQ群
	public static int aunt_qq_group_currentPage=0;
	public static int wfh=0;
	//城市选择器返回页
	public static int city_selector_currentPage=0;
}
