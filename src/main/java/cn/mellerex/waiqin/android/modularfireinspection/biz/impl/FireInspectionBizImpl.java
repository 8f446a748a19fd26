/*
 * Implements the fire-inspection operations as HTTP POSTs through OKHttpUtils, each posting to its
 * own path under URLs.NEW_COMMON_HTTP_URL. Every method builds a string form map from its
 * arguments and adds an x-session-id header taken from the static URLs.jsessionId. It then returns
 * what OKHttpUtils parses from the response: a plain map for task assignment, and a
 * FireCheckRecordListDto or FirefightingInfo for the queries. The session id must be set before
 * any call. A CommonException from the request reaches the caller unchanged.
 */
package cn.mellerex.waiqin.android.modularfireinspection.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularfireinspection.biz.IFireInspectionBiz;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FireCheckRecordListDto;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FirefightingInfo;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.HashMap;
import java.util.Map;

public class FireInspectionBizImpl implements IFireInspectionBiz {

    @Override
    public Map<String, Object> addFireInspection(String fireFightingPositionIds, String cutoffTime, String personnelType) throws CommonException {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("fireFightingPositionIds", fireFightingPositionIds);
        maps.put("cutoffTime", cutoffTime);
        maps.put("personnelType", personnelType);

        Map<String, String> headerMap = new HashMap<String, String>();
        // The header is read from the static field on every call, so a session id that changes
        // later is used by the next request.
        headerMap.put("x-session-id", URLs.jsessionId);
        Map<String, Object> list = null;
        try {
            // The response comes back as a key-value map rather than a typed DTO, so callers read
            // its fields by name.
            list = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/newTaskAssign",
                    maps, true);
        } catch (CommonException e) {
            // Unlike the other methods, this one rethrows without printing a stack trace.
            throw e;
        }
        return list;
    }

    @Override
    public FireCheckRecordListDto getCheckRecordList(int queryType, String fireInfo, String lastId, int max) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        // Ints go out as decimal strings, so queryType 2 is sent as "2". fireInfo and lastId are
        // stored as given, even when null.
        nameValuePairs.put("queryType", "" + queryType);
        nameValuePairs.put("fireInfo", fireInfo);
        nameValuePairs.put("max", "" + max);
        nameValuePairs.put("lastId", lastId);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        FireCheckRecordListDto list = null;
        try {
            // OKHttpUtils builds the result from the class passed here, and the cast depends on it
            // returning an instance of that class.
            list = (FireCheckRecordListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/getCheckingRecord",
                    nameValuePairs, FireCheckRecordListDto.class);
        } catch (CommonException e) {
            // Prints the stack trace, then rethrows so the caller still sees the failure.
            e.printStackTrace();
            throw e;
        }

        return list;
    }

    @Override
    public FireCheckRecordListDto getFireSelfCheckRecordLis(int queryType, VisitRecordFilterDto vrFilterDto, String lastId, int max) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("queryType", "" + queryType);
        // Unlike getCheckRecordList, null filter fields become empty strings here, so these keys
        // are always present. vrFilterDto itself must be non-null, or this line throws
        // NullPointerException.
        nameValuePairs.put("type", vrFilterDto.getTypeId() == null ? "" : vrFilterDto.getTypeId() );
        nameValuePairs.put("max", "" + max);
        nameValuePairs.put("lastId", lastId);
        // The filter's createDate and endDate are sent under the keys cutoffStartTime and
        // cutoffendTime, and the request carries these exact key strings, case included.
        nameValuePairs.put("cutoffStartTime", vrFilterDto.getCreateDate() == null ? "" : vrFilterDto.getCreateDate());
        nameValuePairs.put("cutoffendTime", vrFilterDto.getEndDate() == null ? "" : vrFilterDto.getEndDate() );

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        FireCheckRecordListDto list = null;
        try {
            list = (FireCheckRecordListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/getSelfFireCheckingRecord",
                    nameValuePairs, FireCheckRecordListDto.class);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }

        return list;


    }

    @Override
    public FirefightingInfo getEditCheckingRecordDetail(String id) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        // Sends the same single-id request as getCheckingRecordDetailInfo, but to
        // editCheckingRecordDetail; both parse into FirefightingInfo.
        nameValuePairs.put("id", id);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        FirefightingInfo fireInfo = null;
        try {
            fireInfo = (FirefightingInfo) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/editCheckingRecordDetail",
                    nameValuePairs, FirefightingInfo.class);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
        return fireInfo;
    }

    @Override
    public FirefightingInfo getCheckingRecordDetailInfo(String id) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("id", id);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        FirefightingInfo fireInfo = null;
        try {
            fireInfo = (FirefightingInfo) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/getCheckingRecordDetailInfo",
                    nameValuePairs, FirefightingInfo.class);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
        return fireInfo;
    }
}
