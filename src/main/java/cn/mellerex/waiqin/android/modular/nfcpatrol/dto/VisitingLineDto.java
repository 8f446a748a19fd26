/*
 * Serializable bean for one patrol route assignment as the route list shows it: route id and name,
 * assigned user id and name, begin and end time, and patrol status. All values are strings, held
 * behind plain getters and setters that do no checks or conversion.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.dto;

import java.io.Serializable;

/**
 * 巡逻点Dto
 */
public class VisitingLineDto implements Serializable {

	/**
	 * Fixed value, so serialized instances stay readable after the class changes, as long as the
	 * fields remain compatible.
	 */
	private static final long serialVersionUID = -5282707259555545997L;

	/**
	 * Route id; the list fragment fills it with a numeric string.
	 */
	private String visitRoutId;
	
	private String visitRoutName;

	private String visitRoutUserId;
	
	private String visitRoutUserName;
	
	/**
     * 开始时间
     */
	private String beginDate;
	
	/**
     * 结束时间
     */
	private String endDate;
	
	/**
     * 巡逻状态
     */
	private String visitRoutUserStatus;

	
	public String getVisitRoutUserId() {
		return visitRoutUserId;
	}

	public void setVisitRoutUserId(String visitRoutUserId) {
		this.visitRoutUserId = visitRoutUserId;
	}

	public String getVisitRoutUserName() {
		return visitRoutUserName;
	}

	public void setVisitRoutUserName(String visitRoutUserName) {
		this.visitRoutUserName = visitRoutUserName;
	}

	public String getVisitRoutId() { return visitRoutId;}

	public void setVisitRoutId(String visitRoutId) {
		this.visitRoutId = visitRoutId;
	}

	public String getVisitRoutName() {
		return visitRoutName;
	}

	public void setVisitRoutName(String visitRoutName) {
		this.visitRoutName = visitRoutName;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
    
	/**
	 * Status kept as text; the list fragment builds records with "0" and "1" here.
	 */
	public String getVisitRoutUserStatus() {
		return visitRoutUserStatus;
	}

	public void setVisitRoutUserStatus(String visitRoutUserStatus) {
		this.visitRoutUserStatus = visitRoutUserStatus;
	}
    
	
}
