package cn.mellerex.waiqin.android.modular.nfcpatrol.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingInventoryDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineDetailListDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineListDto;

import java.util.List;
import java.util.Map;

/**
 * 移动巡检
 */
public interface INFCPatrolBiz {
    /**
     * 获取巡检线路列表
     *
     * @param lastId
     * @param max
     * @param date
     * @return VisitingLineListDto
     * @throws CommonException
     */
    public VisitingLineListDto getVisitingLineList(String lastId, String max, String date)
            throws CommonException;

    /**
     * 上报拜访数据
     *
     * @param maps
     * @return Map<String, Object>
     * @throws CommonException
     */
    public Map<String, Object> upLoadVisit(Map<String, Object> maps) throws CommonException;

    /**
     * 获取拜访详情
     * @param visitRoutUserId
     * @throws CommonException
     */
    public VisitingLineDetailListDto getDetailList(String visitRoutUserId) throws CommonException;

	/** 
	 * 查询方案盘点接口
	 * @param page
	 * @param max
	 * @param beginDate
	 * @param endDate
	 */
	public List<VisitingInventoryDto> geVisitingInventoryList(String page,
			String max, String beginDate, String endDate) throws CommonException;
}
