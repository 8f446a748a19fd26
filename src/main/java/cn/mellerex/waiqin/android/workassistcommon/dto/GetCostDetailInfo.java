package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail view of a cost application; thumbPics and bigPics start empty, while the other lists may
 * be null.
 */
public class GetCostDetailInfo implements Serializable {

	/**
	 * 申请记录id
	 */
	public String id;
	/**
	 * 申请类型
	 */
	public String costTitle;
	/**
	 * 申请标题
	 */
	public String title;
	/**
	 * 地点标志 1：国内，2：国外
	 */
	public String zone;
	/**
	 * 地点
	 */
	public String place;
	/**
	 * 申请预算
	 */
	public String budget;
	/**
	 * 预算摘要
	 */
	public String budgetRemark;
	/**
	 * 申请人
	 */
	public String proposer;
	/**
	 * 申请时间
	 */
	public String applyDate;
	/**
	 * 计划时间
	 */
	public String planTime;
	/**
	 * 申请原因
	 */
	public String reason;
	/**
	 * 审核人
	 */
	public String approver;
	/**
	 * 审核状态
	 */
	public String status;
	/**
	 * 申请类型id
	 */
	public String costTitleId;
	/**
	 * 备注
	 */
	public String feedback;
	/**
	 * 是否通知自己
	 */
	public String isSms;
	/**
	 * 存放缩略图照片列表
	 */
	public List<String> thumbPics = new ArrayList<String>();
	/**
	 * 存放大图照片列表
	 */
	public List<String> bigPics = new ArrayList<String>();
	/**
	 * 附件信息
	 */
	public List<AttachmentFile> attachList;
	/**
	 * 审批流程
	 */
	public List<ProcessLog> processList;
	/**
	 * PhotoPic id信息
	 */
	public List<PhotoPic> photoPics;
	/**
	 * 是否显示为撤销按钮
	 */
	public boolean ifLast;
	/**
	 * 是否能编辑申请 1:可编辑,0:不可编辑
	 */
	public boolean ifEdit;

	/** 实际费用 */
	public String actualCost;
	/** 实际费用摘要 */
	public String actualCostRemark;
}
