package cn.mellerex.common.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes login data as AES-encrypted strings in the "userInfoMenu" SharedPreferences
 * file, keyed by the constants below.
 */
public class LoginInfo {
    /**
     * Only static members, so the class is never instantiated.
     */
    private LoginInfo() {
    }

    /**
     * Every value is encrypted and decrypted with this one key. Changing it leaves values that are
     * already stored undecryptable.
     */
    private static final String MAK = "YOUR_AES_KEY_16B";

    /**
     * Each constant's string value is the stored preference key. Renaming a string orphans data
     * that was saved under the old key.
     */
    public static final String IMSI = "imsi";// 手机唯一识别号
    public static final String SESSION_ID = "sessionId";// 短信发送验证码
    public static final String USER_ID = "userId";// 用户ID
    public static final String USER_NAME = "username";// 用户名
    public static final String USER_REAL_NAME = "userRealName";// 用户姓名，考勤用到
    public static final String MOBILE = "mobile";// 登录号码
    public static final String USER_GRADE = "userGrade";// 企业成员等级
    public static final String USER_GRADE_NAME = "userGradeName";// 企业成员等级名称
    public static final String LOGIN_URL = "loginUrl";// 登录地址
    public static final String CONTACTSVERSION = "contactsVersion";// 通讯录版本号
    public static final String NEEDUPDATECONTACT = "needUpdateContact";// 通讯录是否更新
    public static final String CONTACTSERVICE = "contactservice";// 通讯录地址
    public static final String PRODUCT_VERSION = "productVersion";// 产品线版本号
    public static final String PRODUCT_NEEDUPDATE = "productNeedUpdate";// 产品线更新
    public static final String PRODUCT_SERVICE = "productservice";// 产品线地址
    public static final String RESOURCES = "resources";// 资源列表
    public static final String MENU = "menu";// 菜单列表
    public static final String ADMIN = "admin";// 管理员
    public static final String CUSENABLE = "cusEnable";// 默认是否启用拜访，默认否
    public static final String CUSVISITPHOTO = "cusVisitPhoto";// 拜访是否拍照，默认否
    public static final String VISITTYPE = "visitType";// 拜访方式（如物理拜访、电话拜访到访等）
    public static final String WORKREPORTAPP = "workReportApp";// 工作报告
    public static final String FINGERCONFIG = "fingerConfig";// 是否启用指纹签到功能
    public static final String ISRUNNING = "isRunning";// 签到后是否保存后台运行，默认为否
    public static final String TVTIME = "tv_time";// 当前拜访/项目 时间
    public static final String TVCOORD = "tv_coord";// 当前拜访/项目 地址

    public static final String PHOTOTYPE = "photoType";// 照片类型
    public static final String LOCATIONTYPE = "locationType";// 定位来源

    public static final String PHOTO_CHOOSE_ORIGINAL = "choose_original";//用户选择时拍照是否保留原图

    public static final String INTERVAL = "interval"; // 定位频率;
    public static final String UDP_IP = "udp_ip";// 导航指令下发地址
    public static final String UDP_PORT = "udp_port";// 导航指令下发端口

    public static final String ISATTREMIND = "isAttRemind";  //是否开启考勤自动提醒
    public static final String ATTENDANCE_BEFORE = "attendance_before";  //考勤之前提醒
    /**
     * The stored key is "attendance_alter", not "attendance_after". Keep the string as is, or
     * existing values will not be found.
     */
    public static final String ATTENDANCE_AFTER = "attendance_alter";  //考勤之后提醒

    public static final String ATTENDANCE_TIME = "attendance_time";  //考勤上下班时间

    // 表单缓存
    public static final String FORMCACHE = "formCache";

    /**
     * 保存用户当前位置信息
     */
    public static final String EMPLOCATION_LIST = "empLocationList";

    public static final String USE_BAIDU_OR_MAPBAR = "useBaiduOrMapbarAddr";

    // banner
    public static final String BANNER_LIST = "banner_list";

    // 巡检用到
    public static final String HEAD_CONTACTUSER = "head_contactUser"; // 登录用户的head联系人
    public static final String SUBORDINATEFLAG = "subordinateFlag";  // 是否有下属
    public static final String NFCCARD_FLAG = "nfcCardFlag";  // 是否支持NFC
    public static final String CUSTOMER_RECENT_CHOOSE_REGION = "recent_choose_region";  // 用户最近一次选择区域

