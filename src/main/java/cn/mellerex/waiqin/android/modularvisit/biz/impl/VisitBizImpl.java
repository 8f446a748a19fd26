/*
 * Carries out the visit business calls over HTTP through OKHttpUtils. Every method except
 * getTemporaryPlanDetail builds a header map with its own x-action-type value and the session id
 * from URLs.jsessionId, read at call time, so that field must be set before any call. Query
 * methods parse the response into a DTO class or a map. The add, edit and delete methods send to
 * URLs.COMMON_HTTP_URL and return true, reporting failure only by throwing CommonException.
 */
package cn.mellerex.waiqin.android.modularvisit.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularvisit.biz.IVisitBiz;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanManageDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTaskList;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTitleDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTitleDtoList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitBizImpl implements IVisitBiz {

    @Override
    public List<VisitTitleDto> getVisitThemeList() throws CommonException {
        // No parameters are sent; callers receive the visitTitleList field unwrapped from the
        // VisitTitleDtoList response, not the wrapper itself.
        Map<String, String> maps = new HashMap<String, String>();
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "2081000");
        // The session id is read from a static field on each call, so a new login is picked up
        // without recreating this object.
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            // This helper overload takes no URL argument, unlike the calls below that pass
            // URLs.COMMON_HTTP_URL.
            VisitTitleDtoList visitTitleDtoList = (VisitTitleDtoList) OKHttpUtils.okHttpRequestGetObject(headerMap, maps, VisitTitleDtoList.class);
            List<VisitTitleDto> list = visitTitleDtoList.visitTitleList;
            return list;

        } catch (CommonException e) {
            // Printing and then rethrowing keeps the original CommonException, so callers still
            // see the failure; the same pattern ends every method here except
            // getTemporaryPlanDetail, which rethrows without printing.
            e.printStackTrace();
            throw e;
        }
    }


    @Override
    public VisitPlanDto getVisitPlanDtoDetail(int visitTaskId) throws CommonException {
        Map<String, String> maps = new HashMap<String, String>();
        // The int id is sent as its decimal text, e.g. 42 becomes "42".
        maps.put("visitTaskId", visitTaskId + "");
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "2080300");
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            VisitPlanDto visitPlanDto = (VisitPlanDto) OKHttpUtils.okHttpRequestGetObject(headerMap, maps, VisitPlanDto.class);
            return visitPlanDto;

        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean addVisitPlan(Map<String, String> nameValuePair) throws CommonException {

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "2080100");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            // The response body is not read; reaching the return means the helper did not throw,
            // so true is the only value this method can return.
            OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
            return true;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }


    @Override
    public boolean editVisitPlan(Map<String, String> nameValuePair)
            throws CommonException {

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "2081100");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            // All request fields come from the caller's map; this method adds only headers.
            OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
            return true;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }


    }

    @Override
    public boolean editVisitPlans(Map<String, String> nameValuePair)
            throws CommonException {

        Map<String, String> headerMap = new HashMap<String, String>();
        // Differs from editVisitPlan only in the x-action-type value sent.
        headerMap.put("x-action-type", "2081600");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
            return true;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }


    }

    @Override
    public boolean deleteVisitPlan(String visitTaskId) throws CommonException {

        // Only the id is sent; a null id goes into the map as a null value.
        Map<String, String> nameValuePair = new HashMap<String, String>();
        nameValuePair.put("visitTaskId", visitTaskId);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "2080400");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
            return true;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }


    }

    @Override
    public Map<String, Object> signIn(Map<String, Object> maps) throws CommonException {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "2080500");
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            // The caller's Object-valued map goes through the map-returning helper, and the parsed
            // response map is returned as it is.
            Map<String, Object> list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, maps);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public Map<String, Object> signOff(Map<String, Object> maps) throws CommonException {
        Map<String, String> headerMap = new HashMap<String, String>();
        // Mirrors signIn apart from the x-action-type value.
        headerMap.put("x-action-type", "2080700");
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            Map<String, Object> list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, maps);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }

    }

    @Override
    public VisitTaskList visitPlanList(String sort, String order, String page, String max) throws CommonException {

        VisitTaskList entity = new VisitTaskList();
        Map<String, String> nameValuePairMap = new HashMap<String, String>();

        // Only non-empty arguments become parameters, so passing null or "" for any of the four
        // leaves that key out of the request entirely.
        if (StringUtils.isNotEmpty(sort)) {
            nameValuePairMap.put("sort", sort);
        }
        if (StringUtils.isNotEmpty(order)) {
            nameValuePairMap.put("order", order);
        }
        if (StringUtils.isNotEmpty(page)) {
            nameValuePairMap.put("page", page);
        }
        if (StringUtils.isNotEmpty(max)) {
            nameValuePairMap.put("max", max);
        }
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "2080200");
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            VisitTaskList visitTaskList = (VisitTaskList) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePairMap, VisitTaskList.class);
            return visitTaskList;

        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }

    }


    @Override
    public VisitPlanManageDto getVisitManagePlanList(String max, String lastId,
                                                             String visitDate, String userId) throws CommonException {

        // Unlike visitPlanList, all four parameters are put unconditionally; HashMap accepts null
        // values, so a null argument still becomes a key, and how it is sent depends on
        // OKHttpUtils.
        Map<String, String> nameValuePair = new HashMap<String, String>();
        nameValuePair.put("max", max);
        nameValuePair.put("lastId", lastId);
        nameValuePair.put("visitDate", visitDate);
        nameValuePair.put("userId", userId);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "2081400");
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            VisitPlanManageDto list = (VisitPlanManageDto) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair, VisitPlanManageDto.class);
            return list;

        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }

    }

    @Override
    public VisitRecordDto getVisitRecordList(String max, String lastId, String userId, String customerId, String visitType, String beginDate, String endDate, String sort, String order) throws CommonException {
        // All nine filters are added even when null or empty, in the same way as
        // getVisitManagePlanList.
        Map<String, String> nameValuePair = new HashMap<String, String>();
        nameValuePair.put("max", max);
        nameValuePair.put("lastId", lastId);
        nameValuePair.put("userId", userId);
        nameValuePair.put("customerId", customerId);
        nameValuePair.put("visitType", visitType);
        nameValuePair.put("beginDate", beginDate);
        nameValuePair.put("endDate", endDate);
        nameValuePair.put("sort", sort);
        nameValuePair.put("order", order);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "2081500");
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            VisitRecordDto visitRecordDto = (VisitRecordDto) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair, VisitRecordDto.class);
            return visitRecordDto;

        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }


    @Override
    public VisitPlanDto getTemporaryPlanDetail(String customerId) throws CommonException {

        Map<String, String> nameValuePairs = new HashMap<String, String>();
        // Concatenating with "" turns a null customerId into the four-character text "null" rather
        // than leaving the key out.
        nameValuePairs.put("customerId", customerId + "");
        Map<String, String> headerMap = new HashMap<String, String>();
        // This request carries no x-action-type; it posts instead to the path
        // priv/visitTask/tempDisplay under URLs.NEW_COMMON_HTTP_URL.
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            VisitPlanDto result = (VisitPlanDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/visitTask/tempDisplay", nameValuePairs,
                    VisitPlanDto.class);

            return result;
        } catch (CommonException e) {
            // Rethrown without printing the stack trace, unlike the other methods.
            throw e;

        }
    }

}
