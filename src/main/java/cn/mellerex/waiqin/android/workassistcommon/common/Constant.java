/*
 * Collects the app's shared constants in one final class: numeric result codes, list-loading
 * modes, screen-size defaults, server address prefixes and local storage paths. Most fields are
 * String.format templates for server endpoints, with positional %n$s slots; callers fill them in
 * order (session id usually first) and get a full request URL. Every static initializer runs once,
 * in textual order, when the class is first used, so each prefix must be declared above the
 * templates that build on it. Fields declared without final, plus the two shared lists, can be
 * changed at runtime and are read wherever the class is used. encoderByMd5 turns a file's contents
 * into an uppercase hex MD5 string.
 */
package cn.mellerex.waiqin.android.workassistcommon.common;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.mellerex.common.library.common.InitEvn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description:系统常量集合
 * <p>
 * 
 */
public final class Constant
{
    /**
     * Result code 609 marks a parse failure. ERROR_OCCUR_MSG below has the same value, so one
     * comparison matches both, and one switch cannot use both as case labels because Java rejects
     * duplicate case constants.
     */
    public static final short ERROR_PARSE_XML_MSG = 609;// 解析失败信息标识

    /**
     * Code 605 is reported when an exception was thrown. It sits in the same 600-range numbering
     * as the other result codes, so each value must stay distinct from the others unless a shared
     * meaning is intended.
     */
    public static final short ERROR_EXCEPTION_MSG = 605;// 抛出异常信息标识

    /**
     * Code 600 means the response was parsed and reported success. FAILED (601) is the matching
     * negative outcome, so a handler usually checks these two before looking at the error codes.
     */
    public static final short SUCESS = 600;// 解析数据响应成功标识

    /**
     * Code 601 means the response was parsed but reported failure. This differs from 609, which
     * means the response could not be parsed at all.
     */
    public static final short FAILED = 601;// 解析数据响应失败标识

    /**
     * Code 700 signals a finished image upload. It lies outside the 600 range used by the parse
     * and result codes above, so it cannot be mistaken for any of them.
     */
    public static final short UPLOAD_PIC_SUCESS = 700; // 上传图片成功

    /**
     * Code 607 signals an expired session. A handler that receives it cannot reuse the current
     * mSessionid value in any of the templates below until it gets a new one.
     */
    public static final short ERROR_SESSION_TIMEOUT_MSG = 607;// session超时
    
    /**
     * This has the same value as ERROR_PARSE_XML_MSG (609). Any check written against either name
     * will match both kinds of result, so code that needs to tell them apart has no way to do so
     * by value.
     */
    public static final short ERROR_OCCUR_MSG = 609;// 发生错误
    
    /** 初始化 */
    public static final int LIST_INIT = 10001;

    /** 加载更多 */
    public static final int LIST_LOAD_MORE = 10002;

    /** 刷新列表 */
    public static final int LIST_REFRESH = 10003;

    // 动态分辨率标识
    public static int DEVICE_WIDTH = 480;

    /**
     * Width and height start at 480 by 800 and are not final. Other code can overwrite them with
     * the real screen size, and anything that reads them before that happens gets these defaults.
     */
    public static int DEVICE_HEIGHT = 800;

    /**
     * These two codes are int rather than short like the 600-range codes. Their values 2016 and
     * 2017 do not overlap any other code in this class, so they can share a handler switch with
     * the result codes.
     */
    public static final int DOWN_BIGPIC_SUCCESS = 2016; // 下载大图成功

    /**
     * The failure counterpart of DOWN_BIGPIC_SUCCESS. The two values are adjacent, so a new code
     * added next to them must avoid 2016 and 2017.
     */
    public static final int DOWN_BIGPIC_FAIL = 2017; // 下载大图失败
    
    /**
     * The application package name is kept as a plain literal. Unlike the server values, it does
     * not come from InitEvn, so changing the environment settings leaves it untouched.
     */
    public static final String MainPackageName = "cn.mellerex.appworkassist";

    /**
     * Copied from InitEvn when Constant initializes. The field is protected and the class is
     * final, so no subclass can exist; outside this package the value is reachable only through
     * GPS_SERVER_UDP_PORT().
     */
    protected static final int GPS_SERVER_UDP_PORT_DEFAULT = InitEvn.GPS_SERVER_UDP_PORT_DEFAULT;

    /**
     * Taken from InitEvn in the same way as the port. Code outside this package reads it through
     * GPS_SERVER(), which returns this field unchanged.
     */
    protected static final String GPS_SERVER_DEFAULT = InitEvn.GPS_SERVER_DEFAULT;

    /**
     * ServerIP and ServerPort repeat InitEvn values under public names. None of the templates in
     * this class is built from them; the templates all build on BASE_ADDRESS or the UPDATE_URL
     * host instead.
     */
    public static final String ServerIP = InitEvn.ENV_URL; // URL为IP

    /**
     * The port is held as a String, so it can be joined into an address without conversion. A
     * caller that needs it as a number must parse it first.
     */
    public static final String ServerPort = InitEvn.EVN_ServerPort; // 端口

    /** 服务器访问地址 **/
    public static final String BASE_ADDRESS = "http://" + InitEvn.EVN_BASE_ADDRESS;

    public static final String SERVER_ADDRESS = BASE_ADDRESS + "/LecManager/";

    /**
     * SERVER_ADDRESS2 adds brewMobile/ to the same root. SERVER_ADDRESS + "brewMobile/x" and
     * SERVER_ADDRESS2 + "x" therefore produce the same URL, and the two styles are used side by
     * side below.
     */
    public static final String SERVER_ADDRESS2 = BASE_ADDRESS + "/LecManager/brewMobile/";

    /**
     * A prefix for the whAffairsMobile endpoints. Several templates below build that same path
     * from SERVER_ADDRESS + "whAffairsMobile/...", so a path change has to be made in both forms.
     */
    public static final String SERVER_ADDRESS_wh = BASE_ADDRESS + "/LecManager/whAffairsMobile/";
    
    /*
     * 升级接口
     */
    public static final String UPDATE_URL = "http://" + InitEvn.EVN_UPDATA_ADDRESS
            + "/LecManager/brewMobile/fetchVersionInfo?softID=" + InitEvn.EVN_SOFT_ID;

    /**
     * The FTP address, user and password are not final. They start from these initial values and
     * can be replaced at runtime, and code that reads them later sees the current value.
     */
    public static String FTPIP = InitEvn.EVN_FTPIP;

    /**
     * A plain static default that any code can overwrite. Readers always get whatever value was
     * assigned last.
     */
    public static String FTPUser = "ftpuser";

    public static String FTPPassword = "YOUR_FTP_PASSWORD";

    /**
     * 用于判断是否闪动Html
     */
    public static boolean FlashHtml = false; // 不闪动

    /**
     * Takes five arguments in order: imsi, sysVersion, softVersion, mobileType, imei.
     * String.format throws MissingFormatArgumentException if fewer than five are passed. Extra
     * arguments are ignored, and a null argument is written as the text "null".
     */
    public static final String LOGIN_IMSI_URL = SERVER_ADDRESS
            + "brewMobile/login?imsi=%1$s&sysVersion=%2$s&softVersion=%3$s&mobileType=%4$s&imei=%5$s";

    /**
     * The account login uses eight slots, with sessionId last (%8$s). The template says flag and
     * authCode but gives no rule for them, so their meaning comes from the caller.
     */
    public static final String LOGIN_ACCOUNT_URL = SERVER_ADDRESS
            + "brewMobile/login?mobile=%1$s&flag=%2$s&authCode=%3$s&sysVersion=%4$s&softVersion=%5$s&mobileType=%6$s&imei=%7$s&sessionId=%8$s";

    /**
     * The auth-code request lives under whSalesMobile, while the two login templates above use
     * brewMobile, even though all three share SERVER_ADDRESS. It takes the mobile number and
     * newImsi.
     */
    public static final String LOGIN_AUTHCODE_URL = SERVER_ADDRESS
            + "whSalesMobile/getAuthCode?mobile=%1$s&newImsi=%2$s";

    /**
     * A registration template with four arguments. Like every template here, String.format inserts
     * each value as it is given, so any URL encoding of text such as orgName must be done before
     * the call.
     */
    public static final String Registration_URL = SERVER_ADDRESS
            + "brewMobile/registration?mobile=%1$s&imsi=%2$s&orgName=%3$s&versionId=%4$s";

    /**
     * Uses the brewMobileNew path, not brewMobile. Its only slot is the session id.
     */
    public static final String INDUSTRYVERSIONLIST_URL = SERVER_ADDRESS
            + "brewMobileNew/industryVersionList?mSessionid=%1$s";

    /**
     * An invite request with the session first and the mobile number second. The positions are
     * fixed by %1$s and %2$s, so the argument order must match.
     */
    public static final String InviteUser_URL = SERVER_ADDRESS + "brewMobile/inviteUser?mSessionid=%1$s&mobile=%2$s";

    /**
     * 删除附件
     */

    public static final String DeleteAtta_URL = SERVER_ADDRESS_wh + "deleteAtta?mSessionid=%1$s&id=%2$s";

    /**
     * Takes the mobile number and a uuid. UPDATEDEVICE_URL below takes an id instead of a mobile
     * number, so the two are not interchangeable even though both carry a uuid.
     */
    public static final String AUTHUUID_URL = SERVER_ADDRESS + "brewMobileNew/authuuid?mobile=%1$s&uuid=%2$s";

    /**
     * Two slots: id, then uuid. Swapping them fills the query with the wrong values without
     * raising any error.
     */
    public static final String UPDATEDEVICE_URL = SERVER_ADDRESS + "brewMobileNew/updateDevice?id=%1$s&uuid=%2$s";

    /**
     * Despite its name, this template points at whSalesMobile/mobileModule. MobileModuleConfig_URL
     * below points at brewMobile, so the two hit different endpoints.
     */
    public static final String Update_module_URL = SERVER_ADDRESS + "whSalesMobile/mobileModule?mSessionid=%1$s";

