/*
 * Collects groups and contacts into two lists that the constructor creates and that are appended
 * to in call order.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.util.ArrayList;
import java.util.List;

public class GroupContactMgr
{
	private List<Group> groupList = null;
	private List<Contact> contactList = null;	
	
	public GroupContactMgr()
	{
		groupList = new ArrayList<Group>();
		contactList = new ArrayList<Contact>();
	}
	
	public void addGroup(Group g)
	{
		groupList.add(g);
	}
	
	public void addContact(Contact c)
	{

		contactList.add(c);		
	}
	
	/**
	 * 获取组列表信息
	 * 
	 * @return
	 */
	public List<Group> getGroupList()
	{
		// Both getters return the internal lists themselves, so changes a caller makes to them
		// show up in the manager.
		return groupList;		
	}
	
	/**
	 * 获取联系人信息
	 * 
	 * @return
	 */
	public List<Contact> getContactList()
	{
		return contactList;
	}
}
