/*
 * Collects the request codes that clients place in a message header, one public static final
 * String per server action, grouped by feature under the existing comments. Because each is
 * initialised from a literal, it is a compile-time constant that javac copies into every class
 * using it, so changing a value means recompiling those callers too. The codes are kept as strings
 * so leading zeros, as in 0010100, survive; stored as an int that value would become 10100. Each
 * non-empty value shown is distinct, so a code names a single action within this table.
 */
package cn.mellerex.common.library.common;

/**
 * Name: CodeTable
 * full code:消息体加头信息,各个功能提前占用这个模块码
 * code 2-为客户头信息
 */
public class CodeTable {

	// 登录模块码
	/** 验证手机号查询类型(获取验证码和登录方式) */
	public static final String LOGIN_TYPE_HEADER = "0010100";
	/** 短信验证登录 */
	public static final String LOGIN_SMS_HEADER = "0010300";
	/** 帐号密码登录 */
	public static final String LOGIN_ACCOUNT_PASSWORD_HEADER = "0010700";
	/** 上传手机设备TOKEN token */
	public static final String UPLOAD_TOKEN_HEADER = "2019800";
	/** 上传手机设备TOKEN device token */
	public static final String UPLOAD_DEVICE_TOKEN_HEADER = "0010301";
	/** 上传手机设备TOKEN回调 */
	public static final String UPLOAD_CALLBACK_HEADER = "2019900";
	/** 获取验证码 */
	public static final String SMS_CODE_HEADER = "0010200";
	/** 获取SID */
	public static final String SID_MOBILE_HEADER = "0010400";
	/** 其他情况信息获取 */
	public static final String OTHER_MESSAGE_HEADER = "0010500";
	/** 上传日志 */
	public static final String UPLOAD_LOG_HEADER = "0010600";

	/** 客服Q_CHAT模块码 */
	public static final String QCHAT_GROUP_LIST = "3000010";
	/** 群成员列表 */
	public static final String QCHAT_MEMBER_LIST = "3000020";

	// 图片上传模块码
	/** 获取标题列表 */
	public static final String PHOTO_TITLE_TYPE_HEADER = "1010100";
	/** 获取拍照纪律列表 */
	public static final String PHOTO_RECORD_TYPE_HEADER = "1010400";
	/** 上传图片 */
	public static final String PHOTO_UPLOAD_TYPE_HEADER = "1010300";

	// 手机通讯录模块码
	/** 上传通讯录头 */
	public static final String CONTACT_TYPE_HEADER = "2010100";
	/** 忽略通讯录头 */
	public static final String CONTACT_INSERT_DATA_TO_SERVER_TYPE_HEAD = "2010200";
	/** 删除通讯录头 */
	public static final String CONTACT_DELETE_DATA_TO_SERVER_TYPE_HEAD = "2010300";

	// 首页菜单模块码
	/** 获取菜单 */
	public static final String HOME_MENU_HEADER = "2020100";

	// 联网获取坐标头
	public static final String GET_LOCATION_HEADER = "0020300";
	// GPS坐标转百度坐标头
	public static final String BAIDU_TO_REAL_HEADER = "0020100";
	// 经纬度转换为文字地址头
	public static final String LNGLAT_TO_ADDRESS_HEADER = "0020200";

	// 位置模块码
	/** 坐标上传 */
	public static final String UPLOAD_LOCATION_HEADER = "2030100";
	/** 员工位置检索 */
	public static final String EMP_LOCATIOIN_HEADER = "2030300";

	// 通告模块码
	public static final String NOTICE_ADD_HEADER = "2040200";
	/**
	 * Notice codes share the 2040 prefix and step by 100 in order of the actions: 2040200 add,
	 * 2040300 detail, 2040400 mark read, 2040500 user list, then 2040700 store and 2040800 cancel
	 * store.
	 */
	public static final String NOTICE_DETAIL_HEADER = "2040300";
	public static final String NOTICE_MARKREAD_HEADER = "2040400";
	public static final String NOTICE_USERLIST_HEADER = "2040500";
	public static final String NOTICE_STORE_HEADER = "2040700";
	public static final String NOTICE_CANCEL_STORE_HEADER = "2040800";

	// 供应商请增加归属用户(id,name)
	/** 新建客户 */
	public static final String CUSTOMER_ADD = "2070100";
	/** 编辑客户信息 */
	public static final String CUSTOMER_UPDATE = "2070200";
	/** 客户上传照片修改 */
	public static final String CUSTOMER_DEL_PHOTO = "2070300";
	/** 获取客户级别列表 */
	public static final String CUSTOMER_LEVEL_LIST = "2070400";
	/** 获取客户类型列表 */
	public static final String CUSTOMER_TYPE_LIST = "2070600";
	/** 获取客户地区列表 */
	public static final String CUSTOMER_AREA_LIST = "2070500";
	/** 获取客户详情 */
	public static final String CUSTOMER_DETAIL = "2070800";
	/** 获取附近客户 */
	public static final String CUSTOMER_CHOOSE_NEARBY = "2070900";
	/** 获取客户跟进内容类型标签列表 */
	public static final String CUSTOMER_LABEL = "2071400";
	/** 获取客户监控人列表 */
	public static final String CUSTOMER_MONITORS = "2071500";

