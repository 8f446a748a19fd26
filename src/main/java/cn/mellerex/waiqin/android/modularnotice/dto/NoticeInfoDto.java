/*
 * Holds one notice, both as the detail result cast in getNoticeDetail and as each entry of the
 * list inside NoticeListDto, with plain getters and setters and no logic. Counts and flags are all
 * kept as strings, so any reader must parse or compare them itself. The class implements
 * Serializable, while its two list fields hold AttachmentInfo and ImageDataCard objects.
 */
package cn.mellerex.waiqin.android.modularnotice.dto;

import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.dto.AttachmentInfo;

import java.io.Serializable;
import java.util.List;

public class NoticeInfoDto implements Serializable {
	private String id;
	private String title;
	private String content;
	private String operator;
	/**
	 * Numeric text such as "3" must go through Integer.parseInt before arithmetic, and null or
	 * non-numeric text makes parseInt throw NumberFormatException.
	 */
	private String attachmentCount;
	private String pictureCount;
	/**
	 * store and read are plain strings, and this class neither checks nor interprets their values.
	 */
	private String store;
	private String read;
	/**
	 * readMemberCount and totalMemberCount are separate strings, so a ratio such as "3" read of
	 * "10" is only available after parsing both.
	 */
	private String readMemberCount;
	private String totalMemberCount;
	private String selfOperate;
	private String createDate;
	private List<AttachmentInfo> attachments;
	private List<ImageDataCard> snapshots;
	private String hasUploadForm;

	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this object; it
	 * is null until set.
	 */
	public List<ImageDataCard> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<ImageDataCard> snapshots) {
		this.snapshots = snapshots;
	}

	public List<AttachmentInfo> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<AttachmentInfo> attachments) {
		this.attachments = attachments;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getSelfOperate() {
		return selfOperate;
	}

	public void setSelfOperate(String selfOperate) {
		this.selfOperate = selfOperate;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getAttachmentCount() {
		return attachmentCount;
	}

	public void setAttachmentCount(String attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	public String getPictureCount() {
		return pictureCount;
	}

	public void setPictureCount(String pictureCount) {
		this.pictureCount = pictureCount;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getReadMemberCount() {
		return readMemberCount;
	}

	public void setReadMemberCount(String readMemberCount) {
		this.readMemberCount = readMemberCount;
	}

	public String getTotalMemberCount() {
		return totalMemberCount;
	}

	public void setTotalMemberCount(String totalMemberCount) {
		this.totalMemberCount = totalMemberCount;
	}

    public String getHasUploadForm() {
        return hasUploadForm;
    }

    public void setHasUploadForm(String hasUploadForm) {
        this.hasUploadForm = hasUploadForm;
    }
}
