/*
 * Keeps process-wide, mutable HashMaps of user, department and custom-group DTOs keyed by Integer,
 * alongside fixed string and int constants. Each getter scans the values of its matching map and
 * copies out the entries whose selection flag is set. Callers therefore set isCheck or isChecked
 * on the shared objects first, then call a getter to read the current selection back. All state is
 * static with no synchronization, so every caller in the process sees and changes one shared
 * selection.
 */
package cn.mellerex.common.library.contact.common;

import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactConstant {

	/**
	 * The getters hand back these same objects, not copies, so editing a returned item's fields
	 * also changes the entry held here.
	 */
	public static HashMap<Integer, ContactUserDto> contactMap = new HashMap<Integer, ContactUserDto>();
	public static HashMap<Integer, ContactGroupDto> contactGroupMap = new HashMap<Integer, ContactGroupDto>();
	public static HashMap<Integer, ContactCustomGroupDto> contactCustomGroupDto = new HashMap<Integer, ContactCustomGroupDto>();
	/**
	 * Not final, so any code can reassign it at runtime and every reader sees the new value.
	 */
	public static int CONTACT_AUTHORITY_SIGN = 1;

	public static final String CONTACT_ALL_CHECKED = "contact_all_checked";

	public static final String CONTACT_ADD_STRING = "add_group_icon";

	public static final String CONTACT_FIND_CHILDREN_USERS_BY_PARENTS_ID = "contact_find_children_users_by_parents_id";

	public static final String CONTACT_FIND_PARENTS_USERS_US_BY_CHILDERN_ID = "contact_find_parents_users_us_by_childern_id";

	public static final String CONTACT_ADD_USERDEFIND_USERS = "contact_add_userdefind_users";

	public static final String CONTACT_FIND_USERDEFIND_USERS = "contact_find_userdefind_users";

	public static final String CONTACT_FIND_DEPARTMENT_USERS = "contact_find_department_users";

	public static final int CONTACT_INSERT_DATA_TO_NETWORK = 2000;

	public static final int CONTACT_DELETE_DATA_TO_NETWORK = 2001;

	public static final int CONTACT_FRAGMENT_INIT = 2002;

	public static final int SEARCH_RESULT = 2003;
	
	//更新部门列表
	public static final String BROADCAST_REFRESH_LISTVIEW_ACTION = "cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast";
	
	//更新自定义分组列表listview
	public static final String BROADCAST_REFRESH_USERDEFIND_ACTION = "cn.mellerex.waiqin.android.refresh.userdefind.tobroadcast";

	/**
	 * Builds a new list on each call; it is empty when the map is null or has no entries. Order
	 * follows HashMap iteration, which is tied to neither key order nor insertion order.
	 */
	public static List<ContactUserDto> getContactUserList() {
		final List<ContactUserDto> haveCheckUserList = new ArrayList<ContactUserDto>();
		if (ContactConstant.contactMap != null
				&& ContactConstant.contactMap.size() > 0) {
			for (Iterator<ContactUserDto> iter = ContactConstant.contactMap
					.values().iterator(); iter.hasNext();) {
				ContactUserDto conDto = new ContactUserDto();
				conDto = iter.next();
				// Only users whose isCheck is true are added; for example, a map of three users
				// with one checked yields a one-element list.
				if (conDto.isCheck) {
					haveCheckUserList.add(conDto);
				}
			}
		}
		return haveCheckUserList;
	}

	/**
	 * Same scan as getContactUserList, but it tests ContactGroupDto.isChecked; an empty or null
	 * map gives an empty list.
	 */
	public static List<ContactGroupDto> getContactGroupList() {
		final List<ContactGroupDto> haveCheckUserList = new ArrayList<ContactGroupDto>();
		if (ContactConstant.contactGroupMap != null
				&& ContactConstant.contactGroupMap.size() > 0) {
			for (final Iterator<ContactGroupDto> iter = ContactConstant.contactGroupMap
					.values().iterator(); iter.hasNext();) {
				ContactGroupDto conDto = new ContactGroupDto();
				conDto = iter.next();
				if (conDto.isChecked) {
					haveCheckUserList.add(conDto);
				}
			}
		}
		return haveCheckUserList;

	}

	/**
	 * Same scan over the custom-group map, filtered on isChecked; the returned groups keep their
	 * own contactUserList references.
	 */
	public static List<ContactCustomGroupDto> getContactCustomGroupList() {
		// 将选中的分组返回去
		final List<ContactCustomGroupDto> haveCheckUserList = new ArrayList<ContactCustomGroupDto>();
		if (ContactConstant.contactCustomGroupDto != null
				&& ContactConstant.contactCustomGroupDto.size() > 0) {
			for (final Iterator<ContactCustomGroupDto> iter = ContactConstant.contactCustomGroupDto
					.values().iterator(); iter.hasNext();) {
				ContactCustomGroupDto conDto = new ContactCustomGroupDto();
				conDto = iter.next();
				if (conDto.isChecked) {
					haveCheckUserList.add(conDto);
				}
			}
		}
		return haveCheckUserList;
	}
}
