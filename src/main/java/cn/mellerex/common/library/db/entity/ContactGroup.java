/*
 * ORMLite row for table contactGroup, describing one department. Departments form a tree through
 * parentId, which holds another row's id. ORMLite fills the fields directly, and the accessors are
 * for callers.
 */
package cn.mellerex.common.library.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录部门，id为服务器的部门id，根部门parentId为0
 */
@DatabaseTable(tableName = "contactGroup")
public class ContactGroup {

	/**
	 * Caller-supplied key, not generated by the database.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private int parentId;

	@DatabaseField
	private String name;

	@DatabaseField
	private String description;

	/**
	 * A stored count that this class does not compute from contactUser rows.
	 */
	@DatabaseField
	private int groupUserCount;

	/**
	 * Stored as an int rather than a boolean, and public while the other fields are private.
	 */
	@DatabaseField
	public int haveChildren;

	@DatabaseField
	private String updateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGroupUserCount() {
		return groupUserCount;
	}

	public void setGroupUserCount(int groupUserCount) {
		this.groupUserCount = groupUserCount;
	}

	public int getHaveChildren() {
		return haveChildren;
	}

	public void setHaveChildren(int haveChildren) {
		this.haveChildren = haveChildren;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
