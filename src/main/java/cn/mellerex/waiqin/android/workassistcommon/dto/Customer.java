/*
 * Carries one customer record with contact details, level, location and owner. It also holds
 * nested lists of contacts, visit tasks and photos. The level is stored both as an id and as a
 * display name, together with a separate level code.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.List;

public class Customer implements Serializable {

	/**
	 * Fixed serial version; changing it makes previously serialized customers unreadable.
	 */
	private static final long serialVersionUID = 20120717001L;

	/**
	 * 客户主键Id
	 */
	public String id;
	/**
	 * 客户名称
	 */
	public String cusName;
	/**
	 * 客户地址
	 */
	public String cusAddress;
	/**
	 * 客户电话
	 */
	public String cusConnTel;
	/**
	 * 联系人
	 */
	public String contacterName;
	/**
	 * 联系人电话
	 */
	public String contacterTel;
	/**
	 * 客户等级
	 */
	public String customerTitleId;
	/**
	 * 客户等级
	 */
	public String customerTitleName;
	/**
	 * Ower用户
	 */
	public String ownerid;
	/**
	 * 创建时间
	 */
	public String createDate;
	/**
	 * 联系人列表
	 */
	public List<Contacter> contacterList;
	/**
	 * 客户拜访信息
	 */
	public List<VisitTaskDetail> VisitTaskList;
	/**
	 * 客户照片
	 */
	public List<PhotoPic> customerPhotos;
	/**
	 * 地址
	 */
	public String address;
	/**
	 * 邮编
	 */
	public String postcode;
	/**
	 * 传真
	 */
	public String fax;
	/**
	 * 网址
	 */
	public String website;
	/**
	 * 客户经度
	 */
	public String longitude;
	/**
	 * 客户纬度
	 */
	public String latitude;
	/**
	 * 备注
	 */
	public String remark;
	/** 客户是否有数据返回, 0: 为接口返回数据, 1： 数据库数据 */
	public String hasData;
	/**
	 * 是否标注客户位置,0：无标注，1：有标注
	 */
	public String isLabel;
	/**
	 * 客户等级编码
	 */
	public String customerTitleCode;

	/**
	 * String conversion yields only the customer name, or null when it is unset.
	 */
	@Override
	public String toString() {
		return this.cusName;
	}
}
