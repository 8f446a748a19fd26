/*
 * Serializable holder with no behavior. Coordinates are kept as strings, and both path-name lists
 * start null.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤打卡外勤上传所有照片Info
 *
 */
public class TimeInfo implements Serializable{

    /**
     * Declared explicitly so deserialization does not depend on a computed class ID.
     */
    private static final long serialVersionUID = 1L;
    public String id;
	
	public List<String> pathNames;
	public List<String> bigPathNames;
	public String user;
	public String place;
	public String editLocation;
	//上传时间
	public String uploadTime;
	public String latitude;
	public String longitude;
	public String locationType;
    
    //接口请求数据（打卡范围）
    public String userAttConfig;
}
