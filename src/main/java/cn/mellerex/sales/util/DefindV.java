/*
 * Process-wide static holders for a product manager and for product data rows waiting to be
 * uploaded.
 */
package cn.mellerex.sales.util;

import cn.mellerex.waiqin.android.workassistcommon.dto.ProductMgr;

import java.util.List;

public final class DefindV {
	/**
	 * 定义产品信息管理器
	 */
	public static ProductMgr productMgr = null;
	/**
	 * 定义要作上传数据操作的产品数据列表
	 * */
	public static List<String[]> toUploadProductDataList=null;
}
