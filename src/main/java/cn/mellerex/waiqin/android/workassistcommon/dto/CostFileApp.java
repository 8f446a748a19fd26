package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.util.List;

/**
 * 费用申请附件
 */
public class CostFileApp {
	/** url */
	public List<String> fileList;
	/** id */
	public String logId;
	/** 附件名称 */
	public List<String> expNames;
}
