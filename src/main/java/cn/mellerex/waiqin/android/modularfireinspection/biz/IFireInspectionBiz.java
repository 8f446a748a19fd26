/*
 * Declares the fire-inspection operations the app requests from its server. They assign an
 * inspection task to fire-fighting positions, page through inspection records, and load one
 * record's detail, either for editing or for viewing. Every method can throw CommonException, so
 * each caller has to handle a failed request.
 */
package cn.mellerex.waiqin.android.modularfireinspection.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FireCheckRecordListDto;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FirefightingInfo;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.Map;

public interface IFireInspectionBiz {

	Map<String,Object> addFireInspection(String fireFightingPositionIds, String cutoffTime, String personnelType) throws CommonException;

	/**
	 * The implementation sends all four arguments as form fields, with the ints written as decimal
	 * strings.
	 */
	FireCheckRecordListDto getCheckRecordList(int queryType, String fireInfo, String lastId, int max) throws CommonException;

	FirefightingInfo getEditCheckingRecordDetail(String id) throws CommonException;
	FirefightingInfo getCheckingRecordDetailInfo(String id) throws CommonException;
	FireCheckRecordListDto getFireSelfCheckRecordLis(int queryType, VisitRecordFilterDto vrFilterDto,String lastId, int max) throws CommonException;

}