    /**
     * Needs only the session id. Any extra arguments passed to String.format are ignored.
     */
    public static final String MobileModuleConfig_URL = SERVER_ADDRESS
            + "brewMobile/mobileModuleConfig?mSessionid=%1$s";

    /**
     * The second slot holds the value parameter. The template does not say which values are
     * allowed.
     */
    public static final String ChangeVersion_URL = SERVER_ADDRESS + "brewMobile/changeVersion?mSessionid=%1$s&value=%2$s";

    // 注销接口
    public static final String Logout_URL = SERVER_ADDRESS + "brewMobile/logout?mSessionid=%1$s";

    // 上传考勤往返接口
    public static final String ATTENDANCE_URL = SERVER_ADDRESS
            + "whSalesMobile/attendanceUpload?mSessionid=%1$s&longitude=%2$s&latitude=%3$s&altitude=%4$s&locationType=%5$s&picType=%6$s&havePic=%7$s&photoNumber=%8$s&mobileTime=%9$s&address=%10$s&md5=%11$s&flag=%12$s";

    // 考勤记录 签到/签离接口
    public static final String ATTEND_LIST_URL = SERVER_ADDRESS
            + "whSalesMobile/attendList?mSessionid=%1$s&userId=%2$s&offset=%3$s&max=%4$s&date=%5$s";

    // 考勤类别接口
    public static final String AttTypeList_URL = SERVER_ADDRESS + "whSalesMobile/attTypeList?mSessionid=%1$s";

    /**
     * Takes two slots, session and fingerCode. ATTENDANCE_PUNCH_INFO_COMMIT_URL sends fingerCode
     * as well but adds workCardNum and fullName.
     */
    public static final String ATTENDANCE_PUNCH_DELIVER_INFO_URL = SERVER_ADDRESS
            + "hjlMobile/getDeliverInfo?mSessionid=%1$s&fingerCode=%2$s";

    // 考勤接口新接口
    public static final String ATTENDANCE_PLUS_URL = SERVER_ADDRESS
            + "whSalesMobile/attendanceUpload?mSessionid=%1$s&longitude=%2$s&latitude=%3$s&altitude=%4$s&locationType=%5$s&picType=%6$s&havePic=%7$s&photoNumber=%8$s&mobileTime=%9$s&address=%10$s&md5=%11$s&flag=%12$s&fullName=%13$s&workCardNum=%14$s";

    // 考勤录入指纹信息接口
    public static final String ATTENDANCE_PUNCH_INFO_COMMIT_URL = SERVER_ADDRESS
            + "hjlMobile/saveFingerCode?mSessionid=%1$s&fingerCode=%2$s&workCardNum=%3$s&fullName=%4$s";

    // FTP上传图片接口
    public static final String FTP_URL = SERVER_ADDRESS
            + "whSalesMobile/getPicUp?id=%1$s&typeid=%2$s&fileName=%3$s&fileSize=%4$s";

    // 上传附件接口
    public static final String SETFILEUP_URL = SERVER_ADDRESS
            + "whAffairsMobile/setFileUp?mSessionid=%1$s&fileId=%2$s&fileName=%3$s&fileSize=%4$s";

    // 我的公告
    public static final String BULLETIN_LIST_URL = BASE_ADDRESS
            + "/LecManager/whSalesMobile/notificationList?mSessionid=%1$s&flag=%2$s&max=%3$s&offset=%4$s&title=%5$s";

    // 我发布的公告
    public static final String BULLETIN_SEND_URL = BASE_ADDRESS
            + "/LecManager/whSalesMobile/getSentNotificationList?mSessionid=%1$s&flag=%2$s&max=%3$s&offset=%4$s&title=%5$s";

    // 取消收藏公告接口
    public static final String NOTICE_REMOVE_URL = BASE_ADDRESS
            + "/LecManager/whSalesMobile/notificationRemoveStore?mSessionid=%1$s&ids=%2$s";

    // 收藏公告
    public static final String ADD_FAVORITE_NOTICE_URL = BASE_ADDRESS
            + "/LecManager/whSalesMobile/notificationStore?mSessionid=%1$s&id=%2$s";

    // 公告阅读情况消息统计
    public static final String READ_BULLETIN_URL = BASE_ADDRESS
            + "/LecManager/whSalesMobile/notificationRead?mSessionid=%1$s&id=%2$s";

    // 获得公告详情信息
    public static final String Detail_BULLETIN_URL = BASE_ADDRESS
            + "/LecManager/whSalesMobile/getNotificationInfo?mSessionid=%1$s&id=%2$s";

    // 发布的公告接收人员消息统计
    public static final String NOTICE_PERSION_INFO = BASE_ADDRESS
            + "/LecManager/whSalesMobile/getUserInfo?mSessionid=%1$s&id=%2$s&flag=%3$s";

    // 获得公告类型
    public static final String NOTCIE_TYPE_URL = BASE_ADDRESS
            + "/LecManager/whSalesMobile/getNotificationTypeList?mSessionid=%1$s";

    // 新增公告
    public static final String RELEASE_NOTICE_URL = BASE_ADDRESS
            + "/LecManager/whSalesMobile/createNotification?mSessionid=%1$s&picType=jpg&havePic=%2$s&title=%3$s&type=%4$s&content=%5$s&level=%6$s&receiver=%7$s&smsNotice=%8$s&photoNum=%9$s&attachNames=%10$s&md5=%11$s";

    // 费用申请接口

    /**
     * 费用标题
     */
    public static String COSTTITLE_LIST_URL = SERVER_ADDRESS_wh + "getCostTitle?mSessionid=%1$s";

    /**
     * 申请费用详情
     */

    public static String COST_DETAILS = SERVER_ADDRESS_wh + "getCostInfo?mSessionid=%1$s&id=%2$s&version=2.1";

    /**
     * 费用申请
     */
    public static String COST_URL = SERVER_ADDRESS_wh + "costBudgetPost?mSessionid=%1$s&budget=%2$s&approverId=%3$s&zone=%4$s&budgetRemark=%5$s&costTitleId=%6$s&longitude=%7$s&latitude=%8$s&planTime=%9$s&cause=%10$s&picType=%11$s&picNum=%12$s&attachNames=%13$s&isNeedMsg=%14$s&havePic=%15$s&address=%16$s";

    /**
     * 费用审批
     */
    public static String COST_APPLY_URL = SERVER_ADDRESS_wh + "costExamineList?mSessionid=%1$s&keyword=%2$s&offset=%3$s&max=%4$s";

    /**
     * 费用预算审批
     */
    public static String COST_EXAMINEPOST_URL = SERVER_ADDRESS_wh
            + "costExaminePost?mSessionid=%1$s&costId=%2$s&status=%3$s&feedback=%4$s&isSms=%5$s&nextCheckId=%6$s&version=2.1";

    /**
     * 累计消费
     */
    public static String COST_TOTAL_URL = SERVER_ADDRESS_wh + "getCostTotal?mSessionid=%1$s&titleId=%2$s&planTime=%3$s&id=%4$s";

    /**
     * 查询费用历史
     */
    public static String COST_SELECT_URL = SERVER_ADDRESS_wh + "costList?mSessionid=%1$s&date=%2$s&keyword=%3$s&offset=%4$s&max=%5$s";

    /**
     * 费用清账
     */

    public static String COST_CLEARPOST_URL = SERVER_ADDRESS_wh
            + "costClearPost?mSessionid=%1$s&costId=%2$s&actualCost=%3$s&actualDate=%4$s&actualCostRemark=%5$s";

    /**
     * 修改费用
     */

    public static String EditCost_URL = SERVER_ADDRESS_wh + "editCost?mSessionid=%1$s&id=%2$s&budget=%3$s&picNum=%4$s&picType=jpg&attachNames=%5$s&planTime=%6$s&cause=%7$s&budgetRemark=%8$s&costTitleId=%9$s";

    // 申请出差

    /**
     * 申请出差
     */
    public static String EVECTION_URL = SERVER_ADDRESS_wh
            + "travelAppPost?mSessionid=%1$s&approverId=%2$s&startDate=%3$s&backDate=%4$s&startPoint=%5$s&destination=%6$s&cause=%7$s&picNum=%8$s&picType=jpg&attachNames=%9$s&isNeedMsg=%10$s";

    /**
     * 出差预算审批
     */
    public static String EVECTION_APPLY_URL = SERVER_ADDRESS_wh
            + "travelExamineList?mSessionid=%1$s&keyword=%2$s&offset=%3$s&max=%4$s&version=2.1";

    /**
     * 出差申请
     */
    public static String EVECTION_SELECT_URL = SERVER_ADDRESS_wh
            + "travelAppList?mSessionid=%1$s&keyword=%2$s&offset=%3$s&max=%4$s&version=2.1";

    /**
     * 出差预算审批
     */
    public static String TRAVEL_EXAMINEPOST_URL = SERVER_ADDRESS_wh
            + "travelExaminePost?mSessionid=%1$s&travelId=%2$s&status=%3$s&feedback=%4$s&nextCheckId=%5$s&isSendMsg=%6$s&version=2.1";

    /**
     * 获得审批人
     */

    public static String GET_APPROVER_URL = SERVER_ADDRESS_wh + "getApprover?mSessionid=%1$s";

    /**
     * 删除费用，出差接口
     * 
     */

    public static String DeleteTravel_URL = SERVER_ADDRESS_wh + "deleteTravel?mSessionid=%1$s&id=%2$s";

    /**
     * 出差审批历史
     */
    public static String TRAVEL_PROCESSLOG_URL = SERVER_ADDRESS_wh + "travelInfoLog?mSessionid=%1$s&id=%2$s";

