/*
 * Shared constants: server addresses taken from InitEvn, folder paths under external storage, a
 * broadcast action, home-menu paging sizes and form-cache module names. The folder paths are fixed
 * once, when the class first loads. Some of the values further down are not final, so code
 * elsewhere can reassign them at runtime.
 */
package cn.mellerex.common.library.common;

import android.os.Environment;

/**
 * 公共常量
 */
public class WorkAssistConstant {

	/** 接口服务器地址(不含端口)，随InitEvn的设置 **/
	public static final String IP_TEST_INNER = InitEvn.ENV_URL;

	/** 位置服务地址(不含端口)，随InitEvn的设置 **/
	public static final String LOCATION_IP = InitEvn.ENV_URL;

	/**
	 * Read once at class load; each absolute folder below is built from it, e.g. AttachmentDown =
	 * SDCARD + "/WorkAssist/attachment/".
	 */
	private static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

	/** 日志目录(相对SD卡根目录) **/
	public static final String LOGDATA = "WorkAssist/logData/";

	/** 附件下载目录 **/
	public static final String AttachmentDown = SDCARD + "/WorkAssist/attachment/";

	/** 视频目录 **/
	public static final String TAKE_VIDEO = SDCARD + "/WorkAssist/video/";

	/** 拍照、签名图片目录 **/
	public static final String TAKE_PHOTOS_IMAGE = SDCARD + "/WorkAssist/image/";

	/** 未上报的网络坐标等数据目录 **/
	public static final String NetworkDir = SDCARD + "/WorkAssist/network/";

	/** 版本检查结果广播(CheckVersionIntentService以启动它的action发出) **/
	public static final String UPGRADE = "cn.mellerex.upgradeReceiver";

	/** 首页菜单每页个数 **/
	public static float GRIDVIEW_SIZE = 10.0f;

	/** 首页菜单每页个数(计算菜单位置用) **/
	public static int PAGE_SIZE = 10;

	/** 客户信息表单缓存的模块名 **/
	public static String MODULAR_NAME_CUSTOMER_DETAIL = "客户信息";

	/** 客户拜访表单缓存的模块名 **/
	public static String MODULAR_NAME_CUSTOMER_VISIT = "客户拜访";
}
