package cn.mellerex.common.library.common;

/**
 * Name: NewCodeTable
 * full code:消息体加头信息
 * code 2-为客户头信息
 */
public class NewCodeTable {
	/** 获取安全key */
	public static final String LOGIN_SECRETKEY="login/mobile/secretkey";
	/** 请求验证码 */
	public static final String GET_TRIAL_CODE="expregister/register";
	/** 保存账号信息 */
	public static final String SAVE_ACCOUNT_PARAMETER="expregister/save";
	/** 任务模块 */
	/** 任务类型 */
	public static final String TASK_TYPE_HEADER = "priv/task/getTaskType";
	/** 执行类型 */
	public static final String TASK_EXECUTIONTYPE_HEADER = "priv/task/getTaskExecutionType";
	/** 任务创建 */
	public static final String TASK_NEW_HEADER = "priv/task/newTask";
	/** 拍照任务创建 */
	public static final String TASK_PHOTO_NEW_HEADER = "priv/task/photo/newTask";
	/** 任务编辑 */
	public static final String TASK_EDIT_HEADER = "priv/task/editTask";
	/** 完成任务上传 */
	public static final String TASK_FINISH_HEADER = "priv/task/finishTask";
	/** 任务回复 */
	public static final String TASK_REPLY_HEADER = "priv/task/replyTask";
	/** 任务列表(接收/已发布) */
	public static final String TASK_GETLIST_HEADER = "priv/task/getTaskList";
	/** 任务详情 */
	public static final String TASK_DETAIL_HEADER = "priv/task/getTaskDetail";
	/** 任务已阅 */
	public static final String TASK_READ_HEADER = "priv/task/read";
	//** 任务更新地址 */
	public static final String TASK_READDRESS_HEADER = "priv/task/reAddressTask";

	/** 客户模块 */
	/** 改为供应商用户列表 */
	public static final String CUSTOMER_INFO_HEADER = "priv/common/customerInfo";
	/** 客户信息检索列表 */
	public static final String CUSTOMER_LIST ="priv/customer/list";

	/** 视频获取当前视频的token */
	public static final String VIDEO_GET_NORMAL_TOKEN_HEADER = "video/getToken";
	/** 视频获取当前视频的token */
	public static final String VIDEO_GET_TOKEN_FOR_CUT_HEADER = "video/getVideoToken";

	/** 视频新建 */
	public static final String VIDEO_NEW_HEADER ="priv/video/save";
	/** 视频信息列表 */
	public static final String VIDEO_RECORD_HEADER ="priv/video/getVideoFeedback";

	/** 通告模块 */
	/** 通告列表 */
	public static final String NOTICE_RECORD_HEADER = "priv/notice/list";
	/** 已发通告列表 */
	public static final String NOTICE_SEND_RECORD_HEADER = "priv/notice/sentlist";
	/** 图片评论选项 */
	public static final String PHOTO_COMMENT_HEADER = "priv/photofeedback/comment";
	/** 外出申请模块 */
	/** 申请外出列表 */
	public static final String LEAVE_LIST_HEADER = "priv/holiday/getHolidayList";
	/** 外出申请类型 */
	public static final String LEAVE_TYPE_HEADER = "priv/holiday/getHolidayType";
	/** 外出申请发布 */
	public static final String LEAVE_ADD_HEADER = "priv/holiday/newHoliday";
	/** 外出申请详情 */
	public static final String LEAVE_DETAIL_HEADER = "priv/holiday/getHolidayDetail";
	/** 外出申请审核 */
	public static final String LEAVE_CHECK_HEADER = "priv/holiday/checkHoliday";

	/** 消防单位模块 */
	/** 获取所有消防单位List */
	public static final String UNIT_LIST_HEADER = "priv/fireFighting/getFireList";
	/** 获取附近所有消防单位List */
	public static final String UNIT_NEARLIST_HEADER = "priv/fireFighting/getNearFireList";
	/** 获取消防单位详情 */
	public static final String UNIT_DETAIL_HEADER = "priv/fireFighting/getFireInfo";
	/** 获取消防单位类型List */
	public static final String UNIT_TYPE_HEADER = "priv/fireFighting/getFireType";
	/** 获取消防单位楼层类型List */
	public static final String UNIT_LAYER_TYPE_HEADER = "priv/fireFighting/getLayerType";
	/** 添加消防单位 */
	public static final String UNIT_ADD_HEADER = "priv/fireFighting/saveFire";
	/** 新版添加消防单位 */
	public static final String UNIT_ADD_NEW_HEADER = "priv/fireFighting/saveFireNew";
	/** 修改消防单位 */
	public static final String UNIT_EDIT_HEADER = "priv/fireFighting/modifyFire";
	/** 新版修改消防单位 */
	public static final String UNIT_EDIT_NEW_HEADER = "priv/fireFighting/modifyFireNew";
	/** 删除消防单位图片 */
	public static final String UNIT_DELPHOTO_HEADER ="priv/fireFighting/delFirePhoto";
	/** 消防单位标签 */
	public static final String UNIT_LABEL_HEADER ="priv/fireFighting/setFireLabel";

