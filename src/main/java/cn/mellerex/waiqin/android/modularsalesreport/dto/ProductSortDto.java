/*
 * Describes one node of the product category tree: its id, name, parent id, ordering number and a
 * selection flag for list screens.
 */
package cn.mellerex.waiqin.android.modularsalesreport.dto;

import java.io.Serializable;

/**
 * 产品分类，顶级分类parentId为0
 */
public class ProductSortDto implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An int here, while ProductInfoDto keeps productTypeId as a String, so matching products to a
	 * category needs a conversion.
	 */
	private int productTypeId;// 分类id
	private String productTypeName;// 分类名称
	private int parentId;// 上级分类id
	/**
	 * The ordering number is only stored; no sorting happens in this class, and with no equals
	 * override two categories are equal only when they are the same instance.
	 */
	private int sort;// 排序号
	private boolean isChecked;// 是否选中

	public int getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(int productTypeId) {
		this.productTypeId = productTypeId;
	}

	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
