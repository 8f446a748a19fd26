/*
 * A serializable group record with id, name, group code, parent and rights configuration.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

public class Group implements Serializable
{
	private static final long serialVersionUID = 2L;
	
	public Group()
	{
	}
	
	/**
	 * Copies each field from rec; the fields are a Long and Strings, which are immutable, so
	 * sharing the references is enough.
	 */
	public Group(Group rec)
	{
		this.id = rec.id;
		this.groupName = rec.groupName;
		this.groupID = rec.groupID;
		this.groupParent = rec.groupParent;
		this.rightConfig = rec.rightConfig;
	}
	
	public Long id;
	public String groupName;
	public String groupID;
	public String groupParent;
	public String rightConfig;
}
