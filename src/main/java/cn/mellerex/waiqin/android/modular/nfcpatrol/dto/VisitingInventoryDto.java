/*
 * Serializable holder for a visit inventory query: terminal and customer ids and names plus start
 * and end dates, all defaulting to empty strings rather than null.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.dto;

import java.io.Serializable;

public class VisitingInventoryDto implements Serializable {
	 /**
     * 终端ID 
     */
	public String visitorId="";
	
	/**
     * 终端名称
     */
	public String visitorName="";

	/**
     * 客户ID
     */
	public String cusId="";
	
	/**
     * 客户名称
     */
	public String cusName="";
	
	/**
     * 开始时间
     */
	public String createDate="";
	
	/**
     * 结束时间
     */
	public String endDate="";
}
