/*
 * Holds a type id, a name and a parent type id, each defaulting to an empty string.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class ProductType
{
	private static final long serialVersionUID = 4L;
	public String id = "";
	public String typeName = "";
	public String typeParent = "";
}
