/*
 * Implements the unit service calls as form POSTs, through OKHttpUtils, to paths under
 * URLs.NEW_COMMON_HTTP_URL. Each method builds a fresh parameter map and a header map carrying the
 * session id read from URLs.jsessionId at call time, so that value must be set before any call.
 * Results come back in three shapes: a parsed DTO, a raw Map, or nothing, in which case the method
 * returns true. Every CommonException is printed and then rethrown unchanged, so callers still
 * receive it.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.IUnitBiz;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitListDto;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitRecordFilterDto;

import java.util.HashMap;
import java.util.Map;

public class UnitBizImpl implements IUnitBiz {

    @Override
    public UnitListDto getUnitList(String pageSize, String lastId, String unitName, UnitRecordFilterDto recordFilterDto) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        // pageSize is sent as max, lastId as the paging cursor, and unitName as the search text
        // fireInfo.
        nameValuePairs.put("max", pageSize);
        nameValuePairs.put("lastId", lastId);
        nameValuePairs.put("fireInfo", unitName);
        //过滤条件
        nameValuePairs.put("selfCheckingFlag", recordFilterDto.getSelfCheckingFlag());  //安全责任人id未分配、已分配
        nameValuePairs.put("fireSelfCheckingId", recordFilterDto.getFireSelfCheckingId());//安全责任人id
        nameValuePairs.put("enabled", recordFilterDto.getEnabled());
        nameValuePairs.put("business", recordFilterDto.getBusiness());//业务辖区
        nameValuePairs.put("construction", recordFilterDto.getConstruction());//在建工程
        nameValuePairs.put("positionTypeId",recordFilterDto.getPositionTypeId());

        Map<String, String> headerMap = new HashMap<String, String>();
        // Read on each call, so the session id current at call time is the one sent.
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            // OKHttpUtils parses the response using the class argument, and the cast relies on
            // that argument being UnitListDto.class.
            UnitListDto list = (UnitListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/getFireList", nameValuePairs, UnitListDto.class);

            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public CustomerLevelListDto getUnitType() throws CommonException {
        // The map stays empty: the request carries only the session header.
        Map<String, String> nameValuePair = new HashMap<String, String>();
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        try {

            CustomerLevelListDto list = (CustomerLevelListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/getFireType", nameValuePair, CustomerLevelListDto.class);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public Map<String, Object> addUnit(Map<String, String> maps) throws CommonException {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);

        Map map;
        try {
            // The caller's map is posted as the form body unchanged, and the response comes back
            // as a raw Map.
            map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/saveFire", maps, true);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
        return map;
    }


    @Override
    public Map<String, Object> editUnit(Map<String, String> maps) throws CommonException {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        Map map;
        try {
            // Same request shape as addUnit, sent to modifyFire.
            map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/modifyFire", maps, true);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
        return map;
    }

    @Override
    public boolean labelUnit(String unitId, String longitude, String latitude, String address) throws CommonException {
        Map<String, String> nameValuePair = new HashMap<String, String>();
        nameValuePair.put("id", unitId);
        nameValuePair.put("longitude", longitude);
        nameValuePair.put("latitude", latitude);
        // The address is sent under the form key location.
        nameValuePair.put("location", address);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            OKHttpUtils.okHttpRequestPostNull(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/setFireLabel", nameValuePair, true);

            // Returns true whenever the POST raises no CommonException. A failure surfaces only as
            // the rethrown exception, never as false.
            return true;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public UnitDto getUnitDetail(String id) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("id", id);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            UnitDto unitDto = (UnitDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/getFireInfo", nameValuePairs, UnitDto.class);

            return unitDto;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public UnitListDto getNearByUnitList(
            String longitude, String latitude, String dis) throws CommonException {
        Map<String, String> nameValuePair = new HashMap<String, String>();
        nameValuePair.put("longitude", longitude);
        nameValuePair.put("latitude", latitude);
        // dis is passed on as the radius string, with no parsing or unit conversion here.
        nameValuePair.put("radius", dis);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            UnitListDto list = (UnitListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/getNearFireList", nameValuePair, UnitListDto.class);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean delUnitPhoto(String unitId, String delFacadePhotoId,
                                String delCommitmentPhotoId, String delLicensePhotoId) throws CommonException {
        Map<String, String> nameValuePair = new HashMap<String, String>();
        // Each of the three photo ids is sent under its own key, alongside the unit id.
        nameValuePair.put("id", unitId);
        nameValuePair.put("delFacadePhotoId", delFacadePhotoId);
        nameValuePair.put("delCommitmentPhotoId", delCommitmentPhotoId);
        nameValuePair.put("delLicensePhotoId", delLicensePhotoId);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);

        try {
            OKHttpUtils.okHttpRequestPostNull(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/delFirePhoto", nameValuePair, true);
            // As in labelUnit, true only means that no exception was raised.
            return true;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public UnitListDto getUnitListChoose(String pageSize, String lastId, String unitName) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        // Same paging and search parameters as getUnitList but without the filter fields, and sent
        // to getSelfFireList.
        nameValuePairs.put("max", pageSize);
        nameValuePairs.put("lastId", lastId);
        nameValuePairs.put("fireInfo", unitName);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            UnitListDto list = (UnitListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/getSelfFireList", nameValuePairs, UnitListDto.class);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

}
