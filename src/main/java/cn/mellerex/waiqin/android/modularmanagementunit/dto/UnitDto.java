/*
 * Serializable bean for one managed unit: address, marked location and coordinates, contact,
 * building figures, state flags, type, three photo groups, self-check staff, and an upload status
 * for each photo group. Descriptive values are all strings that the class neither parses nor
 * checks. The three upload statuses are ints with setters but no getters. No serialVersionUID is
 * declared, so the serialization id follows the class shape and changes whenever members are added
 * or removed.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.dto;

import cn.mellerex.common.library.common.ImageDataCard;

import java.io.Serializable;
import java.util.List;

/**
 * 单位实体类
 */
public class UnitDto implements Serializable {
	private String id;// 单位ID
	private String name;// 单位名称
	private String address;// 单位地址
	private String location;// 标注位置
	/**
	 * Coordinates are text, so map code must parse them and handle null or empty values.
	 */
	private String longitude;// 经度
	private String latitude;// 纬度
	private String isLabel;// 是否已标注
	private String director;// 联系人
	private String directorPhone;// 联系电话
	/**
	 * The building figures carry no unit and are plain strings, so parse them before any
	 * arithmetic.
	 */
	private String buildingFloor;// 建筑层数
	private String construction;// 建筑结构
	private String floorArea;// 占地面积
	private String coveredArea;// 建筑面积
	/**
	 * These flags are strings with no fixed values defined here, so compare them with string
	 * equals.
	 */
	private String enabled;// 是否启用
	private String business;// 是否停业
	private String description;// 备注
	private String selfCheckingFlag;// 是否自检单位
	private String typeId;// 单位类型ID
	private String typeName;// 单位类型
	/**
	 * The photo lists stay null until set, and the getters return the stored lists themselves.
	 */
	private List<ImageDataCard> facadePhoto;// 门面照片
	private List<ImageDataCard> licensePhoto;// 营业执照
	private List<ImageDataCard> commitmentPhoto;// 承诺书
	private List<FireSelf> fireSelfChecking;// 自检员
	/**
	 * An int defaults to 0, which matches none of 1, 2 or 3, so a new object reports no known
	 * upload state until a setter runs.
	 */
	private int facadeUploadStatus;// 1 上传中，2 无本地文件，3 有本地文件
	/**
	 * Same codes as facadeUploadStatus, applied to the license photos.
	 */
	private int licenseUploadStatus;
	/**
	 * Same codes as facadeUploadStatus, applied to the commitment photos.
	 */
	private int commitmentUploadStatus;

	@Override
	public String toString() {
		// Lists every string field but leaves out the photo lists, the staff list and the upload
		// statuses, so log output never shows upload progress.
		return "UnitDto [id=" + id + ", name=" + name + ", address=" + address + ", location=" + location + ", longitude=" + longitude + ", latitude=" + latitude + ", isLabel=" + isLabel + ", director=" + director + ", directorPhone=" + directorPhone + ", buildingFloor=" + buildingFloor + ", construction=" + construction + ", floorArea=" + floorArea + ", coveredArea=" + coveredArea + ", enabled=" + enabled + ", business=" + business + ", description=" + description + ", selfCheckingFlag=" + selfCheckingFlag + ", typeId=" + typeId + ", typeName=" + typeName + "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getIsLabel() {
		return isLabel;
	}

	public void setIsLabel(String isLabel) {
		this.isLabel = isLabel;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getDirectorPhone() {
		return directorPhone;
	}

	public void setDirectorPhone(String directorPhone) {
		this.directorPhone = directorPhone;
	}

	public String getBuildingFloor() {
		return buildingFloor;
	}

	public void setBuildingFloor(String buildingFloor) {
		this.buildingFloor = buildingFloor;
	}

	public String getConstruction() {
		return construction;
	}

	public void setConstruction(String construction) {
		this.construction = construction;
	}

	public String getFloorArea() {
		return floorArea;
	}

	public void setFloorArea(String floorArea) {
		this.floorArea = floorArea;
	}

	public String getCoveredArea() {
		return coveredArea;
	}

	public void setCoveredArea(String coveredArea) {
		this.coveredArea = coveredArea;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSelfCheckingFlag() {
		return selfCheckingFlag;
	}

	public void setSelfCheckingFlag(String selfCheckingFlag) {
		this.selfCheckingFlag = selfCheckingFlag;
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

	public List<ImageDataCard> getFacadePhoto() {
		return facadePhoto;
	}

	public void setFacadePhoto(List<ImageDataCard> facadePhoto) {
		this.facadePhoto = facadePhoto;
	}

	public List<ImageDataCard> getLicensePhoto() {
		return licensePhoto;
	}

	public void setLicensePhoto(List<ImageDataCard> licensePhoto) {
		this.licensePhoto = licensePhoto;
	}

	public List<ImageDataCard> getCommitmentPhoto() {
		return commitmentPhoto;
	}

	public void setCommitmentPhoto(List<ImageDataCard> commitmentPhoto) {
		this.commitmentPhoto = commitmentPhoto;
	}

	public List<FireSelf> getFireSelfChecking() {
		return fireSelfChecking;
	}

	public void setFireSelfChecking(List<FireSelf> fireSelfChecking) {
		this.fireSelfChecking = fireSelfChecking;
	}

	/**
	 * The upload statuses have setters only, so they cannot be read back through this class's
	 * public methods.
	 */
	public void setFacadeUploadStatus(int facadeUploadStatus) {
		this.facadeUploadStatus = facadeUploadStatus;
	}

	public void setLicenseUploadStatus(int licenseUploadStatus) {
		this.licenseUploadStatus = licenseUploadStatus;
	}

	public void setCommitmentUploadStatus(int commitmentUploadStatus) {
		this.commitmentUploadStatus = commitmentUploadStatus;
	}
}