	/** 管控消防单位模块码 */
	/** 设置定位点 */
	public static final String WATER_ADD_HEADER ="priv/fireFighting/waterDetail";
	/** 获取定位点列表 */
	public static final String WATER_LIST_HEADER ="priv/fireFighting/waterListNoPage";
	/** 消防单位外观检查 */
	/** 新建检查任务分配 */
	public static final String FIRE_ADD_HEADER ="priv/fireFighting/newTaskAssign";
	/** 自主检测外观检查单位类型 */
	public static final String FIRE_SELFFIRELIST_HEADER ="priv/fireFighting/getSelfFireList";
	/** 获取消防检查列表 */
	public static final String FIRE_CHECKRECORD_HEADER ="priv/fireFighting/getCheckingRecord";
	/** 获取消防自主检查列表 */
	public static final String FIRE_SELF_CHECKRECORD_HEADER ="priv/fireFighting/getSelfFireCheckingRecord";
	/** 获取QRCode状态 */
	public static final String FIRE_CHECKRECORD_APPROVAL_HEADER ="priv/fireFighting/approvalCheckingRecordDetail";
	/** 获取二维码里的检查项 */
	public static final String FIRE_CHECKRECORD_DETAILINFO_HEADER = "priv/fireFighting/getCheckingRecordDetailInfo";
	/** 获取QRCode状态新版本 */
	public static final String FIRE_CHECKRECORD_APPROVAL_NEW_HEADER = "priv/fireFighting/approvalCheckingRecordDetailNew";
	/** 提交检查检查项 */
	public static final String FIRE_EDIT_CHECKRECORD_HEADE ="priv/fireFighting/editCheckingRecordDetail";
	/** 对接检查 */
	public static final String FIRE_FINISH_CHECKRECORD_HEADER ="priv/fireFighting/finishCheckingRecordDetail";
	/** 对接检查新版本 */
	public static final String FIRE_FINISH_CHECKRECORD_NEW_HEADER ="priv/fireFighting/finishCheckingRecordDetailNew";
	/**获取外观自查单位统计信息*/
	public static final String FIRE_COUNT_HEADER="priv/fireFighting/fireCheckingRecordStat";


	/** 费用模块码 */
	/** 费用标题列表 */
	public static final String COST_TITLELIST_HEADER = "priv/cost/getCostTitle";
	/** 费用列表 */
	public static final String COST_LIST_HEADER = "priv/cost/getCostList";
	/** 费用申请 */
	public static final String COST_ADD_HEADER = "priv/cost/costBudgetPost";
	/** 费用详情 */
	public static final String COST_DETAIL_HEADER = "priv/cost/getCostDetail";
	/** 审核通过 */
	public static final String COST_EXAMINEPOST_HEADER = "priv/cost/costExaminePost";
	/** 审核编辑 */
	public static final String COST_EDIT_HEADER = "priv/cost/editCost";
	/** 删除审核图片 */
	public static final String COST_DELPHOTO_HEADER ="priv/cost/delPhoto";
	/** 删除审核附件 */
	public static final String COST_DELATTACH_HEADER ="priv/cost/delAttach";

	/** 销售库存模块码 */
	/** 销售记录列表 */
	public static final String SALES_LIST_HEADER = "priv/product/salesUploadList";
	/** 销售产品详情 */
	public static final String SALES_PRODUCT_DETAIL_HEADER = "priv/product/productDetail";
	/** 销售产品列表 */
	public static final String SALES_PRODUCT_LIST_HEADER = "priv/product/productList";
	/** 上传销售记录 */
	public static final String SALES_ADD_HEADER = "priv/product/salesUpload";
	/** 销售详情 */
	public static final String SALES_DETAIL_HEADER = "priv/product/salesUploadDetail";
	/** 库存记录列表 */
	public static final String INVENTORY_LIST_HEADER = "priv/product/stockUploadList";
	/** 上传库存 */
	public static final String INVENTORY_ADD_HEADER = "priv/product/stockUpload";
	/** 库存详情 */
	public static final String INVENTORY_DETAIL_HEADER = "priv/product/stockUploadDetail";

	/** 差旅费用模块码 */
	/** 差旅申请列表 */
	public static final String TRAVEL_LIST_HEADER = "priv/trave/travelAppList";
	/** 申请差旅 */
	public static final String TRAVEL_ADD_HEADER = "priv/trave/travelAppPost";
	/** 差旅详情 */
	public static final String TRAVEL_DETAIL_HEADER = "priv/trave/travelInfoLog";
	/** 差旅审批 */
	public static final String TRAVEL_CHECK_HEADER = "priv/trave/travelExaminePost";

	/** 坐标查询模块码 */
	public static final String LOCATION_RECORD_HEADER = "priv/location/list";
	/** 百度导航轨迹 */
	public static final String VISIT_TEMPDISPLAY ="priv/visitTask/tempDisplay";
}
