/*
 * Plain holder for one task's details with no behavior. Every String field and the first seven
 * lists start non-null, so callers can read them without a null check.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailInfo {
    public String taskId = "";
    public String title = "";
    public String taskType = "";
    public String senderId = "";
    public String sender = "";
    public String executorId = "";
    public String executor = "";
    public String fromDate = "";
    public String fromHour = "";
    public String toDate = "";
    public String toHour = "";
    public String desc = "";
    public String status = "";
    public List<String> superviseors = new ArrayList<String>();
    public List<String> photoList = new ArrayList<String>();
    public List<String> photoBigList = new ArrayList<String>();
    public List<String> attaList = new ArrayList<String>();
    public List<ProcessTask> processList = new ArrayList<ProcessTask>();
    public List<String> finishPicList = new ArrayList<String>();
    public List<String> finishBigList = new ArrayList<String>();
    
    /**
     * Unlike the lists above, these three have no initializer and stay null until something
     * assigns them.
     */
    public List<PhotoPic> finishPhotoPics;
    public List<PhotoPic> photoPics;
    public List<UserSchedule> userSchedules;
    
    /**
     * Nested holder of three String fields, all null by default.
     */
    public static class UserSchedule {
        public String userId;
        public String userName;
        public String aSchedule;
    }
}
