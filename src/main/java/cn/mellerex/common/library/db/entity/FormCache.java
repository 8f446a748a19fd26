/*
 * Maps one row of the ORMLite table formCache to a serializable object, holding cached form data
 * as plain strings and two boolean flags alongside a database-generated key. Identity for equals
 * and hashCode rests on serialId alone, so the key decides equality while every other column is
 * ignored.
 */
package cn.mellerex.common.library.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "formCache")
public class FormCache implements Serializable {

	private static final long serialVersionUID = -3940503217222455235L;

	/**
	 * Filled in by ORMLite on insert; stays null for an object not yet stored, which matters for
	 * equals and hashCode.
	 */
	@DatabaseField(generatedId = true)
	private Long serialId;

	@DatabaseField
	private String cacheId;

	@DatabaseField
	private String modelId;

	@DatabaseField
	private String modelName;

	@DatabaseField
	private String updateTime;

	@DatabaseField
	private String formData;

	@DatabaseField
	private String codeTable;

	/**
	 * Stored as plain boolean columns, so a newly built object has both flags false until they are
	 * set.
	 */
	@DatabaseField
	private boolean hasUploadForm;

	@DatabaseField
	private boolean hasFiles;

	public Long getSerialId() {
		return serialId;
	}

	public void setSerialId(Long serialId) {
		this.serialId = serialId;
	}

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getFormData() {
		return formData;
	}

	public void setFormData(String formData) {
		this.formData = formData;
	}

	public boolean isHasUploadForm() {
		return hasUploadForm;
	}

	public void setHasUploadForm(boolean hasUploadForm) {
		this.hasUploadForm = hasUploadForm;
	}

	public boolean isHasFiles() {
		return hasFiles;
	}

	public void setHasFiles(boolean hasFiles) {
		this.hasFiles = hasFiles;
	}

	public String getCodeTable() {
		return codeTable;
	}

	public void setCodeTable(String codeTable) {
		this.codeTable = codeTable;
	}

	@Override
	public String toString() {
		return "FormCache{" + "serialId=" + serialId + ", cacheId='" + cacheId
				+ '\'' + ", modelId='" + modelId + '\'' + ", modelName='"
				+ modelName + '\'' + ", updateTime='" + updateTime + '\''
				+ ", formData='" + formData + '\'' + ", codeTable='"
				+ codeTable + '\'' + ", hasUploadForm=" + hasUploadForm + ", "
				+ "hasFiles=" + hasFiles + "'}";
	}

	/**
	 * Hashes only serialId, matching equals: an unsaved object with null serialId gives 31 * 1 + 0
	 * = 31, the same value as any other unsaved one.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((serialId == null) ? 0 : serialId.hashCode());
		return result;
	}

	/**
	 * Two objects are equal when both serialId values are null or both are equal, whatever their
	 * form data, so two unsaved objects compare equal and would collapse into one entry in a
	 * HashSet.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FormCache other = (FormCache) obj;
		if (serialId == null) {
			if (other.serialId != null) {
				return false;
			}
		} else if (!serialId.equals(other.serialId)) {
			return false;
		}
		return true;
	}

}
