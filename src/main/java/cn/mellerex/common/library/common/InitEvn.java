/*
 * Holds the app's server addresses, ports, software id and resource ids as public static fields
 * that are not final, so any code may reassign them at run time. A class that copies one into its
 * own static final field, as URLs does with EVN_PORT, keeps the value read when it was loaded.
 */
package cn.mellerex.common.library.common;

/**
 * 接口常量类
 *
 */
public class InitEvn {

	/****************************************************************************************/

	/** 默认端口 **/
	public static String EVN_PORT = "60009";

	/** 位置上传的端口 **/
	public static String EVN_LOCATION_POST = "60010";

	/** 测试文件地址 **/
	public static String EVN_ServerPort = "80";

	/** 初始化服务地址 **/
	public static String EVN_BASE_ADDRESS = "gd.fieldwork.example";

	/** 测试FTP的IP和端口 **/
	public static String EVN_FTPIP = "203.0.113.10"; // 测试IP

	/** 更新系统地址 **/
	public static String EVN_UPDATA_ADDRESS = "gd.fieldwork.example";

	/** 正常接口 **/
	public static String EVN_P = "?p=";

	public static String EVN_SOFT_ID = "AppWorkAssist";

	/** 默认图片服务器 **/
	public static int GPS_SERVER_UDP_PORT_DEFAULT = 8087;

	public static String GPS_SERVER_DEFAULT = "203.0.113.11"; // 测试IP

	/************************ *******************以下常量无需修改*****************************************/

	/** 全局 地址，日志输出目录 **/
	public static String app_name = "";
	/**
	 * 0 is Android's null resource id, so it means unset until assigned.
	 */
	public static int appLogo = 0;// 应用名称Logo，初始化配置必须传入
	public static int appIcon = 0;// ANDROID 应用名称icon，初始化配置必须传入

	public static String ENV_URL = "gd.fieldwork.example";
}
