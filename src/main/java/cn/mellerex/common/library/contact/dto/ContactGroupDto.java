/*
 * Serializable department record that ContactConstant.getContactGroupList returns only while
 * isChecked is true.
 */
package cn.mellerex.common.library.contact.dto;

import java.io.Serializable;

public class ContactGroupDto implements Serializable {

	private static final long serialVersionUID = -8436452846098447478L;

	public String name;
	public int id;
	public int parentId;
	public String description;
	public int userCount;
	/**
	 * 子部门数
	 */
	public int haveChildren;
	/**
	 * 是否选中
	 */
	public boolean isChecked;

}
