/*
 * ORMLite row for table contactCustomGroup. The fields are public and also have getters and
 * setters, and both reach the same columns.
 */
package cn.mellerex.common.library.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 自定义群组，groupUserString为逗号分隔的成员id
 */
@DatabaseTable(tableName = "contactCustomGroup")
public class ContactCustomGroup {

	/**
	 * Caller-supplied primary key, not generated by the database.
	 */
	@DatabaseField(id = true)
	public int id;

	@DatabaseField
	public String name;

	/**
	 * The members stay one string in one column, e.g. "12,15,40"; callers split and join it.
	 */
	@DatabaseField
	public String groupUserString;

	@DatabaseField
	public String updateTime;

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

	public String getGroupUserString() {
		return groupUserString;
	}

	public void setGroupUserString(String groupUserString) {
		this.groupUserString = groupUserString;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
