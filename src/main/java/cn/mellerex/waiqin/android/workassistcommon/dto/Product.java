/*
 * Describes one product; the ProductType field holds the id of its type, which ProductMgr matches
 * against type ids.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

public class Product implements Serializable {
	public String productID;

	public String code;

	public String num;

	public String productName;

	public String ProductType;

	public String price;

	public String description;
	
	public String norm;
	
	public String stock;
	
	/**
	 * String conversion gives the product name.
	 */
	@Override
	public String toString(){
		return productName;
	}
}
