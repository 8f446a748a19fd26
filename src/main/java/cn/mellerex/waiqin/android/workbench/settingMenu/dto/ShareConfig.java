/*
 * Constants for sharing to third-party platforms: the ShareSDK key, then for WeChat friends,
 * WeChat Moments and Yixin an app ID, an enable flag and a bypass-approval flag, with an app
 * secret for the two WeChat targets. Every flag is the string "true" or "false", not a boolean, so
 * readers must compare text.
 */
package cn.mellerex.waiqin.android.workbench.settingMenu.dto;

/**
 * 向第三方平台分享相关数配置
 */
public class ShareConfig {

	// ShareSDK appkey
	public static final String APPKEY = "YOUR_SHARESDK_APPKEY";
	public static final String APPTEST = "true";

	// ########微信好友相关数配置########
	// 微信开放平台申请的应用ID
	public static final String APPID_WXFRIEND = "YOUR_WECHAT_APP_ID";
	public static final String APPSECRET_WXFRIEND = "YOUR_WECHAT_APP_SECRET";
	public static final String ENABLE_WXFRIEND = "true";
	public static final String BYPASSAPPROVAL_WXFRIEND = "false";

	// ########朋友圈相关数配置########
	// 微信开放平台申请的应用ID
	public static final String APPID_CIRCLE_FRIEND = "YOUR_WECHAT_APP_ID";
	public static final String APPSECRET_CIRCLE_FRIEND = "YOUR_WECHAT_APP_SECRET";
	public static final String ENABLE_CIRCLE_FRIEND = "true";
	public static final String BYPASSAPPROVAL_CIRCLE_FRIEND = "false";

	// ########易信相关数配置########
	public static final String APPID_YIXIN = "YOUR_YIXIN_APP_ID";
	public static final String ENABLE_YIXIN = "true";
	public static final String BYPASSAPPROVAL_YIXIN = "false";

}
