/*
 * Holds the full detail of one task: title, type, owner, creation time, description, deadline,
 * alarm setting and status, the executor and supervisor as name and id pairs, plus image
 * snapshots, attachments and a list of WhTasRecordLog entries. All scalar values are kept as
 * strings with no parsing or checks, and list setters keep the reference they are given.
 */
package cn.mellerex.waiqin.android.modulartask.dto;

import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.dto.AttachmentInfo;
import java.util.List;

import java.io.Serializable;

public class TaskDetailDto implements Serializable {

    /**
     * Being Serializable lets the object travel in an Intent or Bundle, but Java serialization
     * succeeds only if every element in the three lists is itself serializable at run time.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String typeName;
    private String ownerName;
    private String createTime;
    private String taskDesc;
    private String executorCarName;
    /**
     * Executor and supervisor each come as a display name plus an id, and the setters change the
     * two halves separately, so callers must keep each pair in step.
     */
    private String executorName;
    private String executorId;
    private String whTaskSupervisorName;
    private String whTaskSupervisorId;
    private String endTime;
    /**
     * The alarm setting is kept as text; no unit or format is enforced here.
     */
    private String alarmTimeNum;
    /**
     * Raw status value as a string; this class holds no display text for it.
     */
    private String status;
    private List<ImageDataCard> snapshots;
    private List<AttachmentInfo> attachments;
    /**
     * Like the other lists it defaults to null until populated, so readers should check for null
     * before iterating.
     */
    private List<WhTasRecordLog> whTasRecordLogList;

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

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public String getExecutorCarName() {
        return executorCarName;
    }

    public String getExecutorName() {
        return executorName;
    }

    public void setExecutorName(String executorName) {
        this.executorName = executorName;
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }

    public String getWhTaskSupervisorName() {
        return whTaskSupervisorName;
    }

    public void setWhTaskSupervisorName(String whTaskSupervisorName) {
        this.whTaskSupervisorName = whTaskSupervisorName;
    }

    public String getWhTaskSupervisorId() {
        return whTaskSupervisorId;
    }

    public void setWhTaskSupervisorId(String whTaskSupervisorId) {
        this.whTaskSupervisorId = whTaskSupervisorId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAlarmTimeNum() {
        return alarmTimeNum;
    }

    public void setAlarmTimeNum(String alarmTimeNum) {
        this.alarmTimeNum = alarmTimeNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public List<WhTasRecordLog> getWhTasRecordLogList() {
        return whTasRecordLogList;
    }
}
