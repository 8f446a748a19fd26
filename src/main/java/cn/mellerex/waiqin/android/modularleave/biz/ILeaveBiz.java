package cn.mellerex.waiqin.android.modularleave.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDetailDto;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.Map;

/**
 *所外请假biz接口
 */
public interface ILeaveBiz {
	/**
	 * 获取请假记录
	 * @param vrFilterDto
	 * @param onceSize
	 * @param pageFlag
	 * @param modular 请假/差旅区分标识
	 * @return
	 * @throws CommonException
	 */
	public LeaveListDto getLeaveRecords(VisitRecordFilterDto vrFilterDto, int onceSize, String pageFlag, int modular) throws CommonException;
	/**
	 * 同意/拒绝申请
	 * @param id
	 * @param state
	 * @param remark
	 * @param isNeedMsg
	 * @param nextCheckId
	 */
	public Map<String, Object> checkLeave(String id, String state, String remark, String isNeedMsg, String nextCheckId, String modular_flag)
			throws CommonException;
	/**
	 * 获取请假详情
	 * @param id 所外请假id
	 * @return
	 * @throws CommonException
	 */
	public LeaveDetailDto getLeaveDetail(String id) throws CommonException;
	/**
	 * 获取请假类型
	 * @return
	 * @throws CommonException
	 */
	public CustomerLevelListDto getLeaveType() throws CommonException;

}