    /**
     * Returns a new location-upload URL template on each call, built from SERVER_ADDRESS, instead
     * of a stored constant. It needs eight arguments in order: session, userId, locationInfo,
     * latitude, longitude, uploadTime, locationMode, address. Note that latitude comes before
     * longitude here, the reverse of many other templates in this class.
     */
    public static String UPLOAD_LOCATION_URL()
    {
        // Joined again on every call. The result changes only if SERVER_ADDRESS changes, which
        // cannot happen because it is final.
        return SERVER_ADDRESS
                + "brewMobile/locationUpload?mSessionid=%1$s&userId=%2$s&locationInfo=%3$s&latitude=%4$s&longitude=%5$s&uploadTime=%6$s&locationMode=%7$s&address=%8$s";
    }

    // 定位
    public static String GETLOCATION_URL()
    {
        // locationType is fixed to 1 inside the template, so callers pass only the session id and
        // cannot choose another location type through this method.
        return SERVER_ADDRESS + "whSalesMobile/getLocation?mSessionid=%1$s&locationType=1";
    }

    // 常客户
    public static final String GET_LOCATION_URL = SERVER_ADDRESS
            + "brewMobile/getPlaceForMobile?mSessionid=%1$s&userId=%2$s&longitude=%3$s&latitude=%4$s";

    // 获取费用记录列表
    public static final String EXPENSESLIST_URL = SERVER_ADDRESS
            + "whAffairsMobile/expensesList?mSessionid=%1$s&keyword=%2$s&offset=%3$s&max=%4$s";

    // 获取费用详情
    public static final String EXPENSEDETAIL_URL = SERVER_ADDRESS
            + "whAffairsMobile/getExpenseDetail?mSessionid=%1$s&id=%2$s";

    // 上传费用
    public static final String UPLOADEXPENSES_URL = SERVER_ADDRESS
            + "whAffairsMobile/uploadExpenses?mSessionid=%1$s&title=%2$s&count=%3$s&expenses=%4$s&remark=%5$s&picType=jpg&picNum=%6$s&attachNames=%7$s&approverId=%8$s&isNeedMsg=%9$s&md5=%10$s";

    // 删除费用接口
    public static String DeleteExpense_URL = SERVER_ADDRESS_wh + "deleteExpense?mSessionid=%1$s&id=%2$s";
    // 发起会议
    public static final String NEWMEETING_URL = SERVER_ADDRESS
            + "whSalesMobile/newMeeting?mSessionid=%1$s&receiveIds=%2$s&title=%3$s&isSms=%4$s&startTime=%5$s&endTime=%6$s&content=%7$s&picType=jpg&photoNum=%8$s&attachNames=%9$s&havePic=%10$s&hostId=%11$s&address=%12$s";

    // 获取已发起会议列表
    public static final String SENDMEETING_URL = SERVER_ADDRESS
            + "whSalesMobile/sendMeetingList?mSessionid=%1$s&keyword=%2$s&offset=%3$s&max=%4$s";

    // 获取会议列表
    public static final String MEETINGLIST_URL = SERVER_ADDRESS
            + "whSalesMobile/meetingList?mSessionid=%1$s&offset=%2$s&max=%3$s&keyword=%4$s";

    // 获取会议详情
    public static final String MEETINGINFO_URL = SERVER_ADDRESS
            + "whSalesMobile/meetingInfo?mSessionid=%1$s&id=%2$s";

    // 获取已发送的会议人员列表
    public static final String GETMEETINGUSER_URL = SERVER_ADDRESS
            + "whSalesMobile/getMeetingUserInfo?mSessionid=%1$s&id=%2$s&flag=%3$s";

    // 获得用户列表
    public static final String GET_USER_URL = SERVER_ADDRESS + "whAffairsMobile/getUserList?mSessionid=%1$s";

    // 会议签到接口
    public static final String SET_ATTENDSTATUS = SERVER_ADDRESS
            + "whSalesMobile/setAttendStatus?mSessionid=%1$s&id=%2$s&flag=%3$s";

    // 获取已发布的日程列表
    public static final String GET_MYSTART_LIST = SERVER_ADDRESS
            + "whAffairsMobile/getStartedTaskList?mSessionid=%1$s&offset=%2$s&max=%3$s&keyword=%4$s";

    // 获取我的日程列表
    public static final String GET_MYTASK_LIST = SERVER_ADDRESS
            + "whAffairsMobile/taskList?mSessionid=%1$s&offset=%2$s&max=%3$s&keyword=%4$s&status=%5$s";

    // 获得日程类型
    public static final String GET_TASK_TYPE = SERVER_ADDRESS + "whAffairsMobile/getTaskType?mSessionid=%1$s";

    // 新增日程接口
    public static final String ADD_TASK_URL = BASE_ADDRESS
            + "/LecManager/whAffairsMobile/newTask?mSessionid=%1$s&picType=jpg&havePic=%2$s&title=%3$s&typeId=%4$s&taskDesc=%5$s&executorId=%6$s&startTime=%7$s&isSms=%8$s&picNum=%9$s&attachNames=%10$s&endTime=%11$s&md5=%12$s&supervisorIds=%13$s";

    // 转发日程
    public static final String TURNSEND_TASK_URL = BASE_ADDRESS
            + "/LecManager/whAffairsMobile/reAddressTask?mSessionid=%1$s&userId=%2$s&taskId=%3$s&isNeedMsg=%4$s&note=%5$s";

    // 完成日程
    public static final String FINISH_TASK_URL = BASE_ADDRESS
            + "/LecManager/whAffairsMobile/finishTask?mSessionid=%1$s&id=%2$s&note=%3$s&havePic=1&picNum=%4$s&picType=jpg&status=%5$s&md5=%6$s";

    // 获得日程详情
    public static final String GET_TASK_DETAIL = SERVER_ADDRESS
            + "whAffairsMobile/getTaskDetail?mSessionid=%1$s&id=%2$s";

    // 获取督办信息列表
    public static final String GET_SuperviseList = SERVER_ADDRESS
            + "whAffairsMobile/getSuperviseTaskList?mSessionid=%1$s&offset=%2$s&max=%3$s&keyword=%4$s";

    /**
     * 进行督办
     */

    public static final String EditUserTaskSchedule_URL = SERVER_ADDRESS_wh
            + "editUserTaskSchedule?mSessionid=%1$s&id=%2$s&schedule=%3$s";

    /**
     * 结束日程
     */
    public static final String ShutDownTask_URL = SERVER_ADDRESS_wh + "shutDownTask?mSessionid=%1$s&id=%2$s";

    /**
     * 修改已派发的日程
     * 
     */
    public static final String EditTask_URL = SERVER_ADDRESS_wh
            + "editTaskByUserTaskId?mSessionid=%1$s&id=%2$s&startTime=%3$s&endTime=%4$s&taskDesc=%5$s";

    /**
     * 获得工作总结类型
     */
    public static final String GET_WORKREPORTTYPE = SERVER_ADDRESS + "whAffairsMobile/getWorkReportType?mSessionid=%1$s";

    /**
     * 获得工作总结列表
     */
    public static final String GET_WORKREPORTLIST = SERVER_ADDRESS
            + "whAffairsMobile/getWorkReportList?mSessionid=%1$s&role=%2$s&offset=%3$s&max=%4$s&keyword=%5$s";

    /**
     * 发送工作总结接口
     */
    public static final String SUBMIT_WORKREPORT = SERVER_ADDRESS
            + "whAffairsMobile/submitWorkReport?mSessionid=%1$s&approverIds=%2$s&title=%3$s&typeId=%4$s&content=%5$s&picType=jpg&picNum=%6$s&isNeedMsg=%7$s&attachNames=%8$s";

    /**
     * 回复工作总结
     */
    public static final String REPLY_WORKREPORT = SERVER_ADDRESS
            + "whAffairsMobile/replyWorkReport?mSessionid=%1$s&id=%2$s&content=%3$s";

    /**
     * 获取工作总结详情
     */
    public static final String GET_WORKREPORTINFO = SERVER_ADDRESS
            + "whAffairsMobile/getWorkReportDetail?mSessionid=%1$s&role=%2$s&id=%3$s";

    /**
     * 修改回复工作总结
     */

    public static final String EditWorkReport_URL = SERVER_ADDRESS_wh
            + "editWorkReport?mSessionid=%1$s&id=%2$s&title=%3$s&content=%4$s&picNum=%5$s&picType=jgp&attachNames=%6$s&typeId=%7$s";

    /**
     * 获得所有客户列表接口
     */

    public static final String GET_CUSTOMER_LIST = SERVER_ADDRESS
            + "brewMobile/getCustomerList?mSessionid=%1$s&userId=%2$s&keyword=%3$s&max=%4$s&offset=%5$s";

    /**
     * 获得客户信息接口
     */
    public static final String GET_CUSTOMERINFO = SERVER_ADDRESS
            + "brewMobile/getCustomerInfo?mSessionid=%1$s&userId=%2$s&id=%3$s";

    /**
     * 获得客户标签列表接口
     */
    public static final String GetCustomerTitle = SERVER_ADDRESS
            + "brewMobile/getCustomerTitleList?mSessionid=%1$s";

    /**
     * 新增客户接口
     */

    public static final String ADDCUSTOMER_URL = SERVER_ADDRESS
            + "brewMobile/addCustomer?mSessionid=%1$s&userId=%2$s&cusName=%3$s&cusAddress=%4$s&address=%5$s&postcode=%6$s&cusConnTel=%7$s&fax=%8$s&remark=%9$s&longitude=%10$s&latitude=%11$s&website=%12$s&picType=jpg&picNum=%13$s&md5=%14$s&customerTitleId=%15$s&conName=%16$s&conTel=%17$s&conJob=%18$s&conRemark=%19$s";

    /**
     * 修改客户接口
     * 
     */

    public static final String MODIFYCUSTOMER_URL = SERVER_ADDRESS
            + "brewMobile/modifyCustomer?mSessionid=%1$s&userId=%2$s&cusName=%3$s&cusAddress=%4$s&address=%5$s&postcode=%6$s&cusConnTel=%7$s&fax=%8$s&remark=%9$s&longitude=%10$s&latitude=%11$s&website=%12$s&picType=jpg&picNum=%13$s&id=%14$s&md5=%15$s&customerTitleId=%16$s&cName=%17$s&cTel=%18$s&cJob=%19$s&cRemark=%20$s&contacterId=%21$s";

