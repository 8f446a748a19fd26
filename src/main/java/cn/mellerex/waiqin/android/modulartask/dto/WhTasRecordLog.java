/*
 * Holds one entry of a task's tracking log: who edited it, when, where, what changed and the
 * attached photos. Besides the server fields it carries three int flags for local picture
 * handling. statusInCache and hasCheckCache are plain storage, while getIsCheck derives isCheck on
 * first read from pictureCount and the size of replyPhotos and then keeps it. The class is
 * Serializable with a fixed serialVersionUID, so its fields form the serialized shape.
 */
package cn.mellerex.waiqin.android.modulartask.dto;

import cn.mellerex.common.library.common.ImageDataCard;

import java.io.Serializable;
import java.util.List;

/**
 * 任务跟踪日志
 */
public class WhTasRecordLog implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String recordId;//主键ID
	private String editorName;//编辑人姓名
	private String recordTime;//编辑时间
	private String logType;//日志类型
	private String logTypeName;//日志类型名称
	private String editRecord;//编辑内容
	private String latitude;//编辑纬度
	private String longitude;//编辑经度
	private String address;//编辑位置
	private List<ImageDataCard> replyPhotos;//照片列表
	private String editorId;//编辑人Id

	/**
	 * Kept as a string and parsed only in getIsCheck; a null or non-numeric value makes that check
	 * give 2.
	 */
	private String pictureCount;//图片数量


	private int statusInCache;//图片上传-下载状态，1为下载出错或上传中出错，2为正在下载，0为下载成功或正在上传,4为已上传但未回复,3为正在上传,5为上传,下载暂停状态
	private int isCheck;//是否检查图片是否正在上传中,0为默认值，1为已检测，当前图片正在上传中，2为已检测，当前图片未进行上传
	private int hasCheckCache;//是否检查缓存中是否已经存在相应的图片，0为未检测，1为已检测，本地已经存在，2为已检测，本地缓存中不存在
	
	
	
	 public WhTasRecordLog() {
			super();
	}
	 
	/**
	 * Argument order differs from field order: editorId comes third, pictureCount comes before
	 * replyPhotos, and the ints run isCheck, hasCheckCache, statusInCache. Positional calls must
	 * follow this list, not the field list.
	 */
	public WhTasRecordLog(String recordId, String editorName, String editorId,
			String recordTime, String logType, String logTypeName,
			String editRecord, String latitude, String longitude,
			String address, String pictureCount, List<ImageDataCard> replyPhotos,
			int isCheck, int hasCheckCache, int statusInCache) {
		super();
		this.recordId = recordId;
		this.editorName = editorName;
		this.recordTime = recordTime;
		this.logType = logType;
		this.logTypeName = logTypeName;
		this.editRecord = editRecord;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.replyPhotos = replyPhotos;
		this.editorId = editorId;
		this.pictureCount = pictureCount;
		this.statusInCache = statusInCache;
		this.isCheck = isCheck;
		this.hasCheckCache = hasCheckCache;
	}
	
	public String getEditorName() {
		return editorName;
	}
	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}

	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public String getLogType() {
		return logType;
	}
	public void setLogType(String logType) {
		this.logType = logType;
	}
	public String getLogTypeName() {
		return logTypeName;
	}
	public void setLogTypeName(String logTypeName) {
		this.logTypeName = logTypeName;
	}
	public String getEditRecord() {
		return editRecord;
	}
	public void setEditRecord(String editRecord) {
		this.editRecord = editRecord;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public List<ImageDataCard> getReplyPhotos() {
		return replyPhotos;
	}
	public void setReplyPhotos(List<ImageDataCard> replyPhotos) {
		this.replyPhotos = replyPhotos;
	}
	public String getEditorId() {
		return editorId;
	}
	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}
	
	
	public String getPictureCount() {
		return pictureCount;
	}
	public void setPictureCount(String pictureCount) {
		this.pictureCount = pictureCount;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	
	/**
	 * Computes isCheck when it is still 0 and stores the result, so this getter changes state.
	 * Later calls return the stored value until setIsCheck(0) resets it.
	 */
	public int getIsCheck() {
		if(isCheck == 0){
			try {
				// For example, pictureCount "3" with two photos gives 1, "2" with two photos gives
				// 2, and "0" gives 2. A null or non-numeric count throws NumberFormatException,
				// which the catch turns into 2.
				int mPictureCount = Integer.parseInt(pictureCount);
				if(mPictureCount > 0 &&          //根据图片个数判断是否需要检查
						(replyPhotos == null || mPictureCount > replyPhotos.size())){
					isCheck = 1;
				}else{
					isCheck = 2;
				}
			}catch(Exception e){
				isCheck = 2;   //无图片或图片个数获取异常，不进行检查
			}
			
		}
		return isCheck;
	}
	/**
	 * Setting 0 makes the next getIsCheck recompute; any other value is returned as is.
	 */
	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}
	public int getHasCheckCache() {
		return hasCheckCache;
	}
	public void setHasCheckCache(int hasCheckCache) {
		this.hasCheckCache = hasCheckCache;
	}
	public int getStatusInCache() {
		return statusInCache;
	}
	public void setStatusInCache(int statusInCache) {
		this.statusInCache = statusInCache;
	}
	/**
	 * Reads the isCheck field directly rather than through getIsCheck, so before the first getter
	 * call it prints 0.
	 */
	@Override
	public String toString() {
		return "WhTasRecordLog [recordId=" + recordId + ", editorName="
				+ editorName + ", editorId=" + editorId + ", recordTime="
				+ recordTime + ", logType=" + logType + ", logTypeName="
				+ logTypeName + ", editRecord=" + editRecord + ", latitude="
				+ latitude + ", longitude=" + longitude + ", address="
				+ address + ", pictureCount=" + pictureCount + ", replyPhotos=" + replyPhotos 
				+ ", statusInCache=" + statusInCache + ", isCheck=" 
				+ isCheck + ", hasCheckCache=" + hasCheckCache + "]";
	}

	
}
