/*
 * Holds the worker app's shared settings as static fields: a service root with many relative
 * endpoint paths, fixed Chinese display labels, fragment ids and tags, integer message and request
 * codes, and timing and map zoom values. Nearly every field is a compile-time constant, so javac
 * copies its value into each class that reads it. The only values computed at run time are the
 * upload endpoints, which are built once when the class is initialized. One non-final flag is the
 * only state here that can change.
 */
package com.zenrolia.android.worker.inf.app;

/**
 * 
 * 类名：Constants<br>
 * 功能：全局参数定义类<br>
 * 详细：全局参数定义类<br>
 * 
 */
public class Constants {
	
	/**
	 * 调试日志Tag
	 */
	public static final String LOG_TAG_DEBUG = "homecare";
	/**
	 * io操作的调试日志
	 */
	public static final String LOG_TAG_IO_DEBUG = "IO_DEBUG";
	/**
	 * io文件错误 异常日志
	 */
	public static final String LOG_TAG_IO_EXCEPTION = "IO_EXCEPTION";
	
	/**
	 * The template holds the tokens SHARE_ID and USER_ID twice each, once in the path and once in
	 * the query, so a single replace-all per token fills both places. A replace that swaps only
	 * the first match would leave the query half filled.
	 */
	public static final String FVO_URL =  "http://www.iermu.com/video/SHARE_ID/USER_ID?shareid=SHARE_ID&uk=USER_ID";
	
	/**
	 * The root has no trailing slash and every relative path below starts with one, so plain
	 * concatenation gives exactly one separator. Because the field is a compile-time constant,
	 * changing it means recompiling every class that reads it, not just this one.
	 */
	public static final String BASEURL =  "https://www.homecare.example/wcfayi";
	
	/**
	 * Unlike the relative paths, this is a complete page address that is used as is, with nothing
	 * appended to it.
	 */
	public static final String HEE_URL = "https://www.homecare.example/baikeshouye.html";
	
	/**
	 * 自动更新标志
	 */
	public static final String AUTOUPDATE = "0";
	/**
	 * 分享组件描述符
	 */
	public static final String DESCRIPTOR = "com.umeng.share";
	
	//阿姨钱包接口
	public static final String i_g_ayibao="/appdata.svc/i_g_ayibao";
	//阿姨保险
	public static final String i_g_panduanayibaoxian="/appdata.svc/i_g_panduanayibaoxian";
	//开关状态
	public static final String i_g_ayikaiguanzhuangtai="/appdata.svc/i_g_ayikaiguanzhuangtai";
	//紧急联系方式
	public static final String i_g_jinjilianxifangshi="/appdata.svc/i_g_jinjilianxifangshi";
	//城市
	public static final String i_g_huoquchengshi="/appdata.svc/i_g_huoquchengshi";
	//培训教师
	public static final String i_g_peixunjiaoshi="/appdata.svc/i_g_peixunjiaoshi";
	//培训介绍
	public static final String i_g_peixunjieshao="/appdata.svc/i_g_peixunjieshao";
	//培训机构班级
	public static final String i_g_peixunjigoubanji="/appdata.svc/i_g_peixunjigoubanji";
	//阿姨标签
	public static final String i_g_ayibiaoqian="/appdata.svc/i_g_ayibiaoqian";
	//家政百科
	public static final String i_g_jiazhengbaikedizhi="/appdata.svc/i_g_jiazhengbaikedizhi";
	//分公司列表
	public static final String i_g_fengongsiliebiao="/appdata.svc/i_g_fengongsiliebiao";
	/**
	 * From here on, each path is the shared "/appdata.svc/" prefix followed by a last segment
	 * equal to the field's own name. The one exception is i_p_ksdl_yzm, whose segment is
	 * i_p_yanzhengma. A field added here should keep that pattern, so names and paths can be
	 * matched by eye.
	 */
	public static final String i_p_shifouxuyaojianshouru="/appdata.svc/i_p_shifouxuyaojianshouru";
	//微信签名参数
	public static final String i_p_weixinMD5Sign="/appdata.svc/i_p_weixinMD5Sign";
	//支付宝签名参数
	public static final String i_p_alipayRSASign="/appdata.svc/i_p_alipayRSASign";
	//修改个人信息
	public static final String i_p_xiugaigerenxinxi="/appdata.svc/i_p_xiugaigerenxinxi";
	//开关通知
	public static final String i_p_kaiguangtongzhi="/appdata.svc/i_p_kaiguangtongzhi";
	//快速登录
	public static final String i_p_kuaisudenglu="/appdata.svc/i_p_kuaisudenglu";
	//快速登录验证码
	public static final String i_p_ksdl_yzm="/appdata.svc/i_p_yanzhengma";
	//紧急联系方式补充
	public static final String i_p_jinjilianxifangshibuchong="/appdata.svc/i_p_jinjilianxifangshibuchong";
	//订单图片
	public static final String i_p_dingdantupian="/appdata.svc/i_p_dingdantupian";
	//注册申请
	public static final String i_p_zhuce="/appdata.svc/i_p_zhuce";
	//注册补充
	public static final String i_p_zhucebuchong="/appdata.svc/i_p_zhucebuchong";
	
