package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.util.List;

/**
 * Login response configuration; most flags are string codes whose defaults apply when the server
 * leaves them out.
 */
public class LoginParamsDto {
	/**
	 * 联系人 或模块版本信息
	 */
	public Version versions;
	/**
	 * 用户信息信息
	 * idString 用户ID和组织机构ID拼接的字符串
	 * userName 用户ID
	 * userRealName 用户名称
	 */
	public User user;
	/**
	 * 组织机构信息
	 * id：组织ID
     * orgName：组织名称
	 * orgFullName：组织全名
	 */
	public Org orgInfo;
	/**
	 * 字段 1：开启，0：未开启，用户添加客户
	 */
	public String cusEnable = "1";

	 /** 字段 1：开启，0：未开启，是否必须拍照*/
    public String cusVisitPhoto = "1";

    /** 字段：0,1 拜访模式  0 单选 ，1：主次拜访,启用拜访自定义 */
    public String visitType = "1";

	/**
	 * 是否开启点名功能 出勤填写路线和工作汇报 0 表示关闭，1 开启
     * 1：根据需求文档关闭路线、汇报
     * 2：开启路线、汇报
	 */
	public String workReportApp = "0";
	
	/**
	 * 指纹配置信息 "0#IMEI#SIMIMSI#MAC" 
	 * 	"0"：关闭指纹功能  ， “1”  开启指纹功能
	 * 	IMEI：0 表示不需要IMEI验证，1 表示需要IMEI验证。
	 * 	SIMIMSI：0 表示不需要SIM卡验证，1 表示需要SIM卡验证。
	 * 	MAC：0 表示不需要wifimac验证，1 表示需要wifimac验证。
     *  注：IMEI，SIMIMSI，MAC 可以任意组合
	 */
	public String fingerConfig = "";

    /**  ”2“拍摄照片最多9张*/
    public String photoType = "1";

    /** 是否保存原图,0否,1是 */
    public String originalPicture = "0";
	/**
	 * 请求策略轮训时间间隔，单位秒
	 */
	public String reqInterval = "180";
	
	/**
	 * 标志变量，0：百度，1：高德
	 */
	public int useBaiduOrMapbarAddr = 1;

	 /**
     * NFC考勤卡标识 0：不开启NFC考勤 1：开启NFC考勤 优先级最高
     * */
    public String nfcCardFlag = "0";

    /**
     * 客户列表中，是否开启编辑功能,1：打开，0:关闭
     */
    public String cusEditEnable = "1";

    /**
     * 客户列表中，是否开启添加签到功能,1：打开，0:关闭
     */
    public String cusSignIn = "1";
    
    /**
     * 客户名称
     */
    public String cusObject = "客户";
    /**
     * 拜访名称
     */
    public String cusAction = "拜访";
    
    /** 是否有切换到kpi */
	public String cusVisitFlag = "0";
	
    /**
     * 1、无下属
     * 0、下属签到(如果传0表示有下属)
     */
    public String subordinateFlag = "";

    /**
     * 是否展示通讯录
     * 0:不展示
     * 1:展示
     */
    public String contactsFlag = "0";
    
	/**
	* 是否开启PTT功能（ 1表示开启 0 表示关闭），默认0关闭
	*/
	public String isPttFlag = "0";

	/**
	* 是否显示二维码、条码按钮（ 1表示显示  0表示隐藏），默认0隐藏
	*/
	public String isQrCode = "0";

    /**
    * 是否有新版本（ 0表示为最新版本  1表示为测试版(必须要手动升级)） 2表示有新版，默认0关闭
    */
    public String productVersion = "0";

    /**
     * 定位类型（ 0表示使用GPS定位  1表示使用百度移动定位
     */
    public String locationType = "1";

    /**
     * 是否验证影眼客户  1表示开启验证   0表示关闭验证，默认0关闭
     */
	 public String yingYan = "0";

	 /**
	  * 应用背景信息对象
	  */
	 public List<AppBanner> appBanner;
	 /**
	  * 启动页面信息
	  */
	 public AppSplashScreen appSplashScreen;
	 
	 /**
	  * ptt账号信息
	  */
	 public Ptt ptt;
	 
	 /**
	  * Inner classes here are non-static, so each instance needs an enclosing LoginParamsDto.
	  */
	 public class User {
		public String idString = "";
		public String userName = "";
		public String userRealName = "";
	}

    /**
     * 组织机构信息
	 */
	public class Org
	{
    	public String id;
    	public String orgName;
    	public String orgFullName;
	}
	
	/**
	 * 资源版本信息
	 */
	public class Version {
		/**
		 * A version of "0" is the default until the server supplies a real one.
		 */
		public String resources = "0";
		public String contacts = "0";
	}
	
	/**
	 * 启动页面信息
	 */
	public class AppSplashScreen {
        /**
         * 产品logo背景（https）
         */
        public String productBackground;
        /**
         * 产品版本号
         */
        public String version;
        /**
         * 产品logo（https）
         */
        public String productLogo;
        /**
         * 产品名称
         */
        public String productName;
        /**
         * logo文字信息
         */
        public String productLogoName;
	} 
	
	/**
	 * app Banner属性
	 */
	public class AppBanner{
		/**
		 * One banner entry: id, image url, file name, description and creation time.
		 */
		public int id;
		public String url;
		public String fileName;
		public String dscr;
		public String createTime;
	}
	
	/**
	 * ptt信息
	 */
	public class Ptt{
		/**
		 * ptt账号名
		 */
		public String username;
		/**
		 * ptt密码
		 */
		public String password;
		/**
		 * ptt设备id
		 */
		public String deviceid;
	}
}
