package cn.mellerex.waiqin.android.modularphoto.dto;

import cn.mellerex.common.library.common.ImageDataCard;
import java.util.List;

import java.io.Serializable;

/**
 * 拍照记录
 */
public class PhotoDto implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String remark;
    private String comment;
    private String address;
    private String longitude;
    private String latitude;
    private String uploadName;
    private String uploadTime;
    private String submitter;
    private String mobile;
    private String whTaskId;
    private String isChangeToTask;
    private String hasUploadForm;
    private List<ImageDataCard> picLists;
    private boolean canNote;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getUploadName() {
        return uploadName;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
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

    public String getWhTaskId() {
        return whTaskId;
    }

    public void setWhTaskId(String whTaskId) {
        this.whTaskId = whTaskId;
    }

    public String getIsChangeToTask() {
        return isChangeToTask;
    }

    public void setIsChangeToTask(String isChangeToTask) {
        this.isChangeToTask = isChangeToTask;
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
}
