package cn.mellerex.waiqin.android.modularlocation.dto;

import java.io.Serializable;

/**
 * 员工最新位置信息
 */
public class LastLocationDto implements Serializable
{
	/**
	 * All position fields are strings; only locationBusiType is numeric and defaults to 0 when
	 * absent.
	 */
	public String bussinessType;//业务标识
	public String longitude;//经度
	public String latitude;//纬度
	public String address;//地址
	public String uploadTime;//上传时间
	public String mobile;//员工手机号
	public int locationBusiType;//位置业务类型
}
