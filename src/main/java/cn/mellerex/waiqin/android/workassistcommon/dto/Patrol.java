package cn.mellerex.waiqin.android.workassistcommon.dto;

/**
 * A patrol or display task at a shop; the counts are kept as strings.
 */
public class Patrol {

	/** 巡场/陈列id */
	public String id;
	/** 网点Id */
	public String shopId;
	/** 网点名称 */
	public String shopName;
	/** 巡场类型 */
	public String visitTypeId;
	/** 巡场类型名称 */
	public String visitTypeName;
	/**
	 * 创建日期
	 */
	public String createDate;
	/** 标记是否有表单 1:有,0:没有 */
	public String hasUploadForm;
	/** 已执行的次数(待上报的次数) */
	public String visitRecordTotal;
}
