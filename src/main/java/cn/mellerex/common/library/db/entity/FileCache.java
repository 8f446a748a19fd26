/*
 * Persists one file attached to a cached form as a row of the ORMLite table "fileCache", keyed by
 * a generated serial id and linked to its form through cacheId. Besides where the file lives
 * locally and its server-side name and type, each row carries three flags, uploading,
 * hasUploadFile and returnFlag, that FileItemInfo mirrors as uploading, uploadFile and returnFlag.
 * The class is Serializable, so a row object can also be passed in a Bundle or Intent.
 */
package cn.mellerex.common.library.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 表单缓存(cacheId)所带文件的缓存，由ORMLite存入"fileCache"表
 */
@DatabaseTable(tableName = "fileCache")
public class FileCache implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2291046183757542139L;

	/**
	 * Assigned by ORMLite on insert; it is null on a new object until the row has been created.
	 */
	@DatabaseField(generatedId = true)
	private Long serialId;

	/** 所属表单缓存的id(记录id) */
	@DatabaseField
	private String cacheId;

	@DatabaseField
	private String fileId;

	/** 服务器端文件名(上传key) */
	@DatabaseField
	private String fileName;

	/** jpg、mp4或attachment */
	@DatabaseField
	private String fileType;

	/** 本地文件路径 */
	@DatabaseField
	private String fileUrl;

	/** 上传凭证 */
	@DatabaseField
	private String ticket;

	@DatabaseField
	private String updateTime;

	@DatabaseField
	private boolean uploading;

	@DatabaseField
	private boolean hasUploadFile;

	/** 是否已发送回执 */
	@DatabaseField(columnName = "isReturn")
	private boolean returnFlag;

	public Long getSerialId() {
		return serialId;
	}

	public void setSerialId(Long serialId) {
		this.serialId = serialId;
	}

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	public boolean isHasUploadFile() {
		return hasUploadFile;
	}

	public void setHasUploadFile(boolean hasUploadFile) {
		this.hasUploadFile = hasUploadFile;
	}

	/**
	 * The column is named isReturn while the field is returnFlag; ORMLite maps the field directly,
	 * so these accessor names do not affect the schema.
	 */
	public boolean isReturn() {
		return returnFlag;
	}

	public void setReturn(boolean returnFlag) {
		this.returnFlag = returnFlag;
	}

	@Override
	public String toString() {
		// Lists every persisted column, with returnFlag shown under the key return.
		return "FileCache{" + "serialId=" + serialId + ", cacheId='" + cacheId
				+ '\'' + ", fileId='" + fileId + '\'' + ", fileName='"
				+ fileName + '\'' + ", fileType='" + fileType + '\''
				+ ", fileUrl='" + fileUrl + '\'' + ", ticket='" + ticket
				+ '\'' + ", updateTime='" + updateTime + '\'' + ", uploading="
				+ uploading + ", hasUploadFile=" + hasUploadFile
				+ ", return=" + returnFlag + "}";
	}

}
