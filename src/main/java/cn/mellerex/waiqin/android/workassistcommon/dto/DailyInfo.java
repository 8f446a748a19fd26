/*
 * Holds one daily report with its type, content, approvers, status, photos, attachments and
 * replies. Thumbnail and large photo paths are kept in two separate lists. They sit next to
 * PhotoPic entries, each of which carries both references itself.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class DailyInfo implements Serializable {
	/**
	 * 日报id
	 */
	public String id;
	/**
	 * 申请时间
	 */
	public String createDate;
	/*
	 * 提交人
	 */
	public String submitter;
	/**
	 * 日报类型id
	 */
	public String typeId;
	/**
	 * 日报类型名称
	 */
	public String typeName;
	/**
	 * 日报标题
	 */
	public String title;
	/**
	 * 日报内容
	 */
	public String content;
	/**
	 * 是否需要短信提醒
	 */
	public String isNeedMsg;
	/**
	 * 备注
	 */
	public String remark;
	/**
	 * 审核人
	 */
	public List<String> approvers;
	/**
	 * 日报状态，已审核，待审核，已驳回
	 */
	public String status;
	/**
	 * 照片列表(缩略图路径)
	 */
	public List<String> photos;
	/**
	 * 大图路径
	 */
	public List<String> photoBig;

	/**
	 * 照片信息
	 */
	public List<PhotoPic> photoPics;

	/**
	 * 附件列表
	 */
	public List<AttachmentFile> attachments;

	/**
	 * 批复列表
	 */
	public List<ReplyInfo> rInfoList;

	/**
	 * One reply to the report, giving who replied, what was said and when; serializable so it
	 * travels with the parent report.
	 */
	public static class ReplyInfo implements Serializable {
		/**
		 * 回复人
		 */
		public String person;
		/**
		 * 回复内容
		 */
		public String content;

		/**
		 * 回复时间
		 */
		public String replyTime;
	};
}
