package cn.mellerex.libupdater.util;

/**
 * 常量参数
 */
public class Constant {
	/** 下载中的广播 */
	public static final String DOWNING = "cn.mellerex.libupdater.downing";
	/** 要更新的apk的地址 */
	public static String APK_URL;
	/** 最新版本的版本号 */
	public static String newVersion;
	/** 旧版本的版本号 */
	public static int oldVersion = -1;
	/** 是否强制升级，"1"为强制 */
	public static String isUpgrade;
	/** 更新app的名称 */
	public static String appName;
	/** 更新app的图标 */
	public static int appIcon = 0;
	/** 更新app的logo */
	public static int appLogo = 0;
}
