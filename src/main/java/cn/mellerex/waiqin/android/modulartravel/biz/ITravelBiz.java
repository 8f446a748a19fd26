/*
 * Declares the travel module's two server calls: a filtered list of travel records, limited by max
 * and lastId and chosen by a type code, and one record's detail by id.
 */
package cn.mellerex.waiqin.android.modulartravel.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveListDto;
import cn.mellerex.waiqin.android.modulartravel.dto.TravelDetailDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

public interface ITravelBiz {

    LeaveListDto getTravelRecords(VisitRecordFilterDto vrFilterDto, int max, String lastId, int holidayType) throws CommonException;

    TravelDetailDto getTravelDetail(String id) throws CommonException;

}
