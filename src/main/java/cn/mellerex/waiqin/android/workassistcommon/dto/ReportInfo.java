/*
 * Holds one report with its item, user, place, time span, state, checker and filed markings.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class ReportInfo implements Serializable{
	public String id;
	public String item;
	public String user;
	public String place;
	public String beginTime;
	public String endTime;
	public String state;
	public String checker;
	public List<Filing> filings;
}