    public static final String CUSEDITENABLE = "cusEditEnable";  // 编辑客户资料
    public static final String CUSSIGNIN = "cusSignIn";  //客户签到
    public static final String CUSOBJECT = "cusObject";  // 客户对象
    public static final String CUSACTION = "cusAction";  // 客户活动
    public static final String CURRENT_CONTACTUSER = "current_contactUser"; // 当前联系人

    // 版本差异
    public static final String CUSVISIT_FLAG = "cusVisitFlag";// 客户拜访标识
    public static final String PTT = "ptt"; // 对讲产品
    public static final String LOGIN_TYPE = "loginType";//登录方式

    public static final String CONTACTSFLAG = "contactsFlag"; // 用于控制微信拨号和对讲通讯录头像等
    public static final String IS_PTT_FLAG = "isPttFlag"; // 是否开启IP对讲产品线

    public static final String APPSPLASHSCREEN_VERSION = "appSplashScreen_version"; // 启动画面版本号
    public static final String ORGID = "orgId"; // 组织id

    /**
     * The constant is named CUSTOMER_CODE, but the stored key is "isQrCode".
     */
    public static final String CUSTOMER_CODE = "isQrCode"; // 客户对接二维码
    public static final String QCHAT_GROUP_NAME_CODE = "qchat_group_name_code"; //获取QChat组名与组织名

    public static final String CONTACT_SEARCH_HISTORY = "contactSearchHistory";  // 联系人搜索历史

    public static final String EMP_LOCATIONTYPE = "empLocationType"; // 位置类别

    // 移动营销
    public static final String YINGYAN = "yingYan";  //营研版本

    /**
     * 根据字段获取用户登录信息
     *
     * @param context 上下文
     * @param keyname 字段
     * @return 用户登录信息
     */
    public static String getLoginInfo(Context context, String keyname) {
        // Returns null if any step throws, "" if the key is missing or stored empty, and otherwise
        // the decrypted value.
        String result = null;
        try {
            context = (context == null ? context.getApplicationContext() : context);
            // Reads preferences through another installed package's context, so the values come
            // from that package's "userInfoMenu" file. If that package is not installed, this
            // throws and the method returns null.
            Context friendContext = context.createPackageContext("cn.mellerex.appworkassist", 0);
            SharedPreferences preference = friendContext.getSharedPreferences("userInfoMenu",
                    Context.MODE_PRIVATE);

            // The "" default makes a missing key and a stored empty value look the same, and both
            // skip decryption.
            result = preference.getString(keyname, "");
            // Only non-empty values are decrypted, so the result for an absent key stays "" rather
            // than going through AESUtils.
            if (result != null && !"".equals(result))
                result = AESUtils.decrypt(MAK, result);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether package lookup or decryption, is reported only as null. Callers
            // must handle both null and "".
            return null;
        }
        return result;
    }

    /**
     * 获取用户IMSI
     *
     * @param context 上下文
     * @return IMSI
     */
    public static String getIMSI(Context context) {
        // Every getter below is a thin wrapper and returns the raw decrypted string. Flags,
        // numbers and JSON are not parsed here.
        return getLoginInfo(context, IMSI);
    }

    /**
     * 获取用户SessionId
     *
     * @param context 上下文
     * @return SessionId
     */
    public static String getSessionId(Context context) {
        return getLoginInfo(context, SESSION_ID);
    }

    /**
     * 获取用户UserId
     *
     * @param context 上下文
     * @return UserId
     */
    public static String getUserId(Context context) {
        return getLoginInfo(context, USER_ID);
    }

    /**
     * 获取用户UserName
     *
     * @param context 上下文
     * @return UserName
     */
    public static String getusername(Context context) {
        return getLoginInfo(context, USER_NAME);
    }

    /**
     * 获取用户姓名，考勤用到
     *
     * @param context 上下文
     * @return UserName
     */
    public static String getuserRealName(Context context) {
        return getLoginInfo(context, USER_REAL_NAME);
    }

    /**
     * 获取用MOBILE
     *
     * @param context 上下文
     * @return MOBILE
     */
    public static String getMobile(Context context) {
        return getLoginInfo(context, MOBILE);
    }