    /**
     * 删除客户接口
     * 
     */

    public static final String DELETE_CUSTOMER_URL = SERVER_ADDRESS
            + "brewMobile/deleteCustomer?mSessionid=%1$s&userId=%2$s&id=%3$s";

    /**
     * 新增拜访计划
     * 
     */

    public static final String ADDVISITTASK_URL = SERVER_ADDRESS
            + "brewMobile/addVisitTask?mSessionid=%1$s&userId=%2$s&customerId=%3$s&contacterId=%4$s&visitTime=%5$s&visitEndTime=%6$s&remark=%7$s&visitTitleId=%8$s";

    /**
     * 修改拜访计划
     */
    public static final String MODIFYVISITTASK_URL = SERVER_ADDRESS
            + "brewMobile/modifyVisitTask?mSessionid=%1$s&userId=%2$s&id=%3$s&customerId=%4$s&contacterId=%5$s&visitTime=%6$s&visitEndTime=%7$s&remark=%8$s&visitTitleId=%9$s";

    /**
     * 获取拜访计划列表
     */
    public static final String GETVISITTASKLIST_URL = SERVER_ADDRESS
            + "brewMobile/getVisitTaskList?mSessionid=%1$s&userId=%2$s&offset=%3$s&max=%4$s&date=%5$s&keyword=%6$s";

    /**
     * 查看拜访计划详情
     */

    public static final String GETVISITTASKINFO_URL = SERVER_ADDRESS
            + "brewMobile/getVisitTaskInfo?mSessionid=%1$s&userId=%2$s&id=%3$s";

    /**
     * 删除拜访计划
     */
    public static final String DELETEVISITTASK_URL = SERVER_ADDRESS
            + "brewMobile/deleteVisitTask?mSessionid=%1$s&userId=%2$s&id=%3$s";

    /**
     * 获得拜访标签列表
     */

    public static final String GetVisitTitleList = SERVER_ADDRESS + "brewMobile/getVisitTitleList?mSessionid=%1$s";

    /**
     * 开始拜访任务
     */
    public static final String DOVISITTASK_URL = SERVER_ADDRESS
            + "brewMobile/doVisitTask?mSessionid=%1$s&userId=%2$s&visitTaskId=%3$s&customerId=%4$s&contacterId=%5$s&remark=%6$s&signTime=%7$s&longitude=%8$s&latitude=%9$s&place=%10$s&picType=%11$s&picNum=%12$s&md5=%13$s";

    /**
     * 客户检测
     */
    public static final String CHECKVISITCUSTOMER_URL = SERVER_ADDRESS
            + "brewMobile/checkVisitCustomer?mSessionid=%1$s&userId=%2$s";

    /**
     * 结束任务
     */
    public static final String DONEVISITTASK_URL = SERVER_ADDRESS
            + "brewMobile/doneVisitTask?mSessionid=%1$s&userId=%2$s&visitCustomerId=%3$s&remark=%4$s&signTime=%5$s&longitude=%6$s&latitude=%7$s&place=%8$s&picType=%9$s&picNum=%10$s&md5=%11$s";

    /**
     * 获取拜访任务客户列表
     */
    public static final String GetVisitCustomerList_URL = SERVER_ADDRESS
            + "brewMobile/getVisitCustomerList?mSessionid=%1$s&userId=%2$s&offset=%3$s&max=%4$s&date=%5$s&keyword=%6$s&userIds=%7$s";

    /**
     * 获取客户任务详情
     */

    public static final String GETVISITCUSTOMERINFO_URL = SERVER_ADDRESS
            + "brewMobile/getVisitCustomerInfo?mSessionid=%1$s&userId=%2$s&id=%3$s";

    /**
     * 拜访任务评分
     * 
     */

    public static final String SetAssessment_URL = SERVER_ADDRESS
            + "brewMobile/setAssessment?mSessionid=%1$s&id=%2$s&score=%3$s&comment=%4$s";

    /**
     * 获得拜访记录中评价详情
     * 
     */
    public static final String GetAssessmentInfo = SERVER_ADDRESS
            + "brewMobile/getAssessmentInfo?mSessionid=%1$s&id=%2$s";

    /**
     * 获得拜访任务中评价详情
     * 
     */
    public static final String GetAssessmentInfoByVisitId = SERVER_ADDRESS
            + "brewMobile/getAssessmentInfoByVisitId?mSessionid=%1$s&id=%2$s";

    /**
     * 新增联系人
     * 
     */
    public static final String ADDCONTACTER_URL = SERVER_ADDRESS
            + "brewMobile/addContacter?mSessionid=%1$s&userId=%2$s&name=%3$s&tel=%4$s&customerId=%5$s&job=%6$s&remark=%7$s";

    /**
     * 修改联系人
     */
    public static final String MODIFYCONTACTER_URL = SERVER_ADDRESS
            + "brewMobile/modifyContacter?mSessionid=%1$s&userId=%2$s&id=%3$s&name=%4$s&tel=%5$s&customerId=%6$s&job=%7$s&remark=%8$s";

    /**
     * 获取联系人列表
     */
    public static final String GETCONTACTERLIST_URL = SERVER_ADDRESS
            + "brewMobile/getContacterList?mSessionid=%1$s&userId=%2$s&keyword=%3$s&offset=%4$s&max=%5$s";

    /**
     * 查看联系人详情
     */
    public static final String GETCONTACTERINFO_URL = SERVER_ADDRESS
            + "brewMobile/getContacterInfo?mSessionid=%1$s&userId=%2$s&id=%3$s";

    /**
     * 删除联系人
     * 
     */
    public static final String DELETECONTACTER_URL = SERVER_ADDRESS
            + "brewMobile/deleteContacter?mSessionid=%1$s&userId=%2$s&id=%3$s";

    /**
     * 获取附近客户列表
     * 
     */
    public static final String GET_NearCustomer_List = SERVER_ADDRESS
            + "brewMobile/getNearCustomerList?mSessionid=%1$s&userId=%2$s&longitude=%3$s&latitude=%4$s&radius=%5$s";

    /**
     * 获得附近Poi点
     */
    public static final String GET_NearPoi_List = SERVER_ADDRESS
            + "brewMobile/getNearPoiList?mSessionid=%1$s&userId=%2$s&longitude=%3$s&latitude=%4$s&radius=%5$s";

    /**
     * 删除图片接口
     * 
     */
    public static final String DELETEPHOTO_URL = SERVER_ADDRESS
            + "whSalesMobile/deletePhoto?mSessionid=%1$s&id=%2$s&typeid=%3$s&fileName=%4$s";

    /**
     * 获取无标签客户列表
     * 
     */

    public static final String GET_NolabelCustomer_List = SERVER_ADDRESS
            + "brewMobile/getNoLabelCustomerList?mSessionid=%1$s&userId=%2$s&keyword=%3$s&max=%4$s&offset=%5$s";

    /**
     * 打标签接口
     */

    public static final String SET_CustomerLabel_URL = SERVER_ADDRESS
            + "brewMobile/setCustomerLabel?mSessionid=%1$s&userId=%2$s&id=%3$s&longitude=%4$s&latitude=%5$s&place=%6$s&picType=jpg&picNum=%7$s&md5=%8$s";

    /**
     * 终端类型列表接口
     */

    public static final String ShopTypeList_URL = SERVER_ADDRESS + "whSalesMobile/shopTypeList?mSessionid=%1$s";

    /**
     * 新建终端接口
     */
    public static final String NEWSHOP_URL = SERVER_ADDRESS
            + "whSalesMobile/newShop?mSessionid=%1$s&shopName=%2$s&serialNum=%3$s&address=%4$s&contacter=%5$s&telNum=%6$s&longitude=%7$s&latitude=%8$s&place=%9$s&photoNum=%10$s&picType=jpg&md5=%11$s&area=%12$s&remark=%13$s&typeId=%14$s&customerId=%15$s";

    /**
     * 终端列表接口
     */

    public static final String SHOPLIST_URL = SERVER_ADDRESS + "whSalesMobile/shopList?mSessionid=%1$s&keyword=%2$s&offset=%3$s&max=%4$s";

    /**
     * 附近终端接口
     */

    public static final String NEARBYSHOP_URL = SERVER_ADDRESS + "whSalesMobile/nearbyShop?mSessionid=%1$s&longitude=%2$s&latitude=%3$s";

    /**
     * 查看终端详情接口
     */

    public static final String DETAILSSHOP_URL = SERVER_ADDRESS + "whSalesMobile/detailsShop?mSessionid=%1$s&id=%2$s";

    /**
     * 删除终端信息接口
     */
    public static final String DELETESHOP_URL = SERVER_ADDRESS + "whSalesMobile/deleteShop?mSessionid=%1$s&id=%2$s";

    /**
     * 编辑终端接口
     */
    public static final String EDITSHOP_URL = SERVER_ADDRESS
            + "whSalesMobile/editShop?mSessionid=%1$s&id=%2$s&shopName=%3$s&rePhoto=%4$s&photoNum=%5$s&picType=jpg&serialNum=%6$s&address=%7$s&contacter=%8$s&telNum=%9$s&longitude=%10$s&latitude=%11$s&place=%12$s&md5=%13$s&area=%14$s&remark=%15$s&typeId=%16$s&customerId=%17$s";

    /**
     * 打标签终端接口
     */

    public static final String LABELSHOPLIST_URL = SERVER_ADDRESS
            + "whSalesMobile/labelShopList?mSessionid=%1$s&keyword=%2$s&offset=%3$s&max=%4$s";

    /**
     * 打标签接口
     */

