/*
 * Implements the travel calls as POSTs through OKHttpUtils to paths under
 * URLs.NEW_COMMON_HTTP_URL, each carrying the current session id in an x-session-id header.
 * Parameters are built as string maps and the response is parsed into the requested DTO class. A
 * CommonException from the request reaches the caller unchanged.
 */
package cn.mellerex.waiqin.android.modulartravel.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveListDto;
import cn.mellerex.waiqin.android.modulartravel.biz.ITravelBiz;
import cn.mellerex.waiqin.android.modulartravel.dto.TravelDetailDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.HashMap;
import java.util.Map;

public class TravelBizImpl implements ITravelBiz {

    @Override
    public LeaveListDto getTravelRecords(VisitRecordFilterDto vrFilterDto, int max, String lastId, int holidayType) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<>();
        // Numbers are sent as decimal strings, so type 2 becomes "2".
        nameValuePairs.put("travelType", holidayType + "");// 差旅
        nameValuePairs.put("beginTime", vrFilterDto.getCreateDate());
        nameValuePairs.put("endTime", vrFilterDto.getEndDate());
        // The filter's cusName value is sent as travelDate and its followId as travelUserId.
        nameValuePairs.put("travelDate", vrFilterDto.getCusName());
        nameValuePairs.put("travelUserId", vrFilterDto.getFollowId());
        nameValuePairs.put("max", max + "");
        nameValuePairs.put("lastId", lastId);

        try {
            Map<String, String> headerMap = new HashMap<>();
            // Read at call time, so the header carries whatever session id URLs holds when the
            // request starts.
            headerMap.put("x-session-id", URLs.jsessionId);
            LeaveListDto list = (LeaveListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/trave/travelAppList", nameValuePairs, LeaveListDto.class);
            return list;
        } catch (CommonException e) {
            // The stack trace is printed before the same exception is rethrown to the caller.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public TravelDetailDto getTravelDetail(String id) throws CommonException {

        Map<String, String> nameValuePairs = new HashMap<>();
        // The only parameter is the record id, sent as travelId.
        nameValuePairs.put("travelId", id);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            TravelDetailDto travelDetailDto = (TravelDetailDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/trave/travelInfoLog", nameValuePairs, TravelDetailDto.class);
            return travelDetailDto;
        } catch (CommonException e) {
            throw e;
        }

    }

}
