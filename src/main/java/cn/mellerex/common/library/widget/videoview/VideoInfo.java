/*
 * Holds the metadata of one video file in a Serializable object. Equality and hash code depend
 * only on filePath, so two instances with the same path are equal whatever their other fields.
 * getModified and getVideoSize turn the raw stored values into display strings.
 */
package cn.mellerex.common.library.widget.videoview;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String filePath;// 文件路径（绝对路径）
	private String thumbnailFileName; // 缩略图文件路径
	private String thumbnailLocateFileName; // 缩略图文件路径
	private String fileAliasName; // 视频文件别名
	private String videoTime; // 视频长度
	private String videoType; // 视频格式
	private String videoSize; // 视频大小
	private String fileLocatePath;
	/**
	 * Stored in seconds; getModified multiplies it by 1000 to get the milliseconds that Date
	 * expects.
	 */
	private long modified;
	private boolean isSelecte = false;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getThumbnailFileName() {
		return thumbnailFileName;
	}

	public void setThumbnailFileName(String thumbPath) {
		this.thumbnailFileName = thumbPath;
	}

	public String getFileAliasName() {
		return fileAliasName;
	}

	public void setFileAliasName(String fileAliasName) {
		this.fileAliasName = fileAliasName;
	}

	public String getTime() {
		return videoTime;
	}

	public void setTime(String time) {
		this.videoTime = time;
	}

	public String getModified() {
		Date date = new Date(modified * 1000);
		// Uses the default time zone and a year-month-day pattern with Chinese unit characters.
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		return df.format(date);
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public boolean isSelecte() {
		return isSelecte;
	}

	public void setSelecte(boolean isSelecte) {
		this.isSelecte = isSelecte;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only filePath, in line with equals: a null path hashes to 31, otherwise 31 plus the
		// path's hash.
		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing with getClass means that an instance of a subclass is never equal to a plain
		// VideoInfo.
		if (getClass() != obj.getClass())
			return false;
		VideoInfo other = (VideoInfo) obj;
		if (filePath == null) {
			if (other.filePath != null)
				return false;
		} else if (!filePath.equals(other.filePath))
			return false;
		return true;
	}

	public String getVideoSize() {
		String result;
		try {
			// videoSize holds a byte count as text; "5242880" becomes 5.0 MB and formats as
			// "5.00MB". A null or non-numeric value fails parsing and is returned unchanged.
			long longsize=Long.parseLong(videoSize);
			double dsize = longsize/1024f/1024;//Byte -> MB
			DecimalFormat df=new DecimalFormat("0.00");
			result = df.format(dsize)+"MB";
		} catch (Exception e) {
			result = videoSize;
		}
		return result;
	}

	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getFileLocatePath() {
		return fileLocatePath;
	}

	public void setFileLocatePath(String fileLocatePath) {
		this.fileLocatePath = fileLocatePath;
	}

	@Override
	public String toString() {
		// Prints the raw fields, so modified appears in seconds and videoSize unformatted.
		return "VideoInfo [id=" + id + ", filePath=" + filePath + ", thumbnailFileName=" + thumbnailFileName
				+ ", thumbnailLocateFileName=" + thumbnailLocateFileName + ", fileAliasName=" + fileAliasName
				+ ", videoTime=" + videoTime + ", videoType=" + videoType + ", videoSize=" + videoSize
				+ ", fileLocatePath=" + fileLocatePath + ", modified=" + modified + ", isSelecte=" + isSelecte + "]";
	}

	public String getThumbnailLocateFileName() {
		return thumbnailLocateFileName;
	}

	public void setThumbnailLocateFileName(String thumbnailLocateFileName) {
		this.thumbnailLocateFileName = thumbnailLocateFileName;
	}

}
