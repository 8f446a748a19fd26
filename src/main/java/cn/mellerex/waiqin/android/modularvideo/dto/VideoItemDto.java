/*
 * Reads a cached video feedback form and turns its packed videos string into VideoInfo objects
 * when asked.
 */
package cn.mellerex.waiqin.android.modularvideo.dto;

import cn.mellerex.common.library.widget.videoview.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存的视频反馈表单，videos为"别名|时长|大小"
 */
public class VideoItemDto {
	private String title;
	private String address;
	private String remark;
	private String videos;

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Builds at most one VideoInfo by splitting on the pipe character: "clip|15|2048" gives alias
	 * clip, time 15 and size 2048, "clip" sets only the alias, and null or empty text gives an
	 * empty list.
	 */
	public List<VideoInfo> getVideos() {
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		if (videos != null && videos.length() > 0) {
			String[] parts = videos.split("\\|");
			VideoInfo info = new VideoInfo();
			info.setFileAliasName(parts[0]);
			if (parts.length > 1) {
				info.setTime(parts[1]);
			}
			if (parts.length > 2) {
				info.setVideoSize(parts[2]);
			}
			list.add(info);
		}
		return list;
	}
}
