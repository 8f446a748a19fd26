/*
 * Holds the overall check statistics returned by the stat request, plus one TmlGroupTask per group
 * in tmlGroupTaskList. Every figure, both counts and rates, is a String, so values keep the
 * server's own formatting, such as a rate with a percent sign. Any comparison on them is text
 * comparison, not numeric comparison. The class is a plain bean whose getters and setters read and
 * write fields directly, with no checks or defaults, so any field missing from a reply stays null.
 */
package cn.mellerex.waiqin.android.modulartaskcount.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable covers the nested list too. Serializing only succeeds if the list implementation
 * and each TmlGroupTask in it can be serialized.
 */
public class FireCountInfo implements Serializable {

    /**
     * 支局
     */
    private String tmlGroupName;
    /**
     * 包片数
     */
    private String subGridCount;
    /**
     * 多媒体新增呼吸火次数
     */
    private String fireCount;
    /**
     * 合格呼吸火次数
     */
    private String qualifiedFireCount;
    /**
     * 合格呼吸火合格率
     */
    private String qualifiedFireRate;
    /**
     * 新增呼吸火站址数
     */
    private String newfirePositionCount;
    /**
     * 呼吸火重点核查数
     */
    private String checkedFireCount;
    /**
     * 呼吸火重点核查率
     */
    private String checkedFireRate;
    /**
     * 巡检呼吸火次数
     */
    private String taskCount;
    /**
     * 未核查呼吸火次数
     */
    private String notCheckedCount;
    /**
     * 巡检合格呼吸火
     */
    private String qualifiedCount	;
    /**
     * 巡检不合格呼吸火
     */
    private String unqualifiedCount;
    /**
     * 待整改核查呼吸火
     */
    private String pendingAuditCount;
    /**
     * 呼吸火合格率
     */
    private String taskQualifiedRate;

    /**
     * These are the per-group rows. This list is what FireCountDetailAdapter expects, one row for
     * each element.
     */
    private List<TmlGroupTask> tmlGroupTaskList;

    public String getTmlGroupName() {
        return tmlGroupName;
    }

    public void setTmlGroupName(String tmlGroupName) {
        this.tmlGroupName = tmlGroupName;
    }

    public String getSubGridCount() {
        return subGridCount;
    }

    public void setSubGridCount(String subGridCount) {
        this.subGridCount = subGridCount;
    }

    public String getFireCount() {
        return fireCount;
    }

    public void setFireCount(String fireCount) {
        this.fireCount = fireCount;
    }

    public String getQualifiedFireCount() {
        return qualifiedFireCount;
    }

    public void setQualifiedFireCount(String qualifiedFireCount) {
        this.qualifiedFireCount = qualifiedFireCount;
    }

    public String getQualifiedFireRate() {
        return qualifiedFireRate;
    }

    public void setQualifiedFireRate(String qualifiedFireRate) {
        this.qualifiedFireRate = qualifiedFireRate;
    }

    public String getNewfirePositionCount() {
        return newfirePositionCount;
    }

    public void setNewfirePositionCount(String newfirePositionCount) {
        this.newfirePositionCount = newfirePositionCount;
    }

    public String getCheckedFireCount() {
        return checkedFireCount;
    }

    public void setCheckedFireCount(String checkedFireCount) {
        this.checkedFireCount = checkedFireCount;
    }

    public String getCheckedFireRate() {
        return checkedFireRate;
    }

    public void setCheckedFireRate(String checkedFireRate) {
        this.checkedFireRate = checkedFireRate;
    }

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
    }

    public String getNotCheckedCount() {
        return notCheckedCount;
    }

    public void setNotCheckedCount(String notCheckedCount) {
        this.notCheckedCount = notCheckedCount;
    }

    public String getQualifiedCount() {
        return qualifiedCount;
    }

    public void setQualifiedCount(String qualifiedCount) {
        this.qualifiedCount = qualifiedCount;
    }

    public String getUnqualifiedCount() {
        return unqualifiedCount;
    }

    public void setUnqualifiedCount(String unqualifiedCount) {
        this.unqualifiedCount = unqualifiedCount;
    }

    public String getPendingAuditCount() {
        return pendingAuditCount;
    }

    public void setPendingAuditCount(String pendingAuditCount) {
        this.pendingAuditCount = pendingAuditCount;
    }

    public String getTaskQualifiedRate() {
        return taskQualifiedRate;
    }

    public void setTaskQualifiedRate(String taskQualifiedRate) {
        this.taskQualifiedRate = taskQualifiedRate;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this object.
     */
    public List<TmlGroupTask> getTmlGroupTaskList() {
        return tmlGroupTaskList;
    }

    /**
     * Keeps the given reference, and does no copy or null check.
     */
    public void setTmlGroupTaskList(List<TmlGroupTask> tmlGroupTaskList) {
        this.tmlGroupTaskList = tmlGroupTaskList;
    }

    @Override
    public String toString() {
        // Builds one line from every field. The list part uses the list's own toString, which
        // prints each element through TmlGroupTask.toString, and a null field prints as null.
        return "FireCountInfo{" +
                "tmlGroupName='" + tmlGroupName + '\'' +
                ", subGridCount='" + subGridCount + '\'' +
                ", fireCount='" + fireCount + '\'' +
                ", qualifiedFireCount='" + qualifiedFireCount + '\'' +
                ", qualifiedFireRate='" + qualifiedFireRate + '\'' +
                ", newfirePositionCount='" + newfirePositionCount + '\'' +
                ", checkedFireCount='" + checkedFireCount + '\'' +
                ", checkedFireRate='" + checkedFireRate + '\'' +
                ", taskCount='" + taskCount + '\'' +
                ", notCheckedCount='" + notCheckedCount + '\'' +
                ", qualifiedCount='" + qualifiedCount + '\'' +
                ", unqualifiedCount='" + unqualifiedCount + '\'' +
                ", pendingAuditCount='" + pendingAuditCount + '\'' +
                ", taskQualifiedRate='" + taskQualifiedRate + '\'' +
                ", tmlGroupTaskList=" + tmlGroupTaskList +
                '}';
    }
}
