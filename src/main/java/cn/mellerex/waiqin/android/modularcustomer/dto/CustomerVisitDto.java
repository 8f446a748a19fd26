package cn.mellerex.waiqin.android.modularcustomer.dto;

import cn.mellerex.common.library.common.ImageDataCard;

import java.io.Serializable;
import java.util.List;

/**
 * 客户拜访Dto
 */
public class CustomerVisitDto implements Serializable{
    /**
     * 用户id
     */
    public String userId;
    /**
     * 用户名称
     */
    public String userName;
    /**
     * 客户id
     */
    public String visitCustomerId;
    /**
     * 客户名称
     */
    public String cusName;
    /**
     * 拜访(type为1)或签到(type为2)
     */
    public String type;
    /**
     * 拜访计划id
     */
    public String visitTaskId;
    /**
     * 签到时间hh:mm:ss
     */
    public String signInTime;
    /**
     * 签退时间hh:mm:ss
     */
    public String signOutTime;
    /**
     * 签到地点
     */
    public String inPlace;
    /**
     * 签退地点
     */
    public String outPlace;
    /**
     * 签到距离
     */
    public String inDistance;
    /**
     * 签退距离
     */
    public String outDistance;
    /**
     * 拜访签到备注
     */
    public String inRemark;
    /**
     * 拜访签退备注
     */
    public String outRemark;
    /**
     * 1(在允许误差范围)或0(超过允许误差范围)
     */
    public int inDistanceThan;
    /**
     * 1(在允许误差范围)或0(超过允许误差范围)
     **/
    public int outDistanceThan;
    /**
     * success(签到签退成功)或null
     */
    public String status;
    /**
     * 签到时拍照的照片
     */
    public List<ImageDataCard> inPhotoGroup;
    /**
     * 签退时拍照的照片
     */
    public List<ImageDataCard> outPhotoGroup;
    /**
     * 手工签到时拍照的照片
     */
    public List<ImageDataCard> photoGroup;
}
