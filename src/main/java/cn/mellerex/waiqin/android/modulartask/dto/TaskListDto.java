/*
 * Target type for the task list response that getTaskRecords deserializes; the tasks sit in
 * whTaskList.
 */
package cn.mellerex.waiqin.android.modulartask.dto;

import java.util.List;

/**
 * 代办任务页面响应dto
 */
public class TaskListDto {

    private List<TaskDto> whTaskList;

    public List<TaskDto> getWhTaskList() {
        return whTaskList;
    }

    public void setWhTaskList(List<TaskDto> whTaskList) {
        this.whTaskList = whTaskList;
    }
}