    /**
     * 获取用户等级
     *
     * @param context 上下文
     * @return USER_GRADE
     */
    public static String getUserGrade(Context context) {
        return getLoginInfo(context, USER_GRADE);
    }

    /**
     * 获取用户等级名称
     *
     * @param context 上下文
     * @return USER_GRADE_NAME
     */
    public static String getUserGradeName(Context context) {
        return getLoginInfo(context, USER_GRADE_NAME);
    }

    /**
     * 获取用LOGIN_URL
     *
     * @param context 上下文
     * @return LOGIN_URL
     */
    public static String getLoginUrl(Context context) {
        return getLoginInfo(context, LOGIN_URL);
    }

    /**
     * 获取通讯录版本号
     *
     * @param context 上下文
     * @return CONTACTSVERSION
     */
    public static String getContactsVersion(Context context) {
        return getLoginInfo(context, CONTACTSVERSION);
    }

    /**
     * 通讯录是否更新
     *
     * @param context 上下文
     * @return NEEDUPDATECONTACT
     */
    public static String getNeedupdateContact(Context context) {
        return getLoginInfo(context, NEEDUPDATECONTACT);
    }

    /**
     * 获取通讯录地址
     *
     * @param context 上下文
     * @return CONTACTSERVICE
     */
    public static String getContactService(Context context) {
        return getLoginInfo(context, CONTACTSERVICE);
    }

    /**
     * 获取产品线版本号
     *
     * @param context 上下文
     * @return PRODUCT_VERSION
     */
    public static String getProductVersion(Context context) {
        return getLoginInfo(context, PRODUCT_VERSION);
    }

    /**
     * 产品线是否更新
     * 
     * @param context 上下文
     * @return PRODUCT_NEEDUPDATE
     */
    public static String getProductNeedupdate(Context context) {
        return getLoginInfo(context, PRODUCT_NEEDUPDATE);
    }

    /**
     * 获取产品线地址
     *
     * @param context 上下文
     * @return productservice
     */
    public static String getProductService(Context context) {
        return getLoginInfo(context, PRODUCT_SERVICE);
    }

    /**
     * 获取资源列表
     *
     * @param context 上下文
     * @return resource
     */
    public static String getResources(Context context) {
        return getLoginInfo(context, RESOURCES);
    }

    /**
     * 获取菜单列表
     *
     * @param context 上下文
     * @return menu
     */
    public static String getMenu(Context context) {
        return getLoginInfo(context, MENU);
    }

    /**
     * 获取管理员
     *
     * @param context 上下文
     * @return admin
     */
    public static String getAdmin(Context context) {
        return getLoginInfo(context, ADMIN);
    }

    /**
     * 默认是否启用拜访，默认否
     *
     * @param context 上下文
     * @return cusEnable
     */
    public static String getCusEnable(Context context) {
        return getLoginInfo(context, CUSENABLE);
    }

    /**
     * 拜访是否拍照，默认否
     *
     * @param context 上下文
     * @return cusVisitPhoto
     */
    public static String getCusvisitphoto(Context context) {
        return getLoginInfo(context, CUSVISITPHOTO);
    }

    /**
     * 拜访方式（如物理拜访、电话拜访到访等）
     *
     * @param context 上下文
     * @return visitType
     */
    public static String getVisitType(Context context) {
        return getLoginInfo(context, VISITTYPE);
    }

    /**
     * 工作报告
     *
     * @param context 上下文
     * @return workReport
     */
    public static String getWorkReportApp(Context context) {
        return getLoginInfo(context, WORKREPORTAPP);
    }

    /**
     * 是否启用指纹签到功能
     *
     * @param context 上下文
     * @return fingerConfig
     */
    public static String getFingerConfig(Context context) {
        return getLoginInfo(context, FINGERCONFIG);
    }

    /**
     * 签到后是否保存后台运行，默认为否
     *
     * @param context 上下文
     * @return isRunning
     */
    public static String getIsRunning(Context context) {
        return getLoginInfo(context, ISRUNNING);
    }

    /**
     * 当前拜访/项目 时间
     *
     * @param context 上下文
     * @return tv_time
     */
    public static String getTvTime(Context context) {
        return getLoginInfo(context, TVTIME);
    }

