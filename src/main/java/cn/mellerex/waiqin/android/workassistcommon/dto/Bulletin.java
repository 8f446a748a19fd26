package cn.mellerex.waiqin.android.workassistcommon.dto;

/**
 * Notice row; the flag fields start empty, and the field comments read an empty value the same as
 * 0.
 */
public class Bulletin {
	/**
	 公告ID及推送时的通知ID
	 */
	public String id;
	/**
	 公告标题
	 */
	public String title;
	/**
	 公告类型：1:紧急公告，0:普通公告
	 */
	public String type;
	/**
	 正文内容,长度大于10时，列表中内容显示第10个字符后加  >>
	 */
	public String content;
	/**
	 列表时间
	 */
	public String createTime;
	/**
	 否已读记录：1：已读，0:未读，缺：未读
	 */
	public String isRead = "";
	/**
	 是否保存，1：是，0:否，缺：否
	 */
	public String isStore = "";
	/**
	 发送方式：1：推送发送，0：离线发送，缺：离线发送
	 */
	public String isSend = "";
	/** url */
	public String url;
	/** 是否标注为置顶显示的公告，1：置顶，0:未置顶，区别于之前的紧急公告, 2 最新收到通知 3 最近标为已读的通知 */
	public String top;
	/** 对应通知里的notification_id */
	public String notificationId = "";
	/** 是否选中, 用于批量操作 */
	public boolean isselected = false;
}
