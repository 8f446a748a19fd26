/*
 * Carries one daily work report as a serializable bean: its type, content, address, submitter
 * details, status, photos and replies, with every text field held as a string. Two instances are
 * equal exactly when their ids are equal, so lists and sets of reports match entries by id and not
 * by the rest of their contents.
 */
package cn.mellerex.waiqin.android.dailyworkreport.dto;

import cn.mellerex.common.library.common.ImageDataCard;
import java.util.List;

import java.io.Serializable;

public class NewDailyInfoDto implements Serializable {

    /**
     * A fixed value keeps Java serialization from rejecting a stream only because the computed
     * class id changed.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String typeId;
    private String typeName;
    private String content;
    private String address;
    private String createDate;
    private String submitter;
    private String submitterId;
    private String mobile;
    private String status;
    /**
     * The photo and reply lists are stored as given, not copied, and their elements must also be
     * serializable for the whole object to serialize.
     */
    private List<ImageDataCard> photos;
    /**
     * photoNum is a separate string and is not derived from photos here.
     */
    private String photoNum;
    private String picType;
    private List<ReplyDto> replyList;
    private String hasUploadForm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSubmitter() {
        return submitter;
    }

    public void setSubmitter(String submitter) {
        this.submitter = submitter;
    }

    public String getSubmitterId() {
        return submitterId;
    }

    public void setSubmitterId(String submitterId) {
        this.submitterId = submitterId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ImageDataCard> getPhotos() {
        return photos;
    }

    public void setPhotos(List<ImageDataCard> photos) {
        this.photos = photos;
    }

    public String getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(String photoNum) {
        this.photoNum = photoNum;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public List<ReplyDto> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ReplyDto> replyList) {
        this.replyList = replyList;
    }

    public String getHasUploadForm() {
        return hasUploadForm;
    }

    public void setHasUploadForm(String hasUploadForm) {
        this.hasUploadForm = hasUploadForm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses and returns false for null.
        if (!(o instanceof NewDailyInfoDto)) {
            return false;
        }
        String otherId = ((NewDailyInfoDto) o).id;
        // Two reports with null ids count as equal, and ids "12" and "12" match even when the
        // contents differ.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
