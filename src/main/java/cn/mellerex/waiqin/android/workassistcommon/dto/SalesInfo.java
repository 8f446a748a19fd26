/*
 * Records a sale at a shop: price, products, creator, date, photos and remark.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SalesInfo implements Serializable {
	public String id;
	public String shopId;
	public String shopName;
	public String price;
	/**
	 * Starts empty, so products can be added without creating a list first.
	 */
	public List<Product> products = new ArrayList<Product>();
	public String creator;
	public String createDate;
	public List<PhotoPic> photoPics;
	public String remark;
}
