/*
 * Serializable holder for one mobile menu entry: the public fields above the marker come from an
 * interface response, the ones below it are set locally, and the delete flag also has a getter and
 * setter.
 */
package cn.mellerex.waiqin.android.workbench.dto;

import java.io.Serializable;

public class MobileMenu implements Serializable{

	private static final long serialVersionUID = 1833345069487474948L;
	
	public String id; //菜单ID
	public String menuCode; //菜单编码
	public String menuName; //名称
	//1-图片，2-图标
	public String mobileType = "0"; //手机端类型
	public String downloadURL;
	public Integer displayOrder;
	public Integer count;
	public String activityAction;
	public String moduleAction;
	public String versionNo;
	
	//以下字段非接口返回----
	public String imageName;//图片本次下载的名字
	public String menuDescription;//菜单描述

	public boolean isShowDelete;//是否显示删除标识

	public boolean isShowDelete() {
		return isShowDelete;
	}

	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}

}
