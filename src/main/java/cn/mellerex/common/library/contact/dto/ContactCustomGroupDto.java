/*
 * Serializable user-defined contact group, returned by ContactConstant.getContactCustomGroupList
 * only while isChecked is true.
 */
package cn.mellerex.common.library.contact.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactCustomGroupDto implements Serializable {

	private static final long serialVersionUID = 4354971166125347455L;

	public int id;
	public String name;
	public String groupUserString;
	public String updateTime;
	public boolean isChecked;

	public ArrayList<ContactUserDto> contactUserList;

}
