/*
 * Serializable holder for one visit plan, pairing three photo lists with matching location-info
 * strings for sign-in, sign-out and the visit.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class VisitPlan implements Serializable {
    
    public String id;
    public String userId;
    //拜访计划时间
    public String planDate;
    public String place;
    public String planType;
    public String shopName;
    //拜访主题
    public String visitType;
    
    /**
     * All three photo lists start null, so check them before iterating.
     */
    public List<PhotoPic> signInPhotoList;
    public List<PhotoPic> signOutPhotoList;
    public List<PhotoPic> visitPhotoList;
    
    //存放签到签退或拜访照片的地理位置信息字符
    public String signInInfo;
    public String signOutInfo;
    public String visitInfo;
    //签到日期
    public String signInDate;
    //签退日期
    public String signOutDate;
    //拜访日期
    public String visitDate;
    
    public String userRealName;//用户姓名
	public String status;//拜访状态。001：签到；002：签退
	public String place1;//默认值为普通字符串，但签到标识之后，说明存放的为“0,0”两个整数的字符串
}
