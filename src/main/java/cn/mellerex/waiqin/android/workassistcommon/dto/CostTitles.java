package cn.mellerex.waiqin.android.workassistcommon.dto;

/**
 * A cost title as id and title.
 */
public class CostTitles {
	/**费用类型ID*/
	public String id = "";
	/**费用类型名称*/
	public String title = "";

	/**
	 * Fields start as empty strings, but a setter can still store null.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
