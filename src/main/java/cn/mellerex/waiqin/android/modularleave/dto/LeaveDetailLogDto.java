/*
 * A serializable record of one approval log entry: who acted, when, the state, a description, the
 * comment and the reviewer id. It is plain getters and setters.
 */
package cn.mellerex.waiqin.android.modularleave.dto;

import java.io.Serializable;

/**
 * 审批日志
 */
public class LeaveDetailLogDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are strings, the time and state included, so no format or range is enforced here.
	 */
	private String recordName; // 审批人姓名
	private String recordCreateDate; // 审批时间
	private String recordState; // 审批状态
	private String recordDes; // 审批描述
	private String recordMessage; // 审批意见
	private String recordId; // 审核人id

	public LeaveDetailLogDto() {

	}

	/**
	 * The second argument is recordId, not recordCreateDate. The parameter order differs from the
	 * field order, so callers must pass values by position with care.
	 */
	public LeaveDetailLogDto(String recordName, String recordId, String recordCreateDate, String recordState, String recordDes,
			String recordMessage) {
		super();
		this.recordName = recordName;
		this.recordCreateDate = recordCreateDate;
		this.recordState = recordState;
		this.recordDes = recordDes;
		this.recordMessage = recordMessage;
		this.recordId = recordId;
	}

	public String getRecordCreateDate() {
		return recordCreateDate;
	}

	public void setRecordCreateDate(String recordCreateDate) {
		this.recordCreateDate = recordCreateDate;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordState() {
		return recordState;
	}

	public void setRecordState(String recordState) {
		this.recordState = recordState;
	}

	public String getRecordDes() {
		return recordDes;
	}

	public void setRecordDes(String recordDes) {
		this.recordDes = recordDes;
	}

	public String getRecordMessage() {
		return recordMessage;
	}

	public void setRecordMessage(String recordMessage) {
		this.recordMessage = recordMessage;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	@Override
	public String toString() {
		// The text carries all six fields, recordId second, which matches the constructor's order.
		return "WhTasRecordLog [recordName=" + recordName + ", recordId=" + recordId + ", recordCreateDate=" + recordCreateDate
				+ ", recordState=" + recordState + ", recordDes=" + recordDes + ", recordMessage=" + recordMessage + "]";
	}

}
