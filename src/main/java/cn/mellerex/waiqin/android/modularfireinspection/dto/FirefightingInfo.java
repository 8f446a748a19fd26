/*
 * Carries the full detail of one inspection record, parsed from the server by the two detail
 * queries in FireInspectionBizImpl. Besides plain accessors, it splits the comma-separated
 * askChangeItem text into a list on request. Equality and hashing use id alone, so records with
 * the same id count as one in sets and as map keys. The class is Serializable, but whether the
 * nested values serialize depends on their own classes.
 */
package cn.mellerex.waiqin.android.modularfireinspection.dto;

import cn.mellerex.common.library.common.ImageDataCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FirefightingInfo implements Serializable {


    private String id;
    private String type;
    private String createdTime;
    private String cutoffTime;
    /**
     * isReside, overTimes and askChangeTimes are held as strings, so any numeric or boolean use
     * needs parsing by the caller.
     */
    private String isReside;
    private String overTimes;
    private String askChangeTimes;
    private String askChangeItem;
    /**
     * askChangeItem is one comma-separated string; getAskChangeItemList gives it as a list.
     */
    private String askChangeTime;

    private String remark;
    private String approvalRemark;

    /**
     * Three separate photo lists, each null until set.
     */
    private List<ImageDataCard> submitPhoto;
    private List<ImageDataCard> askChangePhoto;
    private List<ImageDataCard> handwritePhoto;

    private FirefightingPosition firefightingPosition;
    /**
     * The executors linked to the record, each with user and group fields; null until set.
     */
    private List<UnionExecutor> unExecutors;
    private CustomObject customObject;

    /**
     * Prints every field, and nested objects and lists are rendered through their own toString.
     */
    @Override
    public String toString() {
        return "FirefightingInfo{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", cutoffTime='" + cutoffTime + '\'' +
                ", isReside='" + isReside + '\'' +
                ", overTimes='" + overTimes + '\'' +
                ", askChangeTimes='" + askChangeTimes + '\'' +
                ", askChangeItem='" + askChangeItem + '\'' +
                ", askChangeTime='" + askChangeTime + '\'' +
                ", remark='" + remark + '\'' +
                ", approvalRemark='" + approvalRemark + '\'' +
                ", submitPhoto=" + submitPhoto +
                ", askChangePhoto=" + askChangePhoto +
                ", handwritePhoto=" + handwritePhoto +
                ", firefightingPosition=" + firefightingPosition +
                ", unExecutors=" + unExecutors +
                ", customObject=" + customObject +
                '}';
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getApprovalRemark() {
        return approvalRemark;
    }

    public void setApprovalRemark(String approvalRemark) {
        this.approvalRemark = approvalRemark;
    }

    /**
     * Builds a new ArrayList on each call, so changing the returned list leaves the field
     * untouched. It returns null, not an empty list, when askChangeItem is null. Some examples of
     * how split behaves: "a,b,,c" gives [a, b, "", c], because inner empty pieces are kept, while
     * "a,b," gives [a, b], because trailing ones are dropped. An empty string gives a list holding
     * one empty string. Nothing is trimmed, so "a, b" gives "a" and " b".
     */
    public List<String> getAskChangeItemList() {
        List<String> asList = null;
        if(askChangeItem != null){
            String[] items = askChangeItem.split(",");
            asList = new ArrayList<String>();
            for (int i=0; i< items.length;i++) {
                asList.add(items[i]);
            }
        }

        return asList;
    }

    public String getAskChangeItem() {
        return askChangeItem;
    }

    public void setAskChangeItem(String askChangeItem) {
        this.askChangeItem = askChangeItem;
    }

    public String getAskChangeTime() {
        return askChangeTime;
    }

    public void setAskChangeTime(String askChangeTime) {
        this.askChangeTime = askChangeTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCutoffTime() {
        return cutoffTime;
    }

    public void setCutoffTime(String cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    public String getIsReside() {
        return isReside;
    }

    public void setIsReside(String isReside) {
        this.isReside = isReside;
    }

    public String getOverTimes() {
        return overTimes;
    }

    public void setOverTimes(String overTimes) {
        this.overTimes = overTimes;
    }

    public String getAskChangeTimes() {
        return askChangeTimes;
    }

    public void setAskChangeTimes(String askChangeTimes) {
        this.askChangeTimes = askChangeTimes;
    }

    public FirefightingPosition getFirefightingPosition() {
        return firefightingPosition;
    }

    public void setFirefightingPosition(FirefightingPosition firefightingPosition) {
        this.firefightingPosition = firefightingPosition;
    }

    public List<UnionExecutor> getUnExecutors() {
        return unExecutors;
    }

    public void setUnExecutors(List<UnionExecutor> unExecutors) {
        this.unExecutors = unExecutors;
    }

    public CustomObject getCustomObject() {
        return customObject;
    }

    public void setCustomObject(CustomObject customObject) {
        this.customObject = customObject;
    }

    public List<ImageDataCard> getSubmitPhoto() {
        return submitPhoto;
    }

    public void setSubmitPhoto(List<ImageDataCard> submitPhoto) {
        this.submitPhoto = submitPhoto;
    }

    public List<ImageDataCard> getAskChangePhoto() {
        return askChangePhoto;
    }

    public void setAskChangePhoto(List<ImageDataCard> askChangePhoto) {
        this.askChangePhoto = askChangePhoto;
    }

    public List<ImageDataCard> getHandwritePhoto() {
        return handwritePhoto;
    }

    public void setHandwritePhoto(List<ImageDataCard> handwritePhoto) {
        this.handwritePhoto = handwritePhoto;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirefightingInfo that = (FirefightingInfo) o;

        // Records are equal when their ids are equal or both null, whatever their other fields.
        // Because of the getClass check above, a subclass instance never equals a plain
        // FirefightingInfo.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // Hashes id alone, using 0 for a null id, so records that are equal always share a hash
        // code.
        return id != null ? id.hashCode() : 0;
    }

}