	//阿姨诚信分明细
	public static final String i_g_ayichenxinfenmingxi="/appdata.svc/i_g_ayichenxinfenmingxi";
	
	//抢单申请
	public static final String i_p_qiangdan="/appdata.svc/i_p_qiangdan";
	//抢单滚动显示
	public static final String i_g_qiangdangundong="/appdata.svc/i_g_qiangdangundong";
	//抢单列表
	public static final String i_g_qiangdanliebao="/appdata.svc/i_g_qiangdanliebao";
	//抢单详情
	public static final String i_g_qiangdanxiangqing="/appdata.svc/i_g_qiangdanxiangqing";
	//抢单记录
	public static final String i_g_qiangdanjilu="/appdata.svc/i_g_qiangdanjilu";
	//登录
	public static final String i_g_denglu="/appdata.svc/i_g_denglu";
	//个人资料
	public static final String i_g_ayixiangqing="/appdata.svc/i_g_ayixiangqing";
	//用户列表
	public static final String i_g_yonghuliebiao="/appdata.svc/i_g_yonghuliebiao";
	//附近用户列表
	public static final String i_g_yonghuliebiaofujin="/appdata.svc/i_g_yonghuliebiaofujin";
	//重置密码
	public static final String i_p_chongzhimima="/appdata.svc/i_p_chongzhimima";
	//图片记录
	public static final String i_g_ayitupianjilu="/appdata.svc/i_g_ayitupianjilu";
	//图片记录日期
	public static final String i_g_ayitupianjiluriqi="/appdata.svc/i_g_ayitupianjiluriqi";
	//反馈
	public static final String i_p_fankui="/appdata.svc/i_p_fankui";
	//申请工资卡历史
	public static final String i_g_shenqinggongzikalishi="/appdata.svc/i_g_shenqinggongzikalishi";
	//用户详情
	public static final String i_g_yonghuxiangqing="/appdata.svc/i_g_yonghuxiangqing";
	//签到操作
	public static final String i_g_qiandaocaozuo="/appdata.svc/i_g_qiandaocaozuo";
	//签到
	public static final String i_g_qiandao="/appdata.svc/i_g_qiandao";
	//阿姨宝收益图
	public static final String i_g_ayibaoshouiyitu="/appdata.svc/i_g_ayibaoshouiyitu";
	//阿姨宝明细
	public static final String i_g_ayibaomingxi="/appdata.svc/i_g_ayibaomingxi";
	/**
	 * Follows the i_g_ayibao family above. Each member of that family is a separate path, and none
	 * is built from another.
	 */
	public static final String i_g_ayibaoxianjilu="/appdata.svc/i_g_ayibaoxianjilu";
	//阿姨宝理财
	public static final String i_g_ayibaolicai="/appdata.svc/i_g_ayibaolicai";
	//阿姨预约记录
	public static final String i_g_ayiyuyuejilu="/appdata.svc/i_g_ayiyuyuejilu";
	//小时工订单记录
	public static final String i_g_ayixiaoshigongdingdanjilu="/appdata.svc/i_g_ayixiaoshigongdingdanjilu";
	
