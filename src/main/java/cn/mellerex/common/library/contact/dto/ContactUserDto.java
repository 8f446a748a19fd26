/*
 * Serializable contact-person record whose identity, for both equals and hashCode, is the int id
 * alone. Two instances with the same id are therefore equal and share a hash bucket, even if every
 * other field differs. ContactConstant.getContactUserList returns a user only while isCheck is
 * true.
 */
package cn.mellerex.common.library.contact.dto;

import java.io.Serializable;

public class ContactUserDto implements Serializable {

	private static final long serialVersionUID = -2542116038886647706L;

	/**
	 * 真实姓名
	 */
	public String userRealName;
	/**
	 * 用户名
	 */
	public String username;
	/**
	 * 部门id
	 */
	public String orgGroupId;
	/**
	 * 部门名称
	 */
	public String orgGroupName;
	/**
	 * 电话
	 */
	public String mobile;
	/**
	 * imsi
	 */
	public String imsi;
	/**
	 * 拼音
	 */
	public String pinyinFullName;
	/**
	 * 邮箱
	 */
	public String email;
	/**
	 * 是否选中
	 */
	public boolean isCheck;

	/**
	 * 部门长标识
	 */
	public int headManager;

	/**
	 * 所属主管部门
	 */
	public String departmentManager;

	/**
	 * id
	 */
	public int id;

	/**
	 * Sets every field except id, which stays 0. Instances built this way all compare equal until
	 * id is assigned.
	 */
	public ContactUserDto( String userRealName, String username,
			String orgGroupId, String orgGroupName, String mobile, String imsi,
			String pinyinFullName, String email, boolean isCheck,
			String departmentManager, int headManager) {
		super();
		this.userRealName = userRealName;
		this.username = username;
		this.orgGroupId = orgGroupId;
		this.orgGroupName = orgGroupName;
		this.mobile = mobile;
		this.imsi = imsi;
		this.pinyinFullName = pinyinFullName;
		this.email = email;
		this.isCheck = isCheck;
		this.departmentManager = departmentManager;
		this.headManager = headManager;
		
	
	}
	
	public ContactUserDto() {
	}

	/**
	 * The text leaves out id, even though equals compares only id.
	 */
	@Override
	public String toString() {
		return "ContactUserDto [userRealName=" + userRealName + ", username="
				+ username + ", orgGroupId=" + orgGroupId + ", orgGroupName="
				+ orgGroupName + ", mobile=" + mobile + ", imsi=" + imsi
				+ ", pinyinFullName=" + pinyinFullName + ", email=" + email
				+ ", isCheck=" + isCheck + ", departmentManager="
				+ departmentManager + ", headManager=" + headManager + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// For example, id 7 gives 38. Distinct ids always give distinct hash codes, because adding
		// 31 wraps on overflow without any collisions.
		return this.id + prime;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact-class check means a subclass instance never equals a ContactUserDto, even with
		// the same id.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ContactUserDto other = (ContactUserDto) obj;
		// Names, mobile number, selection flag and every other field are ignored here.
		if (this.id != other.id) {
			return false;
		}
		return true;
	}

}