	// 跟进内容模块码
	/** 新建跟进内容 */
	public static final String CUSTOMER_ADD_CONTENT = "2071000";
	/** 编辑跟进内容 */
	public static final String CUSTOMER_EDIT_CONTENT = "2071100";
	/** 跟进内容列表 */
	public static final String CUSTOMER_CONTENT_LIST = "2071200";
	/** 客户跟进内容详情 */
	public static final String CUSTOMER_CONTENT_DETAIL = "2071300";

	// 工作反馈模块码
	/** 获取专题类型列表 */
	public static final String WORKREPORT_THEME_HEADER = "9010100";
	/** 提交工作汇报 */
	public static final String WORKREPORT_ADD_HEADER = "9010300";
	/** 工作汇报标为已阅 */
	public static final String WORKREPORT_READED_HEADER = "9010400";
	/** 删除工作汇报 */
	public static final String WORKREPORT_DEL_HEADER = "9010500";
	/** 最新工作汇报列表 */
	public static final String WORKREPORT_NEW_INFO_LIST_HEADER = "9010600";
	/** 考勤获取地址头 */
	public static final String ATT_ADD_HEADER = "6010100";
	/** 管理登录 */
	public static final String MANAGE_LOGIN_HEADER = "6013100";

	// 考勤打卡模块码
	/** 打卡,上传打卡信息头 */
	public static final String ATT_RECORD_HEADER = "6010200";
	/** 考勤详情获取头 */
	public static final String ATT_DETAIL_HEADER = "6010300";
	/** 拜访考勤 */
	public static final String ATT_COGRADIENT_HEADER = "6012800";

	// 员工轨迹查询模块码
	/** 员工轨迹查询头 */
	public static final String EMP_CONTRAIL_HEADER = "2050600";

	// 意见反馈模块码
	/** 意见反馈模块 */
	public static final String FEEDBACK_HEADER = "2060100";

	/** 签到考勤*/
	public static final String CUSTOMER_VISIT_REGISTER_HEADER = "8010100";
	/** 签退考勤*/
	public static final String CUSTOMER_VISIT_SIGNOUT_HEADER = "8010200";

	// 拜访计划模块码
	/** 新建拜访计划 */
	public static final String ADD_PATROL_HEADER = "7010100";
	/** 拜访计划签到 */
	public static final String NFC_VISITING_DETAIL = "2090200"; // 拜访计划详情
	/**
	 * The 2090 codes group the visiting-plan calls: 2090200 for detail, this 2090300 for
	 * submitting attendance, and 2090400 for the route update list.
	 */
	public static final String NFC_VISITING_ATT = "2090300";// 拜访计划提交考勤
	public static final String NFC_VISITING_INVENTERY = "";// 拜访计划提交资产盘点
	/** 拜访计划路线更新列表 */
	public static final String NFC_VISITING_LINE_NEW_LIST = "2090400";

	// 拜访计划that头
	/** 获取新拜访计划主题模块 */
	public static final String VISIT_THEME = "2081000";
	/** 编辑新拜访计划 */
	public static final String VISIT_UPDATE = "2081100";
	/** 新新拜访计划列表 */
	public static final String VISIT_NEW_PLAN = "2081400";
	/** 新拜访计划编辑列表 */
	public static final String VISIT_NEW_EDIT_PLAN_LIST = "2081600";
	/** 新拜访计划考勤列表 */
	public static final String VISIT_NEW_RECORD_LIST = "2081500";
	/** 新建拜访计划主题模块 */
	public static final String VISIT_ADD = "2080100";
	/** 拜访计划列表模块 */
	public static final String VISIT_LIST = "2080200";
	/** 拜访计划详情模块 */
	public static final String VISIT_DETAIL = "2080300";
	/** 拜访考勤模块 */
	public static final String VISIT_SIGN_IN = "2080500";
	/**
	 * Sign-out code 2080700 sits beside sign-in 2080500 in the 2080 visit group; it is a separate
	 * value from CUSTOMER_VISIT_SIGNOUT_HEADER (8010200), so passing one in place of the other
	 * sends a different request code.
	 */
	public static final String VISIT_SIGN_OUT = "2080700";
	/** 拜访计划删除模块 */
	public static final String VISIT_DEL = "2080400";
	/** 拜访计划考勤详情 */
	public static final String VISIT_RECORD_DETAIL = "2080900";

	/** 实时轨迹详情 */
	public static final String DOVISITPLAN_HEADER = "7010200";
	/** 运行考勤计划 */
	public static final String ADD_SCHEDUL_HEADER = "6010400";
}
