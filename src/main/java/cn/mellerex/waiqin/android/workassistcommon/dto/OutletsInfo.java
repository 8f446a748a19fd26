/*
 * Describes one outlet with its customer, area, type, contact, location and photos, and counts its
 * visits.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class OutletsInfo implements Serializable {
	/**
	 * Fixed serial version for compatibility with earlier serialized outlets.
	 */
	private static final long serialVersionUID = 1L;
	public String Id;

	public String shopName;

	public String customer;

	public String customerId;

	public String area;

	public String shopType;

	public String shopTypeId;

	public String contacter;

	public String telNum;

	public String place;

	public String latitude;

	public String longitude;

	public String isOwer;

	public String serialNum;

	public String photoNum;
	
	public String picType;
	
	public String address;
	
	public List<PhotoPic> photoList;
	
	public String remark;
	
	/**
	 * Returns the shop name, so string conversion shows it.
	 */
	@Override
	public String toString() {
		return shopName;
	}

	/**访问次数*/
	public int times = 0;
	
	/**
	 * Adds one to the visit counter on each call; for example, 0 becomes 1 after the first call.
	 */
	public void addTimes(){
		times += 1;
	}
	
	/** 是否标注客户位置,0：无标注，1：有标注 */
	public String isLabel = "";
}