    public static final String LABELSHOP_URL = SERVER_ADDRESS
            + "whSalesMobile/labelShop?mSessionid=%1$s&longitude=%2$s&latitude=%3$s&place=%4$s&photoNum=%5$s&picType=jpg&rePhoto=%6$s&id=%7$s";
    
    /**
     * 产品列表接口
     */
    public static final String URL_PRODUCTINFO = SERVER_ADDRESS + "whSalesMobile/productList?mSessionid=%1$s&productName=%2$s";

    /**
     * 填报销售数据接口
     */
    public static String UPLOAD_PRODUCT_URL = SERVER_ADDRESS + "whSalesMobile/reportSalesData?mSessionid=%1$s&shopId=%2$s&salesInfo=%3$s&photoNum=%4$s&&picType=jpg&&remark=%5$s";

    /**
     * 销售数据列表接口
     */
    public static String SALESDATALIST_URL = SERVER_ADDRESS
            + "whSalesMobile/salesDataList?mSessionid=%1$s&date=%2$s&offset=%3$s&max=%4$s&productName=%5$s";

    /**
     * 销售数据详情接口
     */
    public static String SALESDATADETAILS_URL = SERVER_ADDRESS + "whSalesMobile/salesDataDetails?mSessionid=%1$s&id=%2$s";
    
    /**
     * 竞品列表接口
     */
        
    public static String COMPPRODUCTLIST_URL = SERVER_ADDRESS + "whSalesMobile/compProductList?mSessionid=%1$s&productName=%2$s";
        
    /**
     * 获得竞品销售标签列表接口
     */
        
    public static String COMPSALESTITLELIST_URL = SERVER_ADDRESS + "whSalesMobile/compSalesTitleList?mSessionid=%1$s";
        
    /**
     * 竞品报表列表
     */        
        
    public static String CompSalesReportList_URL = SERVER_ADDRESS + "whSalesMobile/compSalesReportList?mSessionid=%1$s&offset=%2$s&max=%3$s&keyword=%4$s";
        
    /**
     * 竞品报表详情
     */
    
    public static String CompSalesReportDetails_URL = SERVER_ADDRESS
            + "whSalesMobile/compSalesReportDetails?mSessionid=%1$s&id=%2$s";
    
    /**
     * 填写竞品报表
     */
    
    public static String CompSalesReport_URL = SERVER_ADDRESS 
            + "whSalesMobile/compSalesReport?mSessionid=%1$s&compProductId=%2$s&shopId=%3$s&compSalesTitleId=%4$s&remark=%5$s&longitude=%6$s&latitude=%7$s&place=%8$s&photoNum=%9$s&picType=jpg";
    

    /**
     * 巡店接口
     * **/

    public static final String GET_PATROLRECORDS_LIST = SERVER_ADDRESS
            + "whSalesMobile/visitRecordList?mSessionid=%1$s&keyword=%2$s&offset=%3$s&max=%4$s";

    /**
     * Unlike most upload templates here, picType is a slot (%8$s), not a fixed jpg. That brings
     * the count to nine arguments, with visitTypeId last.
     */
    public static final String ADD_PATROL = SERVER_ADDRESS
            + "whSalesMobile/createVisitRecord?mSessionid=%1$s&longitude=%2$s&latitude=%3$s&place=%4$s&shopId=%5$s&description=%6$s&photoNum=%7$s&picType=%8$s&visitTypeId=%9$s";

    /**
     * Two slots, session and record id. It fetches one patrol record whose id comes from the list
     * request above.
     */
    public static final String GET_PATROLRECORDS_DETAILS = SERVER_ADDRESS
            + "whSalesMobile/visitRecordDetails?mSessionid=%1$s&id=%2$s";

    /**
     * The only slot is the session id. The result is used as the set of visit titles, and a chosen
     * title's id can fill visitTypeId in ADD_PATROL.
     */
    public static final String GET_PATROLVISITTILE = SERVER_ADDRESS + "whSalesMobile/visitTitle?mSessionid=%1$s";

    /**
     * 拜访计划列表接口
     */
    public static final String VisitPlanList_URL = SERVER_ADDRESS
            + "whSalesMobile/visitPlanList?mSessionid=%1$s&offset=%2$s&max=%3$s&keyword=%4$s";

    /**
     * 获取拜访计划详情接口
     */
    public static final String VisitPlanInfo_URL = SERVER_ADDRESS + "whSalesMobile/visitPlanInfo?mSessionid=%1$s&id=%2$s";

    /**
     * 填写拜访反馈接口
     */
    public static final String DoVisitPlan_URL = SERVER_ADDRESS
            + "whSalesMobile/doVisitPlan?mSessionid=%1$s&id=%2$s&photoNum=%3$s&visitInfo=%4$s&longitude=%5$s&latitude=%6$s&place=%7$s&visitType=%8$s";

    /**
     * 制定拜访计划接口
     */
    public static final String NewVisitPlan_URL = SERVER_ADDRESS
            + "whSalesMobile/newVisitPlan?mSessionid=%1$s&shopIds=%2$s&planDate=%3$s&planType=%4$s&picType=jpg";

    /**
     * 查询当日销售记录接口
     */
    public static final String SalesDataCount_URL = SERVER_ADDRESS
            + "whSalesMobile/salesDataCount?mSessionid=%1$s&shopId=%2$s&salesInfo=%3$s";

    /**
     * 发起报备接口
     */
    public static final String SubmitFiling_URL = SERVER_ADDRESS
            + "whAffairsMobile/submitFiling?mSessionid=%1$s&beginTime=%2$s&endTime=%3$s&place=%4$s&item=%5$s&checkerId=%6$s&isNeedMsg=%7$s";

    /**
     * 报备列表接口
     */
    public static final String GetFilingList_URL = SERVER_ADDRESS
            + "whAffairsMobile/getFilingList?mSessionid=%1$s&keyword=%2$s&offset=%3$s&max=%4$s";

    /**
     * 检查有无进行中的报备接口
     */
    public static final String CheckFilingState_URL = SERVER_ADDRESS + "whAffairsMobile/checkFilingState?mSessionid=%1$s";

    /**
     * 发送签到/签离信息接口
     */
    public static final String FilingSign_URL = SERVER_ADDRESS
            + "whAffairsMobile/filingSign?mSessionid=%1$s&id=%2$s&state=%3$s&location=%4$s&longitude=%5$s&latitude=%6$s&picType=jpg&picNum=%7$s&remark=%8$s";

    /**
     * 获取报备详情接口
     */
    public static final String GetFilingDetail_URL = SERVER_ADDRESS + "whAffairsMobile/getFilingDetail?mSessionid=%1$s&id=%2$s";

    /**
     * 获取联系人
     */
    public static final String getContactUrl = BASE_ADDRESS + "/LecManager/whSalesMobile/addressListDownload?mSessionid=%1$s";

    /**
     * 统一会议接口
     */
    public static final String StartMultiCall_URL = SERVER_ADDRESS
            + "brewMobile/startMultiCall?mSessionid=%1$s&mobile=%2$s&recevices=%3$s";

    /**
     * 获得联系人版本号
     */
    public static final String GetAddressVersion_URL = SERVER_ADDRESS
            + "brewMobile/getAddressVersion?mSessionid=%1$s&userId=%2$s";

    /**
     * 扫描接口
     */
    public static final String SCAN_URL = SERVER_ADDRESS
            + "whSalesMobile/scan?mSessionid=%1$s&scan=%2$s&longitude=%3$s&latitude=%4$s&altitude=%5$s&place=%6$s&picType=jpg&picNum=%7$s&title=%8$s&describe=%9$s";

    /**
     * 扫描标签类型列表
     */
    public static final String ScanTitle_URL = SERVER_ADDRESS + "whSalesMobile/scanTitle?mSessionid=%1$s";

    /**
     * 扫描列表
     */
    public static final String GetScanList_URL = SERVER_ADDRESS
            + "whSalesMobile/getScanList?mSessionid=%1$s&userId=%2$s&keyword=%3$s&offset=%4$s&max=%5$s";

    /**
     * 扫描详情
     */
    public static final String GetScanInfo_URL = SERVER_ADDRESS + "whSalesMobile/getScanInfo?mSessionid=%1$s&userId=%2$s&id=%3$s";

    /**
     * 扫描产品列表
     */
    public static final String ScanProductList_URL = SERVER_ADDRESS + "whSalesMobile/scanProductList?mSessionid=%1$s&options=%2$s";

    /**
     * 扫描上报数据
     */
    public static String ScanReportSalesData_URL = SERVER_ADDRESS
            + "whSalesMobile/scanReportSalesData?mSessionid=%1$s&shopId=%2$s&salesInfo=%3$s&photoNum=%4$s&&picType=jpg&&remark=%5$s";

    /**
     * 扫描销售数据列表
     */
    public static String ScanSalesDataList_URL = SERVER_ADDRESS
            + "whSalesMobile/scanSalesDataList?mSessionid=%1$s&date=%2$s&&offset=%3$s&&max=%4$s&&productName=%5$s";

    /**
     * 扫描销售数据详情
     */
    public static String ScanSalesDataDetails_URL = SERVER_ADDRESS
            + "whSalesMobile/scanSalesDataDetails?mSessionid=%1$s&id=%2$s";

    /**
     * 仓库列表
     */
    public static final String Get_STOCKLIST = SERVER_ADDRESS
            + "brewMobile/warehouseList?mSessionid=%1$s&max=%2$s&offset=%3$s&keyword=%4$s";

    /**
     * 出入库原因列表
     */

    public static String CauseList_URL = SERVER_ADDRESS + "brewMobile/causeList?mSessionid=%1$s&flag=%2$s";

    /**
     * 入库接口
     */

    public static String InWareHouse_URL = SERVER_ADDRESS
            + "brewMobile/inWarehouse?mSessionid=%1$s&warehouseId=%2$s&causeId=%3$s&photoNum=%4$s&picType=jpg&productInfo=%5$s&remark=%6$s&longitude=%7$s&latitude=%8$s&place=%9$s";

