package cn.mellerex.waiqin.android.workassistcommon.common;

/**
 * APP推送消息的Tag标签定义
 */
public class AppPushMessageTag {

	/**
	 * 推送消息的alias别名
	 */
	public static String APP_OWN_PUSH_MESSAGE_ALIAS = "own_channel";

	/**
	 * APP推送消息的Tag
	 */
	public static String APP_BIAOZHUN_PUSH_MESSAGE_TAG = "biaozhun";
}