	//支付接口
	public static final String i_p_ayibaozhifu="/appdata.svc/i_p_ayibaozhifu";
	
	//我的订单
	public static final String i_g_wodedingdan="/appdata.svc/i_g_wodedingdan";
	//提交位置
	public static final String i_g_tijiaoweizhi="/appdata.svc/i_g_tijiaoweizhi";
	
	//答题
	public static final String i_g_ayidati="/appdata.svc/i_g_ayidati";
	/**
	 * This pair repeats the shape of i_g_ayitupianjilu and i_g_ayitupianjiluriqi: the second path
	 * is the first with "riqi" appended.
	 */
	public static final String i_g_ayidatijilu="/appdata.svc/i_g_ayidatijilu";
	/**
	 * Note that "riqi" is added to the whole segment, not inserted inside it.
	 */
	public static final String i_g_ayidatijiluriqi="/appdata.svc/i_g_ayidatijiluriqi";
	//试题回顾
	public static final String i_g_shitihuigu="/appdata.svc/i_g_shitihuigu";
	//活动
	public static final String i_g_ayihuodong="/appdata.svc/i_g_ayihuodong";
	//快报
	public static final String i_g_ayikuaibao="/appdata.svc/i_g_ayikuaibao";
	/**
	 * Has no label comment of its own. The "活动" and "快报" comments above it do not cover it.
	 */
	public static final String i_g_ayilixipaihang="/appdata.svc/i_g_ayilixipaihang";
	//培训记录
	public static final String i_g_ayipeixunjilu="/appdata.svc/i_g_ayipeixunjilu";
	/**
	 * Shares the i_g_ayipeixun stem with the field above but is a separate endpoint.
	 */
	public static final String i_g_ayipeixunlishi="/appdata.svc/i_g_ayipeixunlishi";
	//培训视频
	public static final String i_g_peixunshipin="/appdata.svc/i_g_peixunshipin";
	//培训直播
	public static final String i_g_peixunzhibo="/appdata.svc/i_g_peixunzhibo";
	//培训报名
	public static final String i_p_peixunbaoming="/appdata.svc/i_p_peixunbaoming";
	//评价记录
	public static final String i_g_ayipingjiajilu="/appdata.svc/i_g_ayipingjiajilu";
	/**
	 * This and the next field share one stem and differ only in the i_g_ / i_p_ start, both in the
	 * name and in the path.
	 */
	public static final String i_g_ayipingjiakefujilu="/appdata.svc/i_g_ayipingjiakefujilu";
	/**
	 * Paired with the field above. Only the leading letter of the name and of the segment differs.
	 */
	public static final String i_p_ayipingjiakefu="/appdata.svc/i_p_ayipingjiakefu";
	//签到记录
	public static final String i_g_ayiqiandaojilu="/appdata.svc/i_g_ayiqiandaojilu";
	/**
	 * Placed after the sign-in record path but has a distinct segment, so it is a separate
	 * endpoint, not a variant of that one.
	 */
	public static final String i_p_qiandaolingjifen="/appdata.svc/i_p_qiandaolingjifen";
	//阿姨QQ群
	public static final String i_g_ayiqqqun="/appdata.svc/i_g_ayiqqqun";
	//上传历史
	public static final String i_g_ayishangchuanlishi="/appdata.svc/i_g_ayishangchuanlishi";
	//手机充值
	public static final String i_g_ayishoujichongzhijilu="/appdata.svc/i_g_ayishoujichongzhijilu";
	/**
	 * This and the next field are two different recharge segments under the "手机充值" heading.
	 * Neither is derived from the record path above them.
	 */
	public static final String i_p_shoujichongzhi="/appdata.svc/i_p_shoujichongzhi";
	/**
	 * Second recharge path. Its segment differs from the one above.
	 */
	public static final String i_p_chongzhihuafei="/appdata.svc/i_p_chongzhihuafei";
	//收支记录
	public static final String i_g_ayishouzhijilu="/appdata.svc/i_g_ayishouzhijilu";
	/**
	 * The record path and this detail path sit under one heading but are two different segments.
	 */
	public static final String i_g_ayishouzhimingxi="/appdata.svc/i_g_ayishouzhimingxi";
	//提现
	public static final String i_g_ayitixianjilu="/appdata.svc/i_g_ayitixianjilu";
	/**
	 * Follows the pairing of one record path with one action path that is also used for exchange,
	 * reporting and points below.
	 */
	public static final String i_p_tixian="/appdata.svc/i_p_tixian";
	//通知记录
	public static final String i_g_ayitongzhijilu="/appdata.svc/i_g_ayitongzhijilu";
	//保险类型
	public static final String i_g_bm_baoxian_leixing="/appdata.svc/i_g_bm_baoxian_leixing";
	//返现说明
	public static final String i_g_bm_fanxianshuoming="/appdata.svc/i_g_bm_fanxianshuoming";
	//兑换
	public static final String i_g_duihuanjilu="/appdata.svc/i_g_duihuanjilu";
	/**
	 * Action counterpart of i_g_duihuanjilu.
	 */
	public static final String i_p_duihuan="/appdata.svc/i_p_duihuan";
	//分享奖励描述
	public static final String i_g_fenxiangjianglimiaoshu="/appdata.svc/i_g_fenxiangjianglimiaoshu";
	//工资卡
	public static final String i_g_gongzikaliebiao="/appdata.svc/i_g_gongzikaliebiao";
	/**
	 * The salary-card group, from the list path through this line to i_p_morengongzika, is five
	 * separate paths, each with its own segment.
	 */
	public static final String i_g_gongzikazhuangtai="/appdata.svc/i_g_gongzikazhuangtai";
	/**
	 * Third of the salary-card paths.
	 */
	public static final String i_p_shenqinggongzika="/appdata.svc/i_p_shenqinggongzika";
	/**
	 * Fourth of the salary-card paths.
	 */
	public static final String i_p_tianjiagongzika="/appdata.svc/i_p_tianjiagongzika";
	/**
	 * Fifth of the salary-card paths.
	 */
	public static final String i_p_jiebanggongzika="/appdata.svc/i_p_jiebanggongzika";
	/**
	 * Last of the salary-card group.
	 */
	public static final String i_p_morengongzika="/appdata.svc/i_p_morengongzika";
	//阿姨图片
	public static final String i_g_huoquayitupian="/appdata.svc/i_g_huoquayitupian";
	//验证码
	public static final String i_g_huoquyanzhengma="/appdata.svc/i_g_huoquyanzhengma";
	/**
	 * Its segment matches its field name, even though it sits under the same heading as the i_g_
	 * verification path.
	 */
	public static final String i_p_yzmjkmc="/appdata.svc/i_p_yzmjkmc";
	//基础数据
	public static final String i_g_jichushuju="/appdata.svc/i_g_jichushuju";
	//积分
	public static final String i_g_jifenjilu="/appdata.svc/i_g_jifenjilu";
	/**
	 * Action counterpart of i_g_jifenjilu.
	 */
	public static final String i_p_huoqujifen="/appdata.svc/i_p_huoqujifen";
	//举报
	public static final String i_g_jubaoleixing="/appdata.svc/i_g_jubaoleixing";
	/**
	 * Action counterpart of i_g_jubaoleixing.
	 */
	public static final String i_p_jubao="/appdata.svc/i_p_jubao";
	//口碑好阿姨
	public static final String i_g_koubeihaoayi="/appdata.svc/i_g_koubeihaoayi";
	//轮播
	public static final String i_g_lunbo="/appdata.svc/i_g_lunbo";
	//面试阿姨列表
	public static final String i_g_mianshiayiliebiao="/appdata.svc/i_g_mianshiayiliebiao";
	//上户记录
	public static final String i_g_shanghujilu="/appdata.svc/i_g_shanghujilu";
	//收款人列表
	public static final String i_g_shoukuanrenliebiao="/appdata.svc/i_g_shoukuanrenliebiao";
	//统计数据
	public static final String i_g_tongjishuju="/appdata.svc/i_g_tongjishuju";
	//我的行李
	public static final String i_g_wodexingli="/appdata.svc/i_g_wodexingli";
	//无忧电台
	public static final String i_g_wuyoudiantai="/appdata.svc/i_g_wuyoudiantai";
	//线上订单和商品
	public static final String i_g_xianshangdingdanliebiao="/appdata.svc/i_g_xianshangdingdanliebiao";
	/**
	 * The second path under "线上订单和商品".
	 */
	public static final String i_g_xianshangshangpin="/appdata.svc/i_g_xianshangshangpin";
	//银行卡类型
	public static final String i_g_yinhangkaleixing="/appdata.svc/i_g_yinhangkaleixing";
	//自动更新
	public static final String i_g_zidonggengxin="/appdata.svc/i_g_zidonggengxin";
	//咨询热线
	public static final String i_g_zixunrexian="/appdata.svc/i_g_zixunrexian";
	//理财赎回
	public static final String i_p_baomulicaishuhui="/appdata.svc/i_p_baomulicaishuhui";
	//储值卡
	public static final String i_p_chuzhikajihuo="/appdata.svc/i_p_chuzhikajihuo";
	/**
	 * This and the next field follow i_p_chuzhikajihuo under the "储值卡" heading, each with its own
	 * segment.
	 */
	public static final String i_p_chuzhixiadan="/appdata.svc/i_p_chuzhixiadan";
	/**
	 * Last path in the stored-value group.
	 */
	public static final String i_p_chuzhizhifu="/appdata.svc/i_p_chuzhizhifu";
	//工资计算器
	public static final String i_p_gongzijisuanqi="/appdata.svc/i_p_gongzijisuanqi";
	
