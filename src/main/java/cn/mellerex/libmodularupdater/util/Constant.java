package cn.mellerex.libmodularupdater.util;

/**
 * 常量参数
 */
public class Constant {
	/** 要更新的apk的地址 */
	public static String APK_URL;
	/** 最新版本的版本号 */
	public static String newVersion;
	/** 旧版本的版本号 */
	public static int oldVersion = -1;
	/** 更新app的名称 */
	public static String appName;
	/** 更新app的图标 */
	public static int appIcon = 0;
}
