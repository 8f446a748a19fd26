/*
 * Holds one contact person of a customer, with phone, job and remark.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;

public class Contacter implements Serializable {

	private static final long serialVersionUID = -8495207399009149075L;
	public String id;
	public String name;
	public String cusName;
	public String customerId;
	public String tel;
	public String job;
	public String remark;
	public String createDate;
	/** 客户是否有数据返回, 0: 为接口返回数据, 1： 数据库数据 */
	public String hasData;

	/**
	 * Returns only the name, so string conversion gives the name, or null when it is unset.
	 */
	@Override
	public String toString() {
		return this.name;
	}
}
