/*
 * Describes one video feedback record: title, location, description, upload time, uploader, its
 * videos, and two int fields that track upload and download progress. The same id field holds
 * either the server record id or the cache id, so the id alone does not tell whether the record
 * has been uploaded.
 */
package cn.mellerex.waiqin.android.modularvideo.dto;

import cn.mellerex.common.library.widget.videoview.VideoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 视频反馈记录
 */
public class VideoDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;// 记录id，缓存记录为缓存id
	private String title;// 主题
	private String address;// 位置
	private String remark;// 描述
	private String uploadTime;// 上传时间 yyyy-MM-dd HH:mm:ss
	private String uploadName;// 上传人
	private String hasUploadForm;
	/**
	 * Both statuses default to 0 on a new instance, which by the codes given here means not
	 * uploaded and not downloaded.
	 */
	private int uploadStatus;// 未上传=0 上传中=1 上传完成=2
	private int downloadStatus;// 未下载=0 下载中=1 下载完成=2
	/**
	 * No equals is overridden, so collections compare these records by identity.
	 */
	private List<VideoInfo> videos;// 视频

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getHasUploadForm() {
		return hasUploadForm;
	}

	public void setHasUploadForm(String hasUploadForm) {
		this.hasUploadForm = hasUploadForm;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public List<VideoInfo> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoInfo> videos) {
		this.videos = videos;
	}

	@Override
	public String toString() {
		// Prints only the id, title, upload time, the two statuses and the videos list, which is
		// rendered with each VideoInfo's own toString; address, remark and uploader are left out.
		return "VideoDto [id=" + id + ", title=" + title + ", uploadTime=" + uploadTime + ", uploadStatus=" + uploadStatus
				+ ", downloadStatus=" + downloadStatus + ", videos=" + videos + "]";
	}
}