	//图片上传接口
	/**
	 * The upload base is a setting: the system property upload.base, by default the upload server.
	 */
	public static final String BASEURL_SHANGCHUANTUPIAN=System.getProperty("upload.base", "http://203.0.113.10/wcfayi");
	/**
	 * System.getProperty is not a constant expression, so this value is built at class
	 * initialization and is not copied into callers. The upload.base property must therefore be
	 * set before Constants is first touched. Setting it later leaves this URL and the next one
	 * unchanged.
	 */
	public static final String I_P_SHANGCHUANTUPIAN=BASEURL_SHANGCHUANTUPIAN + "/appdata.svc/i_p_shangchuantupian";
	/**
	 * Built the same way as the line above. It shares that root, and its segment differs only by
	 * the "_1" suffix.
	 */
	public static final String I_P_SHANGCHUANTUPIAN_1=BASEURL_SHANGCHUANTUPIAN + "/appdata.svc/i_p_shangchuantupian_1";
	
	/**
	 * The only non-final field. It starts false and keeps any value written to it for the rest of
	 * the process. Every class that reads it sees that one shared value, so code that sets it must
	 * also reset it when the state it marks ends.
	 */
	public static boolean PHOTOGALLERYFLAG = false;
	
	/**
	 * 阿姨的台签二维码前缀(由二维码+阿姨的ID就能得到一个地址)
	 */
	public static final String QIANZUI = "https://www.homecare.example/ImageHandler/HandlerQRCode.ashx?PhotoID=";
	
