/*
 * Holds one group's task statistics, and each object becomes one row in FireCountDetailAdapter,
 * which reads all eight fields. Every value is a String, so the adapter treats "0" for counts and
 * "0%" for rates as empty, and shows a placeholder for them. It is a plain bean with no checks. It
 * is Serializable so it can travel inside a serialized FireCountInfo.
 */
package cn.mellerex.waiqin.android.modulartaskcount.dto;

import java.io.Serializable;

public class TmlGroupTask implements Serializable {

    /**
     * 组名
     */
    private String groupName;
    /**
     * 任务完成率
     */
    private String taskCompleteRate;
    /**
     * 任务合格率
     */
    private String taskQualifiedRate;
    /**
     * 已分配任务总次数
     */
    private String taskCount;
    /**
     * 已完成任务合格次数
     */
    private String qualifiedCount;
    /**
     * 已完成任务不合格次数
     */
    private String unqualifiedCount;
    /**
     * 未检核查次数
     */
    private String notCheckedCount;
    /**
     * 待整改核查次数
     */
    private String pendingAuditCount;

    /**
     * Accessor order does not affect behaviour, and this pair serves the last adapter column.
     */
    public String getPendingAuditCount() {
        return pendingAuditCount;
    }

    public void setPendingAuditCount(String pendingAuditCount) {
        this.pendingAuditCount = pendingAuditCount;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * The completion rate is a display string, compared to "0%" by the adapter before it is shown.
     */
    public String getTaskCompleteRate() {
        return taskCompleteRate;
    }

    public void setTaskCompleteRate(String taskCompleteRate) {
        this.taskCompleteRate = taskCompleteRate;
    }

    public String getTaskQualifiedRate() {
        return taskQualifiedRate;
    }

    public void setTaskQualifiedRate(String taskQualifiedRate) {
        this.taskQualifiedRate = taskQualifiedRate;
    }

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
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

    public String getNotCheckedCount() {
        return notCheckedCount;
    }

    public void setNotCheckedCount(String notCheckedCount) {
        this.notCheckedCount = notCheckedCount;
    }

    @Override
    public String toString() {
        // The output starts with the label TmlGroupTaskList rather than the class name, so log
        // lines about these rows show that label.
        return "TmlGroupTaskList{" +
                "groupName='" + groupName + '\'' +
                ", taskCompleteRate='" + taskCompleteRate + '\'' +
                ", taskQualifiedRate='" + taskQualifiedRate + '\'' +
                ", taskCount='" + taskCount + '\'' +
                ", qualifiedCount='" + qualifiedCount + '\'' +
                ", unqualifiedCount='" + unqualifiedCount + '\'' +
                ", notCheckedCount='" + notCheckedCount + '\'' +
                ", pendingAuditCount='" + pendingAuditCount + '\'' +
                '}';
    }
}
