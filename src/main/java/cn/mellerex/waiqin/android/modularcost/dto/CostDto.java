/*
 * Holds one expense record as a serializable bean, filled from JSON where the description may
 * arrive under either of two keys. Identity rests on the id alone: equals and hashCode read only
 * id, so two records with the same id count as equal even when every other field differs, and a
 * set or map keeps just one of them.
 */
package cn.mellerex.waiqin.android.modularcost.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 费用
 */
public class CostDto implements Serializable {

	/**
	 * Fixed serialization version; changing it makes objects serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id; // 费用主键id
	// 列表返回costDes，未上传的草稿表单里是holidayDes
	@SerializedName(value = "costDes", alternate = {"holidayDes"})
	private String costDes; // 费用描述
	private String createDate; // 创建时间
	private String budget; // 申请金额
	private String status; // 状态
	private String havePic; // 有否图片
	private String hasUploadForm; // 此费用单是否已上传过单据

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCostDes() {
		return costDes;
	}

	public void setCostDes(String costDes) {
		this.costDes = costDes;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHavePic() {
		return havePic;
	}

	public void setHavePic(String havePic) {
		this.havePic = havePic;
	}

	public String getHasUploadForm() {
		return hasUploadForm;
	}

	public void setHasUploadForm(String hasUploadForm) {
		this.hasUploadForm = hasUploadForm;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, matching equals: a null id gives 31 * 1 + 0 = 31, a non-null id
		// gives 31 + id.hashCode().
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof means a subclass instance never equals a
		// CostDto, even with the same id.
		if (getClass() != obj.getClass())
			return false;
		CostDto other = (CostDto) obj;
		// Two records that both lack an id count as equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "CostDto [id=" + id + ", costDes=" + costDes + ", createDate=" + createDate + ", budget=" + budget
				+ ", status=" + status + ", havePic=" + havePic + ", hasUploadForm=" + hasUploadForm + "]";
	}

}
