/*
 * Serializable holder for one attachment's id, display title and download location, with no
 * behavior beyond accessors.
 */
package cn.mellerex.common.library.dto;

import java.io.Serializable;

/**
 * 附件：title为附件名，fileName为下载地址
 */
public class AttachmentInfo implements Serializable {

	/**
	 * Keep this fixed so attachments serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -4719834513396226614L;

	private String id;

	private String title;

	private String fileName;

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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
