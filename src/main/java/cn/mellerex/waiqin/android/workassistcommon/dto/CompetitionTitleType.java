/*
 * Holds the id and name pair for one competitive situation option.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

public class CompetitionTitleType {
	/**竞争态势Id*/
	public String titleId;
	/**竞争态势名称*/
	public String titleName;
}
