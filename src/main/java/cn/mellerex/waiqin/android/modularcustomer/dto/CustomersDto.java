/*
 * Carries one customer record as a serializable bean: identity, two address forms, map coordinates
 * and marking flags, group, type and level as id and name pairs, a remark, and nested lists of
 * followers, contacts, photos and visits. Every scalar, including the coordinates and flags, is
 * stored as a string, and the class does no parsing or checking. With no serialVersionUID
 * declared, the serialization id is computed from the class shape, so adding or removing members
 * changes it. Serializing also needs every element in the four lists to be serializable.
 */
package cn.mellerex.waiqin.android.modularcustomer.dto;

import cn.mellerex.common.library.common.ImageDataCard;

import java.io.Serializable;
import java.util.List;

/**
 * 客户实体类
 */
public class CustomersDto implements Serializable {
	/**
	 * No equals or hashCode is defined, so two instances with the same customer id are still
	 * different objects to collections.
	 */
	private String customerId;// 客户ID
	private String cusName;// 客户名称
	private String cusNo;// 客户编号
	private String cusAddress;// 客户地址
	private String address;// 标注位置
	/**
	 * The coordinates are text, so any map use must parse them and handle null or empty values
	 * first.
	 */
	private String longitude;// 经度
	private String latitude;// 纬度
	private String isLabel;// 是否已标注
	private String hasMarkMap;// 是否标注地图
	/**
	 * Each classification is held twice, as an id and a display name, through independent setters,
	 * so updating one without the other leaves them out of step.
	 */
	private String channelId;// 分组ID
	private String channelName;// 分组
	private String typeId;// 类型ID
	private String typeName;// 类型
	private String customerTitleId;// 等级ID
	private String customerTitleCode;// 等级
	private String remark;// 备注
	/**
	 * The four lists stay null until set, and the getters return the stored list itself, so edits
	 * made through a getter change this object.
	 */
	private List<MonitorsDto> customerMonitorList;// 跟进人
	private List<ContentsDto> customerContacterList;// 联系人
	private List<ImageDataCard> photoGroup;// 图片
	private List<CustomerVisitDto> customerVisitList;// 拜访记录

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getCusNo() {
		return cusNo;
	}

	public void setCusNo(String cusNo) {
		this.cusNo = cusNo;
	}

	public String getCusAddress() {
		return cusAddress;
	}

	public void setCusAddress(String cusAddress) {
		this.cusAddress = cusAddress;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getHasMarkMap() {
		return hasMarkMap;
	}

	public void setHasMarkMap(String hasMarkMap) {
		this.hasMarkMap = hasMarkMap;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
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

	public String getCustomerTitleId() {
		return customerTitleId;
	}

	public void setCustomerTitleId(String customerTitleId) {
		this.customerTitleId = customerTitleId;
	}

	public String getCustomerTitleCode() {
		return customerTitleCode;
	}

	public void setCustomerTitleCode(String customerTitleCode) {
		this.customerTitleCode = customerTitleCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<MonitorsDto> getCustomerMonitorList() {
		return customerMonitorList;
	}

	public void setCustomerMonitorList(List<MonitorsDto> customerMonitorList) {
		this.customerMonitorList = customerMonitorList;
	}

	public List<ContentsDto> getCustomerContacterList() {
		return customerContacterList;
	}

	public void setCustomerContacterList(List<ContentsDto> customerContacterList) {
		this.customerContacterList = customerContacterList;
	}

	public List<ImageDataCard> getPhotoGroup() {
		return photoGroup;
	}

	public void setPhotoGroup(List<ImageDataCard> photoGroup) {
		this.photoGroup = photoGroup;
	}

	public List<CustomerVisitDto> getCustomerVisitList() {
		return customerVisitList;
	}

	public void setCustomerVisitList(List<CustomerVisitDto> customerVisitList) {
		this.customerVisitList = customerVisitList;
	}
}