    /**
     * 当前拜访/项目 地址
     *
     * @param context 上下文
     * @return tv_coord
     */
    public static String getTvcoord(Context context) {
        return getLoginInfo(context, TVCOORD);
    }

    /**
     * 照片类型
     *
     * @param context 上下文
     * @return photoType
     */
    public static String getPhotoType(Context context) {
        return getLoginInfo(context, PHOTOTYPE);
    }

    /**
     * 定位来源
     *
     * @param context 上下文
     * @return locationType
     */
    public static String getLocationType(Context context) {
        return getLoginInfo(context, LOCATIONTYPE);
    }

    /**
     * 保存拍照时是否保留原图
     * @param context 上下文
     * @return
     */
    public static String getPhotoChooseOriginal(Context context){
        return getLoginInfo(context, PHOTO_CHOOSE_ORIGINAL);
    }

    /**
     * 定位频率
     *
     * @param context 上下文
     * @return interval
     */
    public static String getInterval(Context context) {
        // Returned as a string. Any conversion to a number is left to the caller.
        return getLoginInfo(context, INTERVAL);
    }

    /**
     * IP和端口：用于接收实时下发的询问是否需要导航（仅接收）
     *
     * @param context 上下文
     * @return udpIp
     */
    public static String getUdpIp(Context context) {
        return getLoginInfo(context, UDP_IP);
    }

    /**
     * IP和端口：用于接收实时下发的询问是否需要导航（仅接收）
     *
     * @param context 上下文
     * @return udp_port
     */
    public static String getUdpPort(Context context) {
        // The port comes back as a string, not an int.
        return getLoginInfo(context, UDP_PORT);
    }

    /**
     * 获取是否开启考勤自动提醒
     *
     * @param context 上下文
     * @return  IsAttRemind
     */
    public static String IsAttRemind(Context context) {
        // Unlike its neighbours, this getter has no "get" prefix. Callers use the name as it
        // stands.
        return getLoginInfo(context, ISATTREMIND);
    }

    /**
     * 考勤之前提醒
     *
     * @param context 上下文
     * @return attendance_before
     */
    public static String getAttendanceBefore(Context context) {
        return getLoginInfo(context, ATTENDANCE_BEFORE);
    }

    /**
     * 考勤之后提醒
     *
     * @param context 上下文
     * @return attendance_alter
     */
    public static String getAttendanceAfter(Context context) {
        return getLoginInfo(context, ATTENDANCE_AFTER);
    }

    /**
     * 考勤上下班时间
     *
     * @param context 上下文
     * @return attendance_time
     */
    public static String getAttendanceTime(Context context) {
        return getLoginInfo(context, ATTENDANCE_TIME);
    }

    /**
     * 表单缓存
     *
     * @param context 上下文
     * @return 表单缓存
     */
    public static String getFormCache(Context context) {
        // Holds a JSON object whose keys are form cache ids. SaveDataUtils.saveMap reads and
        // rewrites it.
        return getLoginInfo(context, FORMCACHE);
    }

    /**
     * 获取用户上一次的位置信息（百度地址）
     *
     * @param context 上下文
     * @return 百度地址
     */
    public static String getEmpLocationList(Context context) {
        return getLoginInfo(context, EMPLOCATION_LIST);
    }

    /**
     * 是否优先使用百度地址
     *
     * @param context 上下文
     * @return
     */
    public static String getUseBaiduOrMapbar(Context context) {
        return getLoginInfo(context, USE_BAIDU_OR_MAPBAR);
    }

    /**
     * 获取banner列表
     *
     * @param context 上下文
     * @return
     */
    public static String getBannerList(Context context) {
        return getLoginInfo(context, BANNER_LIST);
    }

    /**
     * 获取当前用户的HEAD联系人
     *
     * @param context 上下文
     * @return
     */
    public static String getHeadContactUser(Context context) {
        return getLoginInfo(context, HEAD_CONTACTUSER);
    }

    /**
     * 获取当前用户是否有下属
     *
     * @param context  上下文
     * @return
     */
    public static String getSubordinateFlag(Context context) {
        return getLoginInfo(context, SUBORDINATEFLAG);
    }

