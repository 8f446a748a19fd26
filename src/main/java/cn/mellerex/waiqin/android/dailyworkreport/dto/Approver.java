/*
 * Plain bean holding one approver's name. It has a no-argument constructor for filling the name in
 * later and a toString that prints the name.
 */
package cn.mellerex.waiqin.android.dailyworkreport.dto;

/**
 * 审核人dto
 *
 */
public class Approver {
	
	private String approversName;

	public Approver() {

	}

	public Approver(String approversName) {
		super();
		this.approversName = approversName;
	}

	public String getApproversName() {
		return approversName;
	}

	public void setApproversName(String approversName) {
		this.approversName = approversName;
	}

	@Override
	public String toString() {
		return "Approver [approversName=" + approversName + "]";
	}
	
}
