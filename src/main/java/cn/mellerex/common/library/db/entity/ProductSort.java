/*
 * Maps a product category row to the ORMLite table "productSort", linking categories into a
 * hierarchy through parentId.
 */
package cn.mellerex.common.library.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 产品分类，顶级分类parentId为0，sort为排序号
 */
@DatabaseTable(tableName = "productSort")
public class ProductSort {

	/**
	 * A primitive int, so an id left unset is 0, the same value that marks a top-level category's
	 * parentId.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String name;

	@DatabaseField
	private int parentId;

	@DatabaseField
	private int sort;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

}
