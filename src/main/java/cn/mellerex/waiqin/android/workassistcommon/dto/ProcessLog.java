/*
 * One approval step with its node, approving user, time, state and description; serializable so it
 * travels inside requests.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

public class ProcessLog implements Serializable {
	private static final long serialVersionUID = -2771098498494626238L;
	public String node;
	public String approveUser;
	public String approveTime;
	public String approveState;
	public String approveDescription;
}
