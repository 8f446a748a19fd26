/*
 * Maps a product record to the ORMLite table "product", where the primary key is the server's
 * product id rather than a generated one. All other columns, including salesPrice, are stored as
 * plain strings, so any numeric handling happens outside this class.
 */
package cn.mellerex.common.library.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 产品，id为服务器的产品id
 */
@DatabaseTable(tableName = "product")
public class Product {

	/**
	 * With id = true ORMLite does not generate the key, so id must be set before the row is
	 * created, and two products with the same id share one row key.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String code;

	@DatabaseField
	private String norm;

	@DatabaseField
	private String salesPrice;

	@DatabaseField
	private String unit;

	@DatabaseField
	private String productTypeId;

	@DatabaseField
	private String productCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

}
