/*
 * Serializable, non-persisted view of one form file awaiting upload; its path, server name and
 * three flags correspond to fileUrl, fileName, hasUploadFile, returnFlag and uploading in
 * FileCache.
 */
package cn.mellerex.common.library.service;

import java.io.Serializable;

/**
 * 表单中的一个待上传文件
 */
public class FileItemInfo implements Serializable {

	private static final long serialVersionUID = -1305270416874528733L;

	/** 本地文件路径 */
	private String filePath;

	/** 服务器端文件名(上传key) */
	private String fileName;

	/** 文件是否已上传 */
	private boolean uploadFile;

	/** 是否已发送回执 */
	private boolean returnFlag;

	/** 是否正在上传 */
	private boolean uploading;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The three flags are independent booleans; nothing here stops a file from being marked
	 * uploaded and uploading at once, so any consistency between them is up to the code that sets
	 * them.
	 */
	public boolean isUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(boolean uploadFile) {
		this.uploadFile = uploadFile;
	}

	public boolean isReturn() {
		return returnFlag;
	}

	public void setReturn(boolean returnFlag) {
		this.returnFlag = returnFlag;
	}

	public boolean isUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	@Override
	public String toString() {
		return "FileItemInfo [filePath=" + filePath + ", fileName=" + fileName
				+ ", uploadFile=" + uploadFile + ", return=" + returnFlag
				+ ", uploading=" + uploading + "]";
	}
}
