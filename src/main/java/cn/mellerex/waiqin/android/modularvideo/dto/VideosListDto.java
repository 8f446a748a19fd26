/*
 * Wraps one page of VideoDto records under the photoFeedbacks key, with a toString that prints the
 * whole list.
 */
package cn.mellerex.waiqin.android.modularvideo.dto;

import java.util.List;

/**
 * Response wrapper for one page of video feedback records.
 */
public class VideosListDto {
	private List<VideoDto> photoFeedbacks;

	public List<VideoDto> getPhotoFeedbacks() {
		return photoFeedbacks;
	}

	public void setPhotoFeedbacks(List<VideoDto> photoFeedbacks) {
		this.photoFeedbacks = photoFeedbacks;
	}

	@Override
	public String toString() {
		return "VideosListDto [photoFeedbacks=" + photoFeedbacks + "]";
	}
}
