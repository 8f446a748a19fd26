/*
 * Serializable holder for three strings (an id, a name and a user id), each with a getter and
 * setter; being Serializable, it can be put in an Intent or Bundle as an extra.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.dto;

import java.io.Serializable;

public class FireSelf implements Serializable{
	private String fireSelfCheckingId;
	private String fireSelfCheckingName;
	private String fireSelfCheckingUserId;

	public String getFireSelfCheckingId() {
		return fireSelfCheckingId;
	}
	public void setFireSelfCheckingId(String fireSelfCheckingId) {
		this.fireSelfCheckingId = fireSelfCheckingId;
	}
	public String getFireSelfCheckingName() {
		return fireSelfCheckingName;
	}
	public void setFireSelfCheckingName(String fireSelfCheckingName) {
		this.fireSelfCheckingName = fireSelfCheckingName;
	}
	public String getFireSelfCheckingUserId() {
		return fireSelfCheckingUserId;
	}
	public void setFireSelfCheckingUserId(String fireSelfCheckingUserId) {
		this.fireSelfCheckingUserId = fireSelfCheckingUserId;
	}
}