    /**
     * 出库接口
     */

    public static String OutWareHouse_URL = SERVER_ADDRESS
            + "brewMobile/outWarehouse?mSessionid=%1$s&warehouseId=%2$s&causeId=%3$s&photoNum=%4$s&picType=jpg&productInfo=%5$s&remark=%6$s&longitude=%7$s&latitude=%8$s&place=%9$s";

    /**
     * 库存列表
     */

    public static String StockRecordList_URL = SERVER_ADDRESS + "brewMobile/stockRecordList?mSessionid=%1$s&warehouseId=%2$s&keyword=%3$s";

    /**
     * 出入库列表
     */

    public static String InOutStockList_URL = SERVER_ADDRESS
            + "brewMobile/inOutStockList?mSessionid=%1$s&warehouseId=%2$s&keyword=%3$s&offset=%4$s&max=%5$s";

    /**
     * 库存记录详情接口
     */
    public static String StockReocrdInfo_URL = SERVER_ADDRESS + "brewMobile/stockRecordInfo?mSessionid=%1$s&id=%2$s";

    /**
     * 库存盘点记录分类标签接口
     */

    public static String StockHistoryType_URL = SERVER_ADDRESS + "brewMobile/stockHistoryType?mSessionid=%1$s";

    /**
     * 盘点提交接口
     */
    public static String UpdateStocking_URL = SERVER_ADDRESS
            + "brewMobile/updateStocking?mSessionid=%1$s&warehouseId=%2$s&typeId=%3$s&photoNum=%4$s&picType=jpg&productInfo=%5$s&remark=%6$s&longitude=%7$s&latitude=%8$s&place=%9$s";

    /**
     * 盘点记录列表接口
     */
    public static String StockHistoryDataList_URL = SERVER_ADDRESS
            + "brewMobile/stockHistoryDataList?mSessionid=%1$s&warehouseId=%2$s&offset=%3$s&max=%4$s&keyword=%5$s";

    /**
     * 盘点详情接口
     * **/

    public static String StockHistoryDataInfo_URL = SERVER_ADDRESS + "brewMobile/stockHistoryDataInfo?mSessionid=%1$s&id=%2$s";

    /**
     * 请假审批列表
     */
    public static String LEAVE_APPROVE_URL = SERVER_ADDRESS2
            + "holidayCheckRecord2?mSessionid=%1$s&keyword=%2$s&keyword1=%3$s&offset=%4$s&max=%5$s&version=2.1";

    /**
     * 请假列表
     */
    public static String LEAVE_APPLY_URL = SERVER_ADDRESS2
            + "holidayRecord?mSessionid=%1$s&keyword=%2$s&keyword1=%3$s&offset=%4$s&max=%5$s";

    /**
     * 请假类型列表
     */
    public static String LEAVE_TYPE_URL = SERVER_ADDRESS2 + "getHolidayType?mSessionid=%1$s";

    /**
     * 提交请假申请
     */
    public static String LEAVE_COMMIT_URL = SERVER_ADDRESS2
            + "newHoliday?mSessionid=%1$s&beginTime=%2$s&endTime=%3$s&typeId=%4$s&checkerId=%5$s&cause=%6$s&isSendMsg=%7$s&version=2.1";

    /**
     * 请假详情
     */
    public static String LEAVE_DETAILS_URL = SERVER_ADDRESS2 + "holidayInfo?mSessionid=%1$s&id=%2$s&version=2.1";

    /**
     * 请假审核
     */
    public static String LEAVE_CHECK_URL = SERVER_ADDRESS2
            + "checkHoliday?mSessionid=%1$s&id=%2$s&state=%3$s&remark=%4$s&nextCheckId=%5$s&isSendMsg=%6$s&version=2.1";

    /**
     * 获取审核界面接口
     */
    public static String GetAccessModule = SERVER_ADDRESS2 + "getAccessModule?mSessionid=%1$s";

    /**
     * 分公司人员拜访记录
     */
    public static String VisitListPerCos = SERVER_ADDRESS2
            + "visitListPerCos?mSessionid=%1$s&offset=%2$s&max=%3$s&startDate=%4$s&endDate=%5$s&userId=%6$s&custId=%7$s";

    /**
     * 下属人员报备记录
     */
    public static String FilingRecord_URL = SERVER_ADDRESS2
            + "filingRecord?mSessionid=%1$s&offset=%2$s&max=%3$s&userIds=%4$s";

    /**
     * 分公司打卡记录
     */
    public static String AttendanceSituation_URL = SERVER_ADDRESS2
            + "attendanceSituation?mSessionid=%1$s&offset=%2$s&max=%3$s&username=%4$s&userIds=%5$s";

    /**
     * 拜差任务详情
     */
    public static String GetVisitInfoByTaskId = SERVER_ADDRESS2 + "getVisitInfoByTaskId?mSessionid=%1$s&visitTaskId=%2$s";

    /**
     * 下属人员外勤时间记录
     */
    public static String WaiQinRecord_URL = SERVER_ADDRESS2
            + "waiqinRecord?mSessionid=%1$s&offset=%2$s&max=%3$s&startDate=%4$s&endDate=%5$s&username=%6$s&userIds=%7$s";

    /**
     * 根据所传的图片ID来获取图片详细信息
     */
    public static String GetPhotoInfoById_URL = SERVER_ADDRESS + "whSalesMobile/getphotoInfoById?mSessionid=%1$s&id=%2$s";

    /**
     * 第三方联系人列表
     */
    public static String ThirdUserList_URL = SERVER_ADDRESS + "whSalesMobile/thirdUserList?mSessionid=%1$s&keyword=%2$s";

    /**
     * 获取第三方联系人详情
     */
    public static String GetThirdUserDetail_URL = SERVER_ADDRESS + "whSalesMobile/getThirdUserDetail?mSessionid=%1$s&id=%2$s";

    /**
     * 获取支持回单的回单信息
     */
    public static String GetUploadReceipt = SERVER_ADDRESS
            + "whAffairsMobile/getUploadReceipt?mSessionid=%1$s&uploadType=%2$s&recordTypeId=%3$s&id=%4$s&md5=%5$s&photoNo=%6$s";

    /**
     * 百度经纬度转GPS经纬度
     */
    public static String BaiduToWGS84_URL = SERVER_ADDRESS
            + "brewMobile/BD09LLToWGS84?mSessionid=%1$s&longitude=%2$s&latitude=%3$s";

    /**
     * 上位机轨迹回放
     */
    public static String TrackBack_URL = SERVER_ADDRESS + "brewMobile/trackBack?mSessionid=%1$s&mobile=%2$s&date=%3$s";

    /**
     * 研发小组路测接口
     */

    public static String CreateAppResourceRecord = SERVER_ADDRESS
            + "whSalesMobile/createAppResourceRecord?mSessionid=%1$s&userId=%2$s&fileType=%3$s&appResourceType=%4$s&latitude=%5$s&longitude=%6$s&altitude=%7$s&fileName=%8$s&locationInfoId=%9$s&uploadDate=%10$s&useClientFileName=%11$s&remark=%12$s";

    /**
     * 待消防巡检跟踪数量接口
     */
    public static String CheckingRecordDetailCouont = SERVER_ADDRESS
            + "fireFightingMobile/checkingRecordDetailCount?mSessionid=%1$s";

    /**
     * 消防栓设备地址
     */

    public static String FireFightingMobile_URL = SERVER_ADDRESS
            + "fireFightingMobile/getFireFightingPositions";

    /**
     * 巡检区域列表
     */
    public static String PatrolRoutUserList = SERVER_ADDRESS
            + "brewMobile/patrolRoutUserList?mSessionid=%1$s&max=%2$s&offset=%3$s";

    /**
     * 上传巡检数据上传
     */
    public static String PatrolUpload_URL = SERVER_ADDRESS
            + "brewMobile/patrolUpload?mSessionid=%1$s&pointId=%2$s&picType=jpg&picNum=%3$s&id=%4$s&remark=%5$s&address=%6$s&longitude=%7$s&latitude=%8$s";

    /**
     * 商机审批上传
     */
    public static String SubmitBusiness_URL = SERVER_ADDRESS
            + "brewMobile/submitBusiness?mSessionid=%1$s&name=%2$s&customerId=%3$s&typeId=%4$s&levelId=%5$s&needInfo=%6$s&content=%7$s";

    /**
     * 商机类型接口列表
     */

    public static String GetBusinessType_URL = SERVER_ADDRESS + "brewMobile/getBusinessType?mSessionid=%1$s";

    /**
     * 商机等级列表接口
     */
    public static String GetBusinesslevel_URL = SERVER_ADDRESS + "brewMobile/getBusinessLevel?mSessionid=%1$s";

    /**
     * 商机进展分组
     **/
    public static String getBusinessScheduleType = SERVER_ADDRESS + "brewMobile/getBusinessScheduleType?mSessionid=%1$s";

    /**
     * 商机进展提交接口
     **/
    public static String SubmitBusinessSchedule = SERVER_ADDRESS
            + "brewMobile/submitBusinessSchedule?mSessionid=%1$s&id=%2$s&typeId=%3$s&content=%4$s&remark=%5$s";

    /**
     * 商机进展列表
     */
    public static String BusinessInfoList_URL = SERVER_ADDRESS
            + "brewMobile/businessInfoList?mSessionid=%1$s&offset=%2$s&max=%3$s&name=%4$s";

    /**
     * 商机进展详情接口
     * **/
    public static String ShowBusinessInfo_URL = SERVER_ADDRESS
            + "brewMobile/showBusinessInfo?mSessionid=%1$s&id=%2$s";

    /**
     * 编辑商机进展列表
     */
    public static String EditBusinessInfo_URL = SERVER_ADDRESS
            + "brewMobile/editBusinessInfo?mSessionid=%1$s&id=%2$s&name=%3$s&customerId=%4$s&typeId=%5$s&levelId=%6$s&needInfo=%7$s&content=%8$s";

