/*
 * Records one competitor observation at a shop: product, sales title, place, coordinates, creating
 * user, date, remark and attached photos.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class CompetitionInfo implements Serializable {
	/**
	 * Fixed serial version; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String shopId;
	public String shopName;
	public String place;
	public String compProductId;
	public String compProductName;
	public String compSalesTitleId;
	public String compSalesTitleName;
	public String username;
	public String latitude;
	public String longitude;
	public String createDate;
	public List<PhotoPic> photoList;
	public String remark;
}