	/**
	 * 阿姨QQ群
	 */
	public static final String AUNT_QQ_GROUP = "阿姨QQ群";
	
	/**
	 * 城市查询
	 */
	public static final String CITY = "北京";
	
	/**
	 * 阿姨抢单界面
	 */
	public static final String CITY_PART = "所在区域";
	/**
	 * These labels hold Chinese text, so code that compares against them must use exact
	 * String.equals on the same characters.
	 */
	public static final String CITY_CAPABILITY = "工作内容";
	public static final String CITY_SALARY = "工资范围";
	public static final String CITY_TYPE = "工作类型";
	public static final String CITY_SORT = "排序";
	/**
	 * Grouped with the grab-order labels, but the comment above does not cover it.
	 */
	public static final String ADVISORY_PSYCHOLOGY = "心理咨询";
	/**
	 * 没设限制
	 */
	public static final String UNLIMIT = "不限";
	
	/**
	 * 主界面Fragment标识
	 */
	public static final String FRAGMENT_INDIVIDUAL_CENTER = "2";
	/**
	 * The numeric fragment ids "0", "1", "2" and "4", plus PEIXUN_MORE "3", are all different
	 * strings, so any one of them picks out a single fragment. Because they are strings, comparing
	 * with == on an int will not compile, and equals is needed.
	 */
	public static final String FRAGMENT_JOB_INFO = "1";
	/**
	 * Together with FRAGMENT_JOB_INFO this fills ids "0" and "1".
	 */
	public static final String FRAGMENT_SEARCH_EMPLOYER = "0";
	/**
	 * Id "4". The value "3" is taken by PEIXUN_MORE further down.
	 */
	public static final String FRAGMENT_MORE = "4";
	/**
	 * The tag letters j, s, n, m and t, plus PEIXUN "p", are all different. Two fragments given
	 * the same tag would make a tag lookup ambiguous.
	 */
	public static final String FRAGMENT_TAG_JOB_INFO = "j";
	/**
	 * Tag for the search fragment.
	 */
	public static final String FRAGMENT_TAG_SEARCH_EMPLOYER = "s";
	/**
	 * The nearby tag has no numeric id in the list above.
	 */
	public static final String FRAGMENT_TAG_NEARBY = "n";
	/**
	 * Tag for the more fragment.
	 */
	public static final String FRAGMENT_TAG_MORE = "m";
	/**
	 * Tag for the training-data fragment.
	 */
	public static final String FRAGMENT_TAG_TRAINING_DATA = "t";
	
