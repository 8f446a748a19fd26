/*
 * Records one patrol visit at a shop: visit type, description, place, coordinates, visiting user,
 * date and photos.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class PatrolInfo implements Serializable {
	/**
	 * Fixed serial version for earlier serialized records.
	 */
	private static final long serialVersionUID = 1L;

	public String id;

	public String shopName;

	public String shopid;

	public String visitTypeId;

	public String description;

	public String visitTypeName;

	public String place;

	public String latitude;

	public String longitude;

	public String visitUser;

	public String createDate;
	
	public List<PhotoPic> photoList;
}