    /**
     * 获取是否支持NFC
     *
     * @param context  上下文
     * @return
     */
    public static String getNfcCardFlag(Context context) {
        return getLoginInfo(context, NFCCARD_FLAG);
    }

    /**
     * 获取客户资料定位时用户上一次选择的区域
     *
     * @param context
     * @return
     */
    public static String getCustomerRecentChooseRegion(Context context) {
        return getLoginInfo(context, CUSTOMER_RECENT_CHOOSE_REGION);
    }

    /**
     * 获取CUSEDITENABLE
     *
     * @param context 上下文
     * @return
     */
    public static String getCusEditEnable(Context context) {
        return getLoginInfo(context, CUSEDITENABLE);
    }

    /**
     * 客户签到
     *
     * @param context 上下文
     * @return
     */
    public static String getCusSignIn(Context context) {
        return getLoginInfo(context, CUSSIGNIN);
    }

    /**
     * 客户对象
     *
     * @param context 上下文
     * @return
     */
    public static String getCusObject(Context context) {
        return getLoginInfo(context, CUSOBJECT);
    }

    /**
     * 客户活动
     *
     * @param context 上下文
     * @return
     */
    public static String getCusAction(Context context) {
        return getLoginInfo(context, CUSACTION);
    }

    /**
     * 登录用户的当前联系人
     *
     * @param context 上下文
     * @return
     */
    public static String getCurrentContactUser(Context context) {
        return getLoginInfo(context, CURRENT_CONTACTUSER);
    }

    /**
     * 客户拜访标识
     *
     * @param context 上下文
     * @return
     */
    public static String getCusVisitFlag(Context context) {
        return getLoginInfo(context, CUSVISIT_FLAG);
    }

    /**
     * 获取对讲版本号
     *
     * @param context 上下文
     * @return
     */
    public static String getPTT(Context context) {
        return getLoginInfo(context, PTT);
    }

    /**
     * 获取微信拨号和对讲通讯录头像判断标识
     * @param context
     * @return
     */
    public static String getContactsFlag(Context context){
        return getLoginInfo(context, CONTACTSFLAG);
    }

    /**
     * 获取登录方式
     *
     * @param context 上下文
     * @return
     */
    public static String getLoginType(Context context) {
        return getLoginInfo(context, LOGIN_TYPE);
    }

    /**
     * 获取对讲产品线临时标识
     * @param context 上下文
     * @return
     */
    public static String getIsPttFlag(Context context) {
        return getLoginInfo(context, IS_PTT_FLAG);
    }

    /**
     *  启动画面版本号
     * @param context
     * @return
     */
    public static String getAppsplashscreen(Context context){
        return getLoginInfo(context, APPSPLASHSCREEN_VERSION);
    }

    /**
     * 组织id
     * @param context
     * @return
     */
    public static String getOrgId(Context context){
        return getLoginInfo(context, ORGID);
    }

    /**
     * 客户对接二维码
     * @param context
     * @return isQrCode ：1显示对接二维码
     */
    public static String getCustomerCode(Context context){
        return getLoginInfo(context, CUSTOMER_CODE);
    }


    /**
     * 获取搜索历史
     *
     * @param context
     * @return contactSearchHistory
     */
    public static String getContactSearchHistory(Context context){
        return getLoginInfo(context, CONTACT_SEARCH_HISTORY);
    }

    /**
     * 位置类别
     *
     * @param context
     * @return
     */
    public static String getEmpLocationtype(Context context){
        return getLoginInfo(context, EMP_LOCATIONTYPE);
    }

    /**
     * 移动营销
     *
     * @param context
     * @return yingYan
     */
    public static String getYingYan(Context context){
        return getLoginInfo(context, YINGYAN);
    }

    /**
     * 设置值
     *
     * @param context 上下文
     * @param key     关键字
     * @param value   值
     */
    public static void setValue(Context context, String key, String value) {
        // Writes to the given context's own "userInfoMenu" file, while getLoginInfo reads through
        // the other package's context. A value written here is read back only when the two resolve
        // to the same package.
        SharedPreferences settings = context.getSharedPreferences(
                "userInfoMenu", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // The value is encrypted before storing, so anything written here must be read through
        // getLoginInfo to get plain text back.
        editor.putString(key, AESUtils.encrypt(MAK, value));
        // commit() writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }
}
