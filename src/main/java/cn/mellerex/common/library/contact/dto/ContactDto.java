/*
 * Serializable bundle of department, user and custom-group lists; each field stays null until
 * assigned.
 */
package cn.mellerex.common.library.contact.dto;

import java.io.Serializable;
import java.util.List;

public class ContactDto implements Serializable {

	private static final long serialVersionUID = 6592418772293773803L;

	public List<ContactGroupDto> groupList;
	public List<ContactUserDto> userList;
	public List<ContactCustomGroupDto> customGroupList;

}
