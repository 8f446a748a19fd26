/*
 * Serializable detail of one stock report: order number, customer, count date, number of product
 * kinds, upload time and uploader, remark, audit state, and lists of pictures and products. Every
 * scalar, the count included, is stored as a string for callers to parse. The lists stay null
 * until set, and the getters return the stored lists directly.
 */
package cn.mellerex.waiqin.android.modularinventory.dto;

import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;

import java.io.Serializable;
import java.util.List;

/**
 * 库存上报详情
 */
public class InventoryDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String saleNo;// 单号
	private String customerName;// 客户名称
	private String stockDate;// 盘点日期
	/**
	 * Set separately from productList and never derived from it, so the two can disagree.
	 */
	private String typeNum;// 产品种类数
	private String createTime;// 上报时间
	private String uploadUserName;// 上报人
	private String remark;// 备注
	/**
	 * The state is text, so compare it with "0", "1" or "2" as strings rather than as numbers.
	 */
	private String auditState;// 0待确认 1已确认 2已驳回
	private List<ImageDataCard> picList;// 图片
	/**
	 * Reuses the sales-report product type for each line.
	 */
	private List<ProductInfoDto> productList;// 产品

	public String getSaleNo() {
		return saleNo;
	}

	public void setSaleNo(String saleNo) {
		this.saleNo = saleNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getStockDate() {
		return stockDate;
	}

	public void setStockDate(String stockDate) {
		this.stockDate = stockDate;
	}

	public String getTypeNum() {
		return typeNum;
	}

	public void setTypeNum(String typeNum) {
		this.typeNum = typeNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUploadUserName() {
		return uploadUserName;
	}

	public void setUploadUserName(String uploadUserName) {
		this.uploadUserName = uploadUserName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAuditState() {
		return auditState;
	}

	public void setAuditState(String auditState) {
		this.auditState = auditState;
	}

	public List<ImageDataCard> getPicList() {
		return picList;
	}

	public void setPicList(List<ImageDataCard> picList) {
		this.picList = picList;
	}

	public List<ProductInfoDto> getProductList() {
		return productList;
	}

	public void setProductList(List<ProductInfoDto> productList) {
		this.productList = productList;
	}
}