	/**
	 * 照片路径的key
	 */
	public static final String KEY_PHOTO_PATH = "photo_path";
	
	/**
	 * The menu labels from here to EMPLOYER_EVALUATION are plain display strings. Matching a
	 * tapped item depends on exact character equality.
	 */
	public static final String REPORT_REWARDS = "举报重奖"; 
	/**
	 * Display label, matched by exact text.
	 */
	public static final String SIGN_COLLAR_NOODLES = "签到领泡面"; 
	/**
	 * Display label.
	 */
	public static final String TRAIN_TICKETS = "火车票";
	/**
	 * Display label.
	 */
	public static final String AIR_TICKETS = "飞机票";
	/**
	 * Display label.
	 */
	public static final String STOP_BOARD = "停车牌";
	/**
	 * Display label.
	 */
	public static final String BUS_QUERY = "公交查询";
	/**
	 * Display label.
	 */
	public static final String EXPRESS_INQUIRY = "快递查询";
	/**
	 * Display label.
	 */
	public static final String INSURANCE = "保险";
	/**
	 * Display label.
	 */
	public static final String PREPAID_CALLS = "充值话费";
	/**
	 * Display label.
	 */
	public static final String LUGGAGE_STORAGE = "行李存放";
	/**
	 * Display label.
	 */
	public static final String WAGE_CALCULATOR = "工资计算器";
	/**
	 * Display label.
	 */
	public static final String CERTIFICATE_QUERY = "证书查询";
	/**
	 * Last of this run of menu labels.
	 */
	public static final String EMPLOYER_EVALUATION = "雇主评价";
	
