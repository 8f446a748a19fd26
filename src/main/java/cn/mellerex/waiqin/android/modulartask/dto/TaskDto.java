/*
 * Holds one row of a task list: id, title, user, start and end times, status code with its display
 * name, and several flags and counts, all as strings. Unlike TaskDetailDto it does not implement
 * Serializable, so it cannot be passed whole as a Serializable Intent extra.
 */
package cn.mellerex.waiqin.android.modulartask.dto;

public class TaskDto {

    private String id;
    private String title;
    private String username;
    private String fromTime;
    private String endTime;
    /**
     * taskStatus holds the code and taskStatusName the text to show; they are set separately and
     * nothing here keeps them consistent.
     */
    private String taskStatus;
    private String taskStatusName;
    /**
     * Flags and the attachment count are strings, so tests on them must compare text; none of them
     * is parsed here.
     */
    private String readFlag;
    private String havePic;
    private String attachCount;
    private String hasUploadForm;
    private String taskDesc;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskStatusName() {
        return taskStatusName;
    }

    public void setTaskStatusName(String taskStatusName) {
        this.taskStatusName = taskStatusName;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public String getHavePic() {
        return havePic;
    }

    public String getAttachCount() {
        return attachCount;
    }

    public void setAttachCount(String attachCount) {
        this.attachCount = attachCount;
    }

    public String getHasUploadForm() {
        return hasUploadForm;
    }

    public void setHasUploadForm(String hasUploadForm) {
        this.hasUploadForm = hasUploadForm;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }
}