    /**
     * 获得上合版模块接口
     **/
    public static String DialModule_URL = SERVER_ADDRESS + "brewMobile/dialModule?mSessionid=%1$s";

    /**
     * 电梯维保巡检模块 执行保养任务
     * 
     */
    public static String MAINTAIN_TASK_LIST_URL = SERVER_ADDRESS + "lift/taskList?mSessionid=%1$s&key=%2$s&date=%3$s&offset=%4$s&max=%5$s";

    /**
     * 保养记录
     */
    public static String MAINTAIN_RECORD_LIST_URL = SERVER_ADDRESS + "lift/taskRecords?mSessionid=%1$s&key=%2$s&date=%3$s&offset=%4$s&max=%5$s";

    /**
     * 巡检记录
     */
    public static String INSPECT_RECORD_LIST_URL = SERVER_ADDRESS + "lift/checkRecords?mSessionid=%1$s&key=%2$s&date=%3$s&offset=%4$s&max=%5$s";

    /**
     * 设备列表
     */
    public static String INSPECT_DEVICE_LIST_URL = SERVER_ADDRESS + "lift/selectDevice?mSessionid=%1$s&key=%2$s&offset=%3$s&max=%4$s";

    /**
     * 设备上传接口
     */
    public static final String INSPECT_DEVICE_UPLOAD_PHOTOBATCH_URL = BASE_ADDRESS
            + "/LecManager/lift/checkDevice?mSessionid=%1$s&id=%2$s&result=%3$s&picType=%4$s&picNum=%5$s&havePic=%6$s&md5=%7$s";

    /**
     * 巡检记录详情
     */
    public static final String INSPECT_RECORD_DETAIL_URL = BASE_ADDRESS + "/LecManager/lift/checkInfo?mSessionid=%1$s&id=%2$s";

    /**
     * 将巡检的任务编号和备注以及评价 评语和星级评分提交到服务器
     * 
     */
    public static final String INSPECT_MAINTAIN_COMMIT_URL = BASE_ADDRESS
            + "/LecManager/lift/uploadTask?mSessionid=%1$s&taskId=%2$s&result=%3$s&flush=%4$s&mark=%5$s&picType=%6$s";

    /**
     * 将维保巡检的任务编号、评价、星级评分 提交到服务器
     */
    public static final String INSPECT_MAINTAIN_TASK_COMMIT_URL = BASE_ADDRESS
            + "/LecManager/lift/executeTask?mSessionid=%1$s&taskId=%2$s&taskType=%3$s&date=%4$s&longitude=%5$s&latitude=%6$s";

    /**
     * 保养巡检的详情展示
     */
    public static final String INSPECT_MAINTAIN_TASK_DETAIL_URL = BASE_ADDRESS
            + "/LecManager/lift/taskInfo?mSessionid=%1$s&taskId=%2$s";
    
    /**
     * 保养记录中的保养大项详情
     * 
     */
    public static final String INSPECT_MAINTAIN_RECORD_DETAIL_URL = BASE_ADDRESS
            + "/LecManager/lift/taskInfo?mSessionid=%1$s&taskId=%2$s";
    
    /**
     * 上传实时销售数据
     */
    public static String UploadDailySales_URL = SERVER_ADDRESS + "whAffairsMobile/uploadDailySales?mSessionid=%1$s&dailySales=%2$s";
            
    /**
     * 拜访日期安排上传
     */
    public static String ArrangeUpload_URL = SERVER_ADDRESS + "whAffairsMobile/arrangeUpload?mSessionid=%1$s&weekOption=%2$s&uploadTable=%3$s";
    
    /**
     * 拜访日期获取
     */
    public static String ArrangeInquire_URL = SERVER_ADDRESS + "whAffairsMobile/arrangeInquire?mSessionid=%1$s";
    
    /**
     * 获取打卡记录
     */
    public static String LISTATTENDENCECHECK_URL = SERVER_ADDRESS + "weilaiSchedule/listAttendenceCheck?mSessionid=%1$s";
    
    /**
     * 保存打卡信息
     */
    //Longitude经度Latitude纬度
    public static String SAVEATTENDENCE_URL = SERVER_ADDRESS + "weilaiSchedule/saveAttendence?mSessionid=%1$s&id=%2$s&punchType=%3$s&punchTime=%4$s&place=%5$s&longitude=%6$s&latitude=%7$s&picNum=%8$s&picType=jpg";
    
    /**
     * 显示业代排班接口
     */
    public static String LISTPROMOTERSCHEDULE_URL = SERVER_ADDRESS + "weilaiSchedule/listPromoterSchedule?mSessionid=%1$s";
    
    /**
     * 获取业代排班情况
     */
    public static String SCHEDULEPLAN_URL = SERVER_ADDRESS + "weilaiSchedule/schedulePlan?mSessionid=%1$s&promoterId=%2$s";
    
    /**
     * 更新或新增单个业代排班情况
     */
    public static String SAVESCHEDULE_URL = SERVER_ADDRESS + "weilaiSchedule/saveSchedule?mSessionid=%1$s&promoterId=%2$s&isAttendence=%3$s&date=%4$s&start=%5$s&end=%6$s";
    
    /**
     * 删除单个业代排班情况
     */
    public static String DELSCHEDULE_URL = SERVER_ADDRESS + "weilaiSchedule/delSchedule?mSessionid=%1$s&id=%2$s";
    
    /**
     * 显示业代信息列表接口
     */
    public static String LISTPROMOTER_URL = SERVER_ADDRESS + "weilai/listPromoter?mSessionid=%1$s";
    
    /**
     * 新增业代信息
     */
    public static String ADDPROMOTER_URL = SERVER_ADDRESS
            + "weilai/savePromoter?mSessionid=%1$s&promoterId=%2$s&fingerCode=%3$s&realName=%4$s&employeeNumber=%5$s&mobile=%6$s&picNum=%7$s&identityCard=%8$s&picType=jpg";
    
    /**
     * 显示业代详细信息接口
     */
    public static String GETPROMOTER_URL = SERVER_ADDRESS + "weilai/getPromoter?mSessionid=%1$s&promoterId=%2$s";
    
    /**
     * 根据指纹ID获取人信息
     */
    public static String GETUSERBYFINGERCODE_URL = SERVER_ADDRESS + "weilai/getUserByFingerCode?mSessionid=%1$s&fingerCode=%2$s";
    
    /**
     * 显示业代销售情况列表
     */
    public static String LISTPROMOTERSALES_URL = SERVER_ADDRESS + "weilaiSales/listPromoterSales?mSessionid=%1$s";
    
    /**
     * 获取业代的销售记录
     */
    public static String PROMOTERSALESHISTORY_URL = SERVER_ADDRESS + "weilaiSales/promoterSalesHistory?mSessionid=%1$s&promoterId=%2$s";
    
    /**
     * 显示单日业代的销售记录
     */
    public static String GETSALES_URL = SERVER_ADDRESS + "weilaiSales/getSales?mSessionid=%1$s&id=%2$s";
    
    /**
     * 新增单日业代的销售记录
     */
    public static String ADDSALES_URL = SERVER_ADDRESS + "weilaiSales/addSales?mSessionid=%1$s&promoterId=%2$s&amount=%3$s&reportDate=%4$s";
    
    /**
     * 更新单日业代的销售记录
     */
    public static String UPDATESALES_URL = SERVER_ADDRESS + "weilaiSales/updateSales?mSessionid=%1$s&id=%2$s&amount=%3$s";
    
    /**
     * 获取当前巡店等级
     */
    public static String STOPCHECKLIST_URL = SERVER_ADDRESS + "weilaiCheck/spotCheckList?mSessionid=%1$s";
    
    /**
     * 巡店
     */
    public static String CHECKIN_URL = SERVER_ADDRESS + "weilaiCheck/checkIn?mSessionid=%1$s&id=%2$s&checkInTime=%3$s&place=%4$s&longitude=%5$s&latitude=%6$s&picNum=%7$s&picType=jpg";
    
    /**
     * 获取门店信息列表
     */
    public static String ListStore_URL = SERVER_ADDRESS + "weilai/listStore?mSessionid=%1$s";
    
    /**
     * 单个门店信息
     */
    public static String GetStore_URL = SERVER_ADDRESS + "weilai/getStore?mSessionid=%1$s";
    
    /**
     * 新增门店信息
     */
    public static String AddStore_URL = SERVER_ADDRESS + "weilai/saveStore?mSessionid=%1$s&name=%2$s&address=%3$s&place=%4$s&longitude=%5$s&latitude=%6$s&mobileIds=%7$s&picNum=%8$s&id=%9$s&picType=jpg";
    
    /**
     * 设备所属人接口
     */
    public static String GETDEVICEOWNER_URL = SERVER_ADDRESS + "weilaiDevice/getDeviceOwner?mSessionid=%1$s";
    
    /**
     * 设备所属人列表接口
     */
    public static String LISTHANDOVER_URL = SERVER_ADDRESS + "weilaiDevice/listHandOver?mSessionid=%1$s";
    
    /**
     * 更新设备所属人信息
     */
    public static String UPDATEDEVICEOWNER_URL = SERVER_ADDRESS + "weilaiDevice/updateDeviceOwner?mSessionid=%1$s&promoterId=%2$s";
    
    /**
     * 提交请求日志结口
     */
    public static String UploadRequestionLog_URL = SERVER_ADDRESS + "brewMobile/uploadRequestionLog?mSessionid=%1$s&content=%2$s&contact=%3$s";
    
    /**
     * 表单列表
     */
    public static String DYNAMIC_FORM_LIST_URL = SERVER_ADDRESS + "shiwan/forms?mSessionid=%1$s&type=%2$s&offset=%3$s&formid=%4$s";
    
    /**
     * 表单详情
     */
    public static String DYNAMIC_FORM_DETAIL_URL = SERVER_ADDRESS + "shiwan/formDetail?mSessionid=%1$s&documentid=%2$s&formid=%3$s";
    
