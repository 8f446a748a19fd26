/*
 * Defines the integer status codes that a response's status field is compared with, from success
 * (NOERROR, 1000) and no data (1001) through account, session, database, parameter, server and
 * network failures. Values mostly cluster by leading digit as the existing comments group them,
 * such as 4001 to 4004 for database errors and 8001 to 8009 for network and exception errors,
 * while the NFC, customer and task errors use eight-digit values like 99990012. Every value here
 * is distinct, and the largest, 99992121, still fits in an int.
 */
package cn.mellerex.common.library.common;

/**
 * A plain class of static final int constants rather than a Java enum, so codes compare with ==
 * against any int, can serve as case labels in a switch, and are copied into callers at compile
 * time; a status that matches none of them is simply an unmatched int at this level.
 */
public class CommonStatusEnum {


	// **********错误背景错误码*************************************************************************************************************************

    /** 无错误 */
    public static final int NOERROR = 1000;

    /** 无数据 */
    public static final int NODATA = 1001;

    /* 登录模块返回码 */
    /** 验证码错误 */
    public static final int VERIFICATION_CODE_ERROR = 5003;
    /** 账号不存在 */
    public static final int ACCOUNT_NOT_EXIST = 2001;
    /** 密码不正确 */
    public static final int PASSWORD_INCORRECT = 2002;
    /** 验证码已过期 */
    public static final int VERIFICATION_CODE_OVERTIME = 2004;
    /** Sim不存在 */
    public static final int IMSI_NOT_EXIST = 2005;
    /** Sim不正确 */
    public static final int IMSI_INCORRECT = 2006;

    /** 服务器空 */
    public static final int ERROR_SERVER_NULLPOINT = 7001;
    /** 数组越界 */
    public static final int ERROR_SERVER_INDEXOUTOFBOUNDS = 7002;
    /** 类型转换错误 */
    public static final int ERROR_SERVER_CONVERT = 7003;
    /** 输入输出错误错误 */
    public static final int ERROR_SERVER_IO = 7004;



    /** 服务器繁忙 */
    public static final int ERROR_SERVER = 7000;
    /** 不可预知的错误 */
    public static final int ERROR_SERVER_UNKNOWN = 9001;
    /** 非法操作 */
    public static final int ERROR_SERVER_LOGIC_NOT_EXIT = 7501;
    /** 缺少上下文信息 */
    public static final int ERROR_SERVER_NOT_EXIT = 7601;
    /** 服务器拒绝 */
    public static final int ERROR_SERVER_REJECT = 7602;
    /** 请求不存在 */
    public static final int ERROR_ACTION_TYPE = 7901;
    /** 请求所用sessionId无效 */
    public static final int ERROR_ACTION_SESSION_ID = 7902;
    /** 请求所用xTicket错误 */
    public static final int ERROR_ACTION_X_TICKET = 7903;
    /** 默认错误 */
    public static final int ERROR_UNKOWN = 8009;
    /** 网络不可达 */
    public static final int NETWOEK_UNAVAILABLE = 8001;
    /** 网络连接超时 */
    public static final int ERROR_CONNECT_TIMEOUT = 8002;
    /** XmlPullParseException */
    public static final int ERROR_XMLPULL_EXCEPTION =8003;
    /** Http错误 */
    public static final int ERROR_HTTP = 8004;
    /** Socket错误 */
    public static final int ERROR_SOCKET = 8005;
    /** 一般错误 */
    public static final int ERROR_EXCEPTION = 8006;
    /** io错误 */
    public static final int ERROR_IOEXCEPTION = 8007;
    /** 运行时错误 */
    public static final int ERROR_RUN = 8008;



    /** sessionId错误 */
    public static final int SESSIONID_INVALID = 3001;
    /** 请检查自己登陆账号,与此手机签名一致性,[对应于未预约手机或未注册账号] */
    public static final int UNAUTHORIZED = 3002;

    /** NFC已不在任务中 */
    public static final int ERROR_NFC_WRONG_FLAG = 99990012;
    /** NFC不在任务id中 */
    public static final int ERROR_NFC_WRONG_ID = 99990013;
    /** NFC未授权 */
    public static final int ERROR_NFC_UNAUTHORIZED = 99990014;
    /** 添加客户已经存在 */
    public static final int ERROR_CUSTOMERS_EXIST = 99990015;
    /** 任务已结束,无法提交信息 */
    public static final int ERROR_TASK_FINISH = 99990065;

    /** 参数不完整 */
    public static final int ERROR_PARAMETER = 5001;

    /** 未定义的参数 */
    public static final int PARAMETER_NOT_EXIST = 5002;
    /** 内部参数错误 */
    public static final int ERROR_JSONRESOLVE = 6001;
    /** 数据库插入错误 */
    public static final int ERROR_DATA_INSERT = 4001;
    /** 数据库删除错误 */
    public static final int ERROR_DATA_DELETE = 4002;
    /** 数据库更新错误 */
    public static final int ERROR_DATA_UPDATE = 4003;
    /** 数据库查询错误 */
    public static final int ERROR_DATA_SEARCH = 4004;

    /** 没有权限登录 */
    public static final int ERROR_NOAUTHORITYLOGIN = 5006;
    /** 当日无需考勤 */
    public static final int ERROR_NOATT_DEMAND = 99991;



    /** 当日不存在考勤任务 */
    public static final int ERROR_NOATTENDANCE = 99992121;

}
