/*
 * ORMLite row for table autoCompleteItem: an int key, an int type, a name/value pair and an update
 * time kept as text. ORMLite fills the fields directly, and the accessors are for callers.
 */
package cn.mellerex.common.library.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 自动填写项，type区分用途
 */
@DatabaseTable(tableName = "autoCompleteItem")
public class AutoCompleteItem {

	/**
	 * id = true makes this the primary key supplied by the caller, not generated, so items with
	 * the same id map to the same row.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int type;

	@DatabaseField
	private String name;

	@DatabaseField
	private String value;

	@DatabaseField
	private String updateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
