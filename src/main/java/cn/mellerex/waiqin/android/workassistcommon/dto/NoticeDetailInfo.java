/*
 * Holds a notice's details: reader counts, text fields, and lists of photos, attachments and large
 * photos. The counts start at zero, the strings empty and the lists empty rather than null.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.util.ArrayList;
import java.util.List;

public class NoticeDetailInfo {

	/**已读人数及总人数*/
	public int totaluser=0;
	public int readuser=0;
	public int unreadluser=0;
	/**通知标题*/
	public String title = "";
	/**正文类容*/
	public String content = "";
	/**通知类型*/
	public String type = "";
	/**发布时间*/
	public String createTime = "";
	/**通知级别*/
	public String level = "";
	/**发布人*/
	public String issuer = "";
	/**照片*/
	public List<String> photoList = new ArrayList<String>();
	public List<String> attList = new ArrayList<String>();
	public List<String> photoBigList = new ArrayList<String>();
}
