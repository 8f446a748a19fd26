/*
 * Serializable set of filter values, every one a String: an id and name for the self-checking
 * entity, a site, a position type, and two flag strings. Every field starts non-null. A filter
 * made with the no-argument constructor has empty ids and names, and the text "true" for enabled
 * and business.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.dto;

import java.io.Serializable;

public class UnitRecordFilterDto implements Serializable {
	private String selfCheckingFlag = "";// 自查标志
	private String fireSelfCheckingId = "";// 机构Id
	private String fireSelfCheckingName = "";// 机构名
	/**
	 * Held as text, so the default is the string "true", not a boolean, and it must be compared as
	 * a string.
	 */
	private String enabled = "true";// 是否启用
	private String business = "true";// 全局or岗位
	private String construction = "";
	private String constructionName = "";// 工地名
	private String positionTypeId = "";
	private String positionTypeName = "";// 工地类型名

	public UnitRecordFilterDto() {
	}

	/**
	 * Parameter order differs from field order: constructionName comes last, after
	 * positionTypeName, so positional callers must put the site name there. A null argument is
	 * stored as null and replaces the non-null default.
	 */
	public UnitRecordFilterDto(String selfCheckingFlag,
			String fireSelfCheckingId, String fireSelfCheckingName, String enabled, String business, String construction,
			String positionTypeId, String positionTypeName, String constructionName) {
		super();
		this.selfCheckingFlag = selfCheckingFlag;
		this.fireSelfCheckingId = fireSelfCheckingId;
		this.fireSelfCheckingName = fireSelfCheckingName;
		this.enabled = enabled;
		this.business = business;
		this.construction = construction;
		this.positionTypeId = positionTypeId;
		this.positionTypeName = positionTypeName;
		this.constructionName = constructionName;
	}

	@Override
    public String toString() {
        // The text covers every field except constructionName.
        return "UnitRecordFilterDto [selfCheckingFlag=" + selfCheckingFlag + ", fireSelfCheckingId="
                + fireSelfCheckingId + ",fireSelfCheckingName=" + fireSelfCheckingName
                + ", enabled=" + enabled + ", business=" + business + ", construction=" + construction
                + ", positionTypeId=" + positionTypeId + ",positionTypeName="+positionTypeName+"]";
    }

    public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getFireSelfCheckingId() {
		return fireSelfCheckingId;
	}

	public void setFireSelfCheckingId(String fireSelfCheckingId) {
		this.fireSelfCheckingId = fireSelfCheckingId;
	}

	public String getConstruction() {
		return construction;
	}

	public void setConstruction(String construction) {
		this.construction = construction;
	}

	public String getSelfCheckingFlag() {
		return selfCheckingFlag;
	}

	public void setSelfCheckingFlag(String selfCheckingFlag) {
		this.selfCheckingFlag = selfCheckingFlag;
	}

	public String getPositionTypeId() {
		return positionTypeId;
	}

	public void setPositionTypeId(String positionTypeId) {
		this.positionTypeId = positionTypeId;
	}

	public String getPositionTypeName() {
		return positionTypeName;
	}

	public void setPositionTypeName(String positionTypeName) {
		this.positionTypeName = positionTypeName;
	}

	public String getFireSelfCheckingName() {
		return fireSelfCheckingName;
	}

	public void setFireSelfCheckingName(String fireSelfCheckingName) {
		this.fireSelfCheckingName = fireSelfCheckingName;
	}

	public String getConstructionName() {
		return constructionName;
	}

	public void setConstructionName(String constructionName) {
		this.constructionName = constructionName;
	}
}
