/*
 * Serializable carrier for one form submission and its files, passed between services as an Intent
 * extra and in Message bundles. The caller supplies the form data, code table and local file paths
 * in fileLists, and the upload service adds the ids, token and ticketFile entries from the server
 * reply. Equality and hashing depend only on cacheId.
 */
package cn.mellerex.common.library.service;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileItemList implements Serializable {

	/**
	 * Starts as an empty set, so getTicketFile is non-null until setTicketFile replaces it.
	 */
	private Set<FileItemInfo> ticketFile = new HashSet<FileItemInfo>();
	private String cacheId;
	private String recordId;
	private String resourcesId;
	private String modular;
	private String urlFileString;
	private String codeTable;
	private String createTime;
	private Map<String, Object> formdata;
	private List<String> fileLists;
	private String fireCacheUploadStatus;
	public FileItemList() {
		super();
	}
	/**
	 * A null status is replaced by "2" and stored on first read, so toString shows null before any
	 * read and '2' after.
	 */
	public String getfireCacheUploadStatus() {
		if(fireCacheUploadStatus==null){
			fireCacheUploadStatus="2";
		}
		return fireCacheUploadStatus;
	}
	public void setfireCacheUploadStatus(String fireCacheUploadStatus) {
		this.fireCacheUploadStatus = fireCacheUploadStatus;
	}
	public String getCodeTable() {
		return codeTable;
	}

	public void setCodeTable(String codeTable) {
		this.codeTable = codeTable;
	}

	public Map<String, Object> getFormdata() {
		return formdata;
	}

	public void setFormdata(Map<String, Object> formdata) {
		this.formdata = formdata;
	}

	public String getResourcesId() {
		return resourcesId;
	}

	public void setResourcesId(String resourcesId) {
		this.resourcesId = resourcesId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getModular() {
		return modular;
	}

	public void setModular(String modular) {
		this.modular = modular;
	}

	public String getUrlFileString() {
		return urlFileString;
	}

	public void setUrlFileString(String urlFileString) {
		this.urlFileString = urlFileString;
	}

	public void setTicketFile(Set<FileItemInfo> ticketFile) {
		this.ticketFile = ticketFile;
	}

	public Set<FileItemInfo> getTicketFile() {
		return ticketFile;
	}

	public List<String> getFileLists() {
		return this.fileLists;
	}

	public void setFileLists(List<String> fileLists) {
		this.fileLists = fileLists;
	}

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		return "FileItemList{" +
				"ticketFile=" + ticketFile +
				", cacheId='" + cacheId + '\'' +
				", recordId='" + recordId + '\'' +
				", resourcesId='" + resourcesId + '\'' +
				", modular='" + modular + '\'' +
				", urlFileString='" + urlFileString + '\'' +
				", codeTable='" + codeTable + '\'' +
				", createTime='" + createTime + '\'' +
				", formdata=" + formdata +
				", fileLists=" + fileLists +
				", fireCacheUploadStatus='" + fireCacheUploadStatus + '\'' +
				'}';
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cacheId == null) ? 0 : cacheId.hashCode());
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
		FileItemList other = (FileItemList) obj;
		if (cacheId == null) {
			if (other.cacheId != null)
				return false;
		} else if (!cacheId.equals(other.cacheId))
			return false;
		return true;
	}

}
