/*
 * Serializable wrapper of a log count, two boolean flags and a list of ProcessLog entries.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class TravelProcessLog implements Serializable{

    public String logCount;
	public boolean isCancel;
	public boolean ifLast;
	public List<ProcessLog> processList;

}
