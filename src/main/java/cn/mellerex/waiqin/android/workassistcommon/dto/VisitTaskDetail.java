/*
 * Serializable holder for one visit task. It carries entry and exit times, places and coordinates
 * as strings, remarks, an assessor list, customer and contact fields, a grade and photos, and it
 * has no behavior.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class VisitTaskDetail implements Serializable {

    /**
     * Declared explicitly so deserialization does not depend on a computed class ID.
     */
    private static final long serialVersionUID = 1L;

    public String owner;         //拜访发起人    [  用于区分显示 拜访人、被拜访人、发起人 ]
    public String visitTaskId;     //拜访任务ID  
    public String inTime; //进入拜访时刻
    public String inPlace;  //签到地点
    /**
     * Coordinates stay as text, so callers parse them themselves; ThickLocationInfo, by contrast,
     * offers parsing getters.
     */
    public String inLongitude; //进入地点经度

    public String inLatitude; //进入地点纬度

    public String inRemark; //签到备注


    public String outTime; //拜访结束时间
    public String outPlace;  //签退地点
    public String outLongitude; //签退地点经度
    public String outLatitude; //签退地点纬度

    public String outRemark; //签退备注

    public String taskRemark; //任务备注
    
    /**
     * Elements are the nested AssessorInfo type of AssessmentInfo, and the list starts null.
     */
    public List<AssessmentInfo.AssessorInfo> assessLists;



    public String userid;//客户经理ID
    public String cusName;//客户名称
    public String customerId; //客户ID
    public String isAssessment;//是否考核
    public String title;

    public String visitTime;//拜访时间
    public String visitEndTime;//最后一个拜访任务结束时间
    public String visittitleId;
    public String visittitleName;
    public String tempContactName;//临时联系人
    public String tempContacterId;//临时联系人电话
    public String contacterId;
    public String contacterName;

    //客户等级
    public String userGrade;
    public String userGradeName;
    
    //图片[CheckInInfoActivity显示之前登录所有图片，用此字段]
    public List<PhotoPic> photoPics;
    
}
