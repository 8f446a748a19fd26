/*
 * Holds one product line of a sales or stock report: catalogue data, prices kept as text, the
 * chosen quantity and a selection flag. Equality and hashing rest on productId alone, so lists and
 * sets treat two instances with the same id as the same product, whatever their quantity, prices
 * or checked state.
 */
package cn.mellerex.waiqin.android.modularsalesreport.dto;

import java.io.Serializable;

/**
 * 产品信息，以产品id为唯一标识
 */
public class ProductInfoDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String productId;// 产品id
	private String productName;// 产品名称
	private String code;// 条码
	private String norm;// 规格
	/**
	 * Prices and the subtotal are strings, so any arithmetic must parse them first; nothing in
	 * this class checks their format.
	 */
	private String salesPrice;// 销售价格
	private String dealPrice;// 成交价格
	private String unit;// 单位
	private String productTypeId;// 分类id
	private String productCode;// 产品编码
	private String priceSum;// 小计
	/**
	 * Plain int with no bounds check; a new instance starts at quantity 0 and unchecked.
	 */
	private int productNum;// 数量
	private boolean checked;// 是否选中

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNorm() {
		return norm;
	}

	public void setNorm(String norm) {
		this.norm = norm;
	}

	public String getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(String salesPrice) {
		this.salesPrice = salesPrice;
	}

	public String getDealPrice() {
		return dealPrice;
	}

	public void setDealPrice(String dealPrice) {
		this.dealPrice = dealPrice;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(String productTypeId) {
		this.productTypeId = productTypeId;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getPriceSum() {
		return priceSum;
	}

	public void setPriceSum(String priceSum) {
		this.priceSum = priceSum;
	}

	public int getProductNum() {
		return productNum;
	}

	public void setProductNum(int productNum) {
		this.productNum = productNum;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ProductInfoDto that = (ProductInfoDto) o;
		// Two instances whose productId are both null compare equal, so in a list several id-less
		// products match each other on contains or remove. Because getClass is compared, a
		// subclass instance is never equal to a ProductInfoDto.
		return productId != null ? productId.equals(that.productId) : that.productId == null;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which agrees with equals treating two null ids as equal.
		return productId != null ? productId.hashCode() : 0;
	}
}
