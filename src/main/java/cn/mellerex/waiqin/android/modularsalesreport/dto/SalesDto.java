/*
 * Carries one sales or stock report record, either uploaded or held in the local cache, together
 * with its pictures and product lines. Equality and hashing use saleNo only, so two instances with
 * the same number count as one record in lists and sets even when their other fields differ.
 */
package cn.mellerex.waiqin.android.modularsalesreport.dto;

import cn.mellerex.common.library.common.ImageDataCard;

import java.io.Serializable;
import java.util.List;

/**
 * 销量（库存）上报记录，以单号为唯一标识；缓存记录的单号为缓存id
 */
public class SalesDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String recordId;// 记录id
	private String saleNo;// 单号
	private String customerName;// 客户名称
	/**
	 * Totals, counts and dates arrive as text and are stored unparsed.
	 */
	private String totalPrice;// 总金额
	private String typeNum;// 产品种类数
	private String salesDate;// 销售日期
	private String createTime;// 上报时间
	private String uploadUserName;// 上报人
	private String remark;// 备注
	/**
	 * The state codes are strings, so callers must compare against the texts "0", "1" or "2"
	 * rather than ints.
	 */
	private String auditState;// 0待确认 1已确认 2已驳回
	/**
	 * This flag is also a string: a cached record is recognised by the text "false", not by a
	 * boolean.
	 */
	private String hasUploadForm;// "false"为缓存记录
	private List<ImageDataCard> picList;// 图片
	private List<ProductInfoDto> productList;// 产品

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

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

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getTypeNum() {
		return typeNum;
	}

	public void setTypeNum(String typeNum) {
		this.typeNum = typeNum;
	}

	public String getSalesDate() {
		return salesDate;
	}

	public void setSalesDate(String salesDate) {
		this.salesDate = salesDate;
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

	public String getHasUploadForm() {
		return hasUploadForm;
	}

	public void setHasUploadForm(String hasUploadForm) {
		this.hasUploadForm = hasUploadForm;
	}

	public List<ImageDataCard> getPicList() {
		return picList;
	}

	public void setPicList(List<ImageDataCard> picList) {
		// Both list setters store the given reference, so later changes the caller makes to that
		// list show through this record.
		this.picList = picList;
	}

	public List<ProductInfoDto> getProductList() {
		return productList;
	}

	public void setProductList(List<ProductInfoDto> productList) {
		this.productList = productList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SalesDto that = (SalesDto) o;
		// Unlike ProductInfoDto, a null saleNo makes this false, so two distinct records without a
		// number are never equal; only the same instance is, through the identity check above.
		return saleNo != null && saleNo.equals(that.saleNo);
	}

	@Override
	public int hashCode() {
		// A null saleNo hashes to 0; such records are never equal to each other, so they only
		// share a bucket.
		return saleNo != null ? saleNo.hashCode() : 0;
	}
}
