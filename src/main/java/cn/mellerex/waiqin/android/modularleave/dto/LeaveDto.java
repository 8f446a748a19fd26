/*
 * One leave or travel entry in a record list, held as strings. Equality and hashing use only id,
 * so entries can be found or deduplicated in collections by id alone.
 */
package cn.mellerex.waiqin.android.modularleave.dto;

import java.io.Serializable;

public class LeaveDto implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized copies readable while fields are added. Changing
	 * it breaks reading older instances.
	 */
	private static final long serialVersionUID = -5756519676958187060L;

	private String id;  //  请假主键id
	private String holidayDes; // 请假描述
	private String createDate;  // 创建时间
	private String state; // 状态
	private String resultDes; // 审批结果描述
	/**
	 * havePic and hasUploadForm are strings, not booleans. Their exact values come from the
	 * server.
	 */
	private String havePic;  //  有否图片
	private String hasUploadForm;  // 此请假单是否已上传过单据
	private String travelDes; // 差旅状态描述

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHasUploadForm() {
		return hasUploadForm;
	}

	public void setHasUploadForm(String hasUploadForm) {
		this.hasUploadForm = hasUploadForm;
	}

	public String getHavePic() {
		return havePic;
	}

	public void setHavePic(String havePic) {
		this.havePic = havePic;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getHolidayDes() {
		return holidayDes;
	}

	public void setHolidayDes(String holidayDes) {
		this.holidayDes = holidayDes;
	}

	public String getResultDes() {
		return resultDes;
	}

	public void setResultDes(String resultDes) {
		this.resultDes = resultDes;
	}

	public String getTravelDes() {
		return travelDes;
	}

	public void setTravelDes(String travelDes) {
		this.travelDes = travelDes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id is hashed. A null id gives 31*1+0 = 31, so entries with no id share one bucket.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LeaveDto other = (LeaveDto) obj;
		// Two entries that both have a null id count as equal. Otherwise the ids are compared by
		// String.equals, and every other field is ignored.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "LeaveDto [id=" + id + ", holidayDes=" + holidayDes
				+ ", createDate=" + createDate + ", state=" + state
				+ ", resultDes=" + resultDes + ", havePic=" + havePic
				+ ", hasUploadForm=" + hasUploadForm + ", travelDes=" + travelDes + "]";
	}

}
