/*
 * Serializable photo-feedback record: topic, upload time, uploader name, id and phone, remark,
 * position and coordinates, a comment, task-conversion marks, pictures and a display flag for the
 * comment area. Values are strings apart from the picture list and the primitive flag, and nothing
 * is validated. The same class serves both locally cached records and uploaded ones, told apart
 * through hasUploadForm.
 */
package cn.mellerex.waiqin.android.modularphoto.dto;

import cn.mellerex.common.library.common.ImageDataCard;

import java.io.Serializable;
import java.util.List;

/**
 * 拍照反馈记录
 */
public class PhotoDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;// 记录id，缓存记录为缓存id
	private String title;// 主题
	/**
	 * With this fixed, zero-padded pattern, sorting the strings alphabetically also sorts them by
	 * time, since larger units come first.
	 */
	private String uploadTime;// 上传时间 yyyy-MM-dd HH:mm:ss
	private String uploadName;// 上传人
	private String submitter;// 上传人id
	private String mobile;// 上传人手机
	private String remark;// 描述
	private String address;// 位置
	private String latitude;// 纬度
	private String longitude;// 经度
	private String comment;// 批注
	/**
	 * Compare with "1".equals(...), because the value is a string and may be null.
	 */
	private String isChangeToTask;// 是否已转任务 1是 0否
	private String whTaskId;// 转成的任务id
	/**
	 * Test with "false".equals(getHasUploadForm()); a null value is not the string "false" and
	 * must be handled on its own.
	 */
	private String hasUploadForm;// "false"为缓存记录
	private List<ImageDataCard> picLists;// 图片
	/**
	 * A primitive boolean, so it reads false until set.
	 */
	private boolean canNote;// 是否显示批注栏

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getUploadName() {
		return uploadName;
	}

	public void setUploadName(String uploadName) {
		this.uploadName = uploadName;
	}

	public String getSubmitter() {
		return submitter;
	}

	public void setSubmitter(String submitter) {
		this.submitter = submitter;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getIsChangeToTask() {
		return isChangeToTask;
	}

	public void setIsChangeToTask(String isChangeToTask) {
		this.isChangeToTask = isChangeToTask;
	}

	public String getWhTaskId() {
		return whTaskId;
	}

	public void setWhTaskId(String whTaskId) {
		this.whTaskId = whTaskId;
	}

	public String getHasUploadForm() {
		return hasUploadForm;
	}

	public void setHasUploadForm(String hasUploadForm) {
		this.hasUploadForm = hasUploadForm;
	}

	public List<ImageDataCard> getPicLists() {
		return picLists;
	}

	public void setPicLists(List<ImageDataCard> picLists) {
		this.picLists = picLists;
	}

	public boolean isCanNote() {
		return canNote;
	}

	public void setCanNote(boolean canNote) {
		this.canNote = canNote;
	}

	@Override
	public String toString() {
		// Prints only id, title, upload time and hasUploadForm, enough to tell cached records from
		// uploaded ones in logs.
		return "PhotoDto [id=" + id + ", title=" + title + ", uploadTime=" + uploadTime + ", hasUploadForm=" + hasUploadForm + "]";
	}
}
