/*
 * Implements the cost-approval calls as HTTP POSTs to paths under URLs.NEW_COMMON_HTTP_URL. Each
 * method builds a map of string form fields and an x-session-id header from URLs.jsessionId, then
 * passes both to OKHttpUtils. It returns the parsed DTO or map. The session id is read afresh on
 * every call and no other state is kept. A CommonException from the request reaches the caller
 * unchanged.
 */
package cn.mellerex.waiqin.android.modularcost.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularcost.biz.ICostBiz;
import cn.mellerex.waiqin.android.modularcost.dto.CostDetailDto;
import cn.mellerex.waiqin.android.modularcost.dto.CostListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.HashMap;
import java.util.Map;

public class CostBizImpl implements ICostBiz {

    @Override
    public CostListDto getCostRecords(VisitRecordFilterDto vrFilterDto, int max, String start, int costType) throws CommonException {
        // Stays null only until the request returns; if the request throws, this value is never
        // returned.
        CostListDto list = null;
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        // Numbers become decimal strings for the form, e.g. costType 2 is sent as "2".
        nameValuePairs.put("costType", costType + "");
        // The visit filter's fields are sent under cost field names: createDate as endTime,
        // cusName as costPlanDate, followId as costUserId and typeId as costTitleId.
        nameValuePairs.put("endTime", vrFilterDto.getCreateDate());
        nameValuePairs.put("costPlanDate", vrFilterDto.getCusName());
        nameValuePairs.put("costUserId", vrFilterDto.getFollowId());
        nameValuePairs.put("costTitleId", vrFilterDto.getTypeId());
        nameValuePairs.put("max", max + "");
        // start is sent as lastId, so the server pages from the last record already received
        // rather than from a numeric offset.
        nameValuePairs.put("lastId", start);
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("x-session-id", URLs.jsessionId);
            list = (CostListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/cost/getCostList", nameValuePairs, CostListDto.class);
        } catch (CommonException e) {
            // The trace is printed and the same exception is rethrown, so callers still see the
            // failure.
            e.printStackTrace();
            throw e;
        }
        return list;
    }

    @Override
    public Map<String, Object> checkCost(
            String id,
            String state,
            String remark,
            String isNeedMsg,
            String nextCheckId) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("id", id);
        // The caller's state and remark are sent under the server's names, status and feedback.
        nameValuePairs.put("status", state);
        nameValuePairs.put("feedback", remark);
        nameValuePairs.put("isNeedMsg", isNeedMsg);
        nameValuePairs.put("nextCheckId", nextCheckId);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            return OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/cost/costExaminePost", nameValuePairs, true);
        } catch (CommonException e) {
            throw e;
        }
    }

    @Override
    public CostDetailDto getCostDetail(String id) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        // The id goes under the key costId here, whereas checkCost sends it under id.
        nameValuePairs.put("costId", id);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            return (CostDetailDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/cost/getCostDetail", nameValuePairs, CostDetailDto.class);
        } catch (CommonException e) {
            throw e;
        }
    }

    @Override
    public CustomerLevelListDto getCostType() throws CommonException {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            // The request sends no form fields, so an empty map is passed. The category list is
            // parsed into CustomerLevelListDto.
            return (CustomerLevelListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/cost/getCostTitle", new HashMap<String, String>(), CustomerLevelListDto.class);
        } catch (CommonException e) {
            throw e;
        }
    }
}
