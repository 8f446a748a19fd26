/*
 * ORMLite row for table contactUser, one per directory person. ORMLite reads and writes the
 * private fields directly, and the accessors below are for callers. The department link is kept as
 * text in orgGroupId and orgGroupName, while ContactGroup's id is an int, so matching the two
 * needs a conversion.
 */
package cn.mellerex.common.library.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录联系人，id为服务器的用户id
 */
@DatabaseTable(tableName = "contactUser")
public class ContactUser {

	/**
	 * id = true: the primary key is supplied by the caller, not generated by the database.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField
	private String userRealName;

	@DatabaseField
	private String username;

	/**
	 * Text here, while ContactGroup.id is an int; convert before comparing, e.g. "7" against 7.
	 */
	@DatabaseField
	private String orgGroupId;

	@DatabaseField
	private String orgGroupName;

	@DatabaseField
	private String mobile;

	@DatabaseField
	private String imsi;

	@DatabaseField
	private String pinyinFullName;

	@DatabaseField
	private String departmentManager;

	@DatabaseField
	private int headManager;

	@DatabaseField
	private String updateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOrgGroupId() {
		return orgGroupId;
	}

	public void setOrgGroupId(String orgGroupId) {
		this.orgGroupId = orgGroupId;
	}

	public String getOrgGroupName() {
		return orgGroupName;
	}

	public void setOrgGroupName(String orgGroupName) {
		this.orgGroupName = orgGroupName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getPinyinFullName() {
		return pinyinFullName;
	}

	public void setPinyinFullName(String pinyinFullName) {
		this.pinyinFullName = pinyinFullName;
	}

	public String getDepartmentManager() {
		return departmentManager;
	}

	public void setDepartmentManager(String departmentManager) {
		this.departmentManager = departmentManager;
	}

	public int getHeadManager() {
		return headManager;
	}

	public void setHeadManager(int headManager) {
		this.headManager = headManager;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