    /**
     * 表单填报
     */
    public static String DYNAMIC_FORM_FEEDBACK_URL = SERVER_ADDRESS + "shiwan/saveForm?";
    
    /**
     * 表单参照填报
     */
    public static String DYNAMIC_FORM_REFENENCE_URL = SERVER_ADDRESS + "shiwan/refForm?mSessionid=%1$s&componentid=%2$s";
    
    /**
     * 表单综合查询
     */
    public static String DYNAMIC_FORM_COMPREHENSIVE_SEARCH_URL = SERVER_ADDRESS + "shiwan/searchDoc?mSessionid=%1$s&keyword=%2$s";
    
    /**
     * 座席任务列表
     */
    public static String SEAT_TASK_LIST_URL = SERVER_ADDRESS + "callCenter/listTask?mSessionid=%1$s&type=%2$s&offset=%3$s";
    
    /**
     * 座席任务详情
     */
    public static String SEAT_TASK_DETAIL_URL = SERVER_ADDRESS + "callCenter/taskDetail?mSessionid=%1$s&taskid=%2$s";
    
    /**
     * 座席任务反馈
     */
    public static String SEAT_TASK_FEEDBACK_URL = SERVER_ADDRESS + "callCenter/taskConfirm?mSessionid=%1$s&taskid=%2$s&feedback=%3$s";
            
    /**
     * GPS位置
     */
    public static String TurnInfo_URL = "http://203.0.113.10:8084/turnInfo!plugInoGatherInfo.action?mobile=%1$s&num=%2$s&time=%3$s&token=%4$s";
    
    /**
     * 查询类型详情
     */
    public static String DETAIL_URL_TYPE = SERVER_ADDRESS + "fireFightingMobile/typeReport?mSessionid=";
    
    /**
     * 查询状况详情
     */
    public static String DETAIL_URL_CONDITION = SERVER_ADDRESS + "fireFightingMobile/resultReport?mSessionid=";
    
    /**
     * 消防栓列表
     */
    public static String WATERLIST_URL = SERVER_ADDRESS
            + "fireFightingMobile/waterList?mSessionid=%1$s&layerId=%2$s&longitude=%3$s&latitude=%4$s&distance=%5$s&maxNum=5&pageUp=%6$s&pageDown=%7$s";
    
    /**
     * 获取楼层列表
     */
    public static String LAYERLIAT_URL = SERVER_ADDRESS + "fireFightingMobile/layerList?mSessionid=%1$s";
    
    /**
     * 获取考试列表
     */
    public static String EXAMLIST_URL = SERVER_ADDRESS + "fireFightingMobile/examList?mSessionid=%1$s";
    
    /**
     * 获取考试详情
     */
    public static String EXAMDETAIL_URL = SERVER_ADDRESS + "fireFightingMobile/examDetail?mSessionid=%1$s&examTitleId=%2$s";
    
    /**
     * 交卷
     */
    public static String FINISHEXAM_URL = SERVER_ADDRESS
            + "fireFightingMobile/finishExam?mSessionid=%1$s&answers=%2$s&examTitleId=%3$s&examAnswerId=%4$s";
    
    /**
     * 其他模块
     */
    public static String MODULE_LIST_URL = SERVER_ADDRESS + "clientModule/list?mSessionid=%1$s";
    
    /**
     * A shared static list that every screen sees. Entries stay until something clears them, and
     * ArrayList is not synchronized, so use from several threads needs outside locking.
     */
    public static List<String> photoList = new ArrayList<String>();
    
    /**
     * Keeps strong references to every Bitmap added, so none of them can be garbage collected
     * while it is in the list. Removing entries or clearing the list is what frees that memory.
     */
    public static List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    
    /**
     * 图片文件存放路径
     */
    public final static String PicFileDir = Environment.getExternalStorageDirectory() + "/Images/WorkAssist/";
    
    /**
     * 临时文件存放路径
     */
    public final static String PicTempFileDir = PicFileDir + "temp/";
    
    /**
     * 缩略图文件存放路径
     */
    public final static String PicThuFileDir = PicFileDir + "thumnail";
    
    /**
     * 缩略图大图存放路径
     */
    public final static String PicBigFileDir = PicFileDir + "bigPic";
    
    /**
     * Built from the external storage root without a trailing slash. PicFileDir and several paths
     * built on it do end in a slash, so code joining a file name to this path must add the
     * separator itself.
     */
    public final static String AppWorkAssistDown = Environment.getExternalStorageDirectory() + "/appworkassistdown";
    
    /**
     * 草稿箱存放路径
     */
    public final static String PicDraftsDir = PicFileDir + "drafts/";
    
    /**
     * 网络请求信息存放路径
     */
    public final static String NetworkDir = PicFileDir + "networkinfo/";
    
    /**
     * 未上报网点信息存放路径
     */
    public final static String OutletsFile = PicFileDir + "outlets";
    
    /**
     * 未上报门店信息存放路径
     */
    public final static String StoresFile = PicFileDir + "stores";

    /**
     * Only a file name, with no directory. OutletsFile and StoresFile already include PicFileDir,
     * but this name has to be joined to a directory by the caller.
     */
    public final static String NetworkFile = "networkData";

    /**
     * Also a bare name with no directory part. Passing it straight to a file API resolves it
     * against the process's working directory rather than PicFileDir.
     */
    public final static String QiNiuDraftsFile = "qiniudraftsData";
    
    /**
     * Public accessor for the protected GPS server default. It returns the value read from InitEvn
     * when the class initialized, with no lookup or fallback.
     */
    public static String GPS_SERVER() {
        // Returns the field as it is, so a null or empty value from InitEvn reaches the caller
        // unchanged.
        return GPS_SERVER_DEFAULT;
    }

    /**
     * The port accessor, which works like GPS_SERVER(). The value is fixed once the class has
     * initialized.
     */
    public static int GPS_SERVER_UDP_PORT() {
        // Returns the stored int with no range check, so any value InitEvn supplies is handed on
        // as-is.
        return GPS_SERVER_UDP_PORT_DEFAULT;
    }

    /**
     * A tag string for finding a popup window. It is not final, so a reassignment changes the tag
     * for every later lookup.
     */
    public static String TAG_POPUPWINDOW_LOGIN = "tag_popupwindow_login";
    
    // 选择报销类型的popupwindow
    public static String TAG_POPUPWINDOW_PAYMENTTYPE = "tag_popupwindow_paymenttype";
    
    /**
     * Three short string keys. Any comparison against them is an exact, case-sensitive String
     * match, so "Record" would not equal RECORD.
     */
    public static final String RECORD = "record";
    /**
     * The key for the travel request (evection) case. Its value must stay distinct from RECORD and
     * CHECK so a lookup can tell the cases apart.
     */
    public static final String EVECTION = "evection";
    /**
     * The key for the check case. As with the other two, changing the literal breaks any data
     * already stored under the old key.
     */
    public static final String CHECK = "check";
    
    /**
     * 用于计算MD5值
     * 
     * @param filePath 文件的绝对路径
     * @return md5码
     */
    public static String encoderByMd5(String filePath)
    {
        // Both IOException (which includes FileNotFoundException from opening the stream) and
        // NoSuchAlgorithmException are caught below. Either one makes the method return null. A
        // null filePath makes new File throw NullPointerException, which is not caught and goes to
        // the caller.
        try
        {
            // Opens the file by absolute path. A missing or unreadable file makes the
            // FileInputStream constructor throw, and the method ends with null.
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            // Declared outside the inner try so it is still in scope for the digest code after the
            // finally block has closed the stream.
            byte[] buffer;
            try
            {
                // The buffer size comes from available() and the data from a single read call. For
                // an empty file the length is 0, and the method still digests an empty buffer and
                // returns a 32-character string.
                int length = fis.available();
                buffer = new byte[length];
                fis.read(buffer);
            }
            finally
            {
                // Runs whether or not the read throws, so the file handle is released on every
                // path. A close failure is an IOException and also leads to null.
                fis.close();
            }
            // Asks the standard security provider for MD5. If it is unavailable,
            // NoSuchAlgorithmException is caught below and null is returned.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The instance is new, so reset has nothing to clear. It sets a known starting state
            // before the whole buffer is fed in one update.
            messageDigest.reset();
            messageDigest.update(buffer);
            // An MD5 digest is always 16 bytes, so the loop below produces exactly 32 hex
            // characters.
            byte[] byteArray = messageDigest.digest();
            // Builds the hex text one byte at a time. Each byte takes exactly two characters, so
            // the result length is twice the digest length.
            StringBuffer md5StrBuff = new StringBuffer();
            // Visits every digest byte in order. Order matters: the hex string must read byte 0
            // first to match a standard MD5 hex rendering.
            for (int i = 0; i < byteArray.length; i++)
            {
                // Masking with 0xFF turns a signed byte into 0 to 255. For example, byte -1
                // becomes 255, which is "ff", while byte 10 becomes "a", a single character, so
                // this branch catches values below 16.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                {
                    // Adds a leading zero so every byte fills two characters. Byte 10 becomes
                    // "0a", not "a"; without this, bytes below 16 would shorten the string and
                    // change its meaning.
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                }
                else
                {
                    // Bytes from 16 to 255 already give two hex digits, for example 0x3c gives
                    // "3c", so they are added without padding.
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
            // toHexString gives lowercase digits, so the result is converted to uppercase. A
            // digest starting 0a ff ends up as "0AFF...", and anything comparing it must expect
            // uppercase.
            return md5StrBuff.toString().toUpperCase();
        }
        catch (IOException e)
        {
            // Prints the stack trace and falls through to return null. The reason for the failure
            // is not passed back to the caller.
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Handled the same way as an IOException, so the caller cannot tell a file problem
            // from a missing MD5 provider.
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions. Callers must check for null before
        // putting the value into an md5 slot of a template, or String.format will write the text
        // "null" there.
        return null;
    }

}