	/**
	 * A fixed source string in Chinese.
	 */
	public static final String SOURCE = "无忧阿姨安卓";
	
	/**
	 * 阿姨信用分
	 */
	public static final String WORRY_FREE_HONESTY = "阿姨诚信分";
	
	/**
	 * 钱包提现
	 */
	public static final String AUNT_BAO_MONEY = "钱包返现";
	/**
	 * This and the next label sit with AUNT_BAO_MONEY as the three withdrawal choices. All three
	 * strings are different.
	 */
	public static final String WITHDRAWALSTORE = "门店提现";
	/**
	 * Third withdrawal label.
	 */
	public static final String WITHDRAWALCARD = "银行卡提现";
	
	/**
	 * Tag letter. It does not clash with the fragment tags above.
	 */
	public static final String PEIXUN = "p";
	/**
	 * Fills the "3" slot missing from the fragment ids above.
	 */
	public static final String PEIXUN_MORE = "3";
	/**
	 * The upload codes are 1000, 2000, 3000, 4000, 5000 and this 6000. Since all six values
	 * differ, a switch over them has no duplicate labels.
	 */
	public static final int UPLOAD_FILE_FAILURE = 6000;
	
	/**
	 * Start of the upload code sequence.
	 */
	public static final int TO_UPLOAD_FILE = 1000;
	/**
	 * Upload code 2000.
	 */
	public static final int UPLOAD_FILE_DONE = 2000;
	/**
	 * Upload code 3000.
	 */
	public static final int TO_SELECT_PHOTO = 3000;
	/**
	 * Upload code 4000.
	 */
	public static final int UPLOAD_INIT_PROCESS = 4000;
	/**
	 * Upload code 5000, the last before the failure code 6000.
	 */
	public static final int UPLOAD_IN_PROCESS = 5000;
	/*
	 *   生日
	 */
	public static final String BIRTHDAY = "生日";
	
	/*
	 * 	选择图片方式：拍照/相册
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/**
	 * Together with SELECT_PIC_BY_TACK_PHOTO this gives the two choices 1 and 2. These are
	 * distinct from each other but not from small codes used elsewhere.
	 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	/**
	 * 全局默认地图视图缩放系数
	 */
	public static final int MAP_VIEW_DEFAULT_ZOOM = 14;
	/**
	 * Three levels below the default zoom of 14.
	 */
	public static final int MAP_VIEW_SHOPS_ZOOM = 11;
	/**
	 * 闪屏页停留时间
	 */
	public static final long SPLASH_TIME = 1000;
	/**
	 * 振动时间(毫秒)
	 */
	public static final long VIBRATION_TIME = 500;
	/**
	 * 摇一摇间隔时间(毫秒)
	 */
	public static final long SHAKING_INTERVAL = 5000;
	/**摇一摇加速度阈值*/ 
    public static final int ACCELERATION_THRESHOLD = 15; 
  	
  	/**
     * 记录与管理菜单项
     */
  	public static final String GRAB_ONE_RECORD = "抢单记录";
  	/**
  	 * These record-menu labels are matched by exact text, like the other labels.
  	 */
  	public static final String ON_RECORD = "上户记录";
  	/**
  	 * Display label.
  	 */
  	public static final String RESERVATION_RECORD = "预约记录";
  	/**
  	 * Display label.
  	 */
  	public static final String INTEGRAL_RECORD = "积分记录";
  	/**
  	 * Display label.
  	 */
  	public static final String INTERVIEW_MANAGEMENT = "面试管理";
  	/**
  	 * Display label.
  	 */
  	public static final String ORDER_MANAGEMENT = "订单管理";
  	/**
  	 * Last record-menu label.
  	 */
  	public static final String HOURLY_LABOR_ORDER = "小时工订单";

}
