/*
 * Holds the filter used to narrow visit records: a customer, a responsible person and a category,
 * each as an id plus a display name, and a start and an end date. All eight values are strings
 * that stay null until their setter runs. The class is Serializable, so a whole filter can be
 * passed around through Java serialization.
 */
package cn.mellerex.waiqin.android.modularvisit.dto;

import java.io.Serializable;

/**
 * 记录筛选条件
 */
public class VisitRecordFilterDto implements Serializable {
	private String cusId;// 客户ID
	private String cusName;// 客户名称
	private String followId;// 责任人ID
	private String followName;// 责任人
	private String typeId;// 类别ID
	private String typeName;// 类别
	/**
	 * Both dates are plain strings, and no format or ordering between them is checked here.
	 */
	private String createDate;// 开始日期
	private String endDate;// 结束日期

	public VisitRecordFilterDto() {
	}

	@Override
	public String toString() {
		// Prints all eight fields in declaration order, and a field that was never set shows as
		// null.
		return "VisitRecordFilterDto [cusId=" + cusId + ", cusName=" + cusName + ", followId=" + followId + ", followName=" + followName + ", typeId=" + typeId + ", typeName=" + typeName + ", createDate=" + createDate + ", endDate=" + endDate + "]";
	}

	public String getCusId() {
		return cusId;
	}

	public void setCusId(String cusId) {
		this.cusId = cusId;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getFollowId() {
		return followId;
	}

	public void setFollowId(String followId) {
		this.followId = followId;
	}

	public String getFollowName() {
		return followName;
	}

	public void setFollowName(String followName) {
		this.followName = followName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
