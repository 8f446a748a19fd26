/*
 * Implements ICustomerBiz by turning each call into one HTTP request through OKHttpUtils. Each
 * method builds a parameter map and a header map, and the response is parsed into a DTO or
 * returned as a raw map. All requests send the static URLs.jsessionId as x-session-id. Only
 * getAreaList fills that field when it is empty, reading it through LoginInfo, so the other
 * methods rely on it being set before they run. Every method except getCustomersList also carries
 * an x-action-type header value. The instance holds no state, and every CommonException is printed
 * and then rethrown unchanged.
 */
package cn.mellerex.waiqin.android.modularcustomer.biz.impl;

import android.content.Context;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularcustomer.biz.ICustomerBiz;
import cn.mellerex.waiqin.android.modularcustomer.dto.ContentsDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerChannelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerBizImpl implements ICustomerBiz {
    /**
     * Sends the single id under the plural key deletedPhotoIds and ignores any response.
     */
    @Override
    public void delPhoto(String id) throws CommonException {
        Map<String, String> nameValuePair = new HashMap<>();
        nameValuePair.put("deletedPhotoIds", id);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2070300");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL,
                    nameValuePair);
        } catch (CommonException e) {
            // Printing before rethrowing leaves a trace in the log while the caller still receives
            // the same exception. Every method below ends with this same pattern.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends an empty parameter map, so only the two headers describe the request. The response is
     * parsed into CustomerLevelListDto.
     */
    @Override
    public CustomerLevelListDto getCustomerLevel() throws CommonException {
        Map<String, String> nameValuePair = new HashMap<>();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2070400");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            CustomerLevelListDto list = (CustomerLevelListDto) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair,
                    CustomerLevelListDto.class);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * If URLs.jsessionId is empty, reads the stored id through LoginInfo and writes it back to the
     * shared static field. Because the field is static, later calls from any method in this class
     * reuse that id.
     */
    @Override
    public CustomerChannelListDto getAreaList(Context context) throws CommonException {
        Map<String, String> nameValuePair = new HashMap<>();
        // This check must come before headerMap is built. Otherwise x-session-id would carry the
        // empty value for this request.
        if (StringUtils.isEmpty(URLs.jsessionId))
            URLs.jsessionId = LoginInfo.getSessionId(context);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2070500");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            CustomerChannelListDto list = (CustomerChannelListDto) OKHttpUtils
                    .okHttpRequestGetObject(headerMap, nameValuePair,
                            CustomerChannelListDto.class);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Uses the same request shape as getCustomerLevel with a different action value. The response
     * is parsed into the same CustomerLevelListDto type, so both lists share one structure.
     */
    @Override
    public CustomerLevelListDto getCustomerTypeList() throws CommonException {
        Map<String, String> nameValuePair = new HashMap<>();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2070600");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            CustomerLevelListDto list = (CustomerLevelListDto) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair,
                    CustomerLevelListDto.class);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Posts every filter to NEW_COMMON_HTTP_URL plus priv/customer/list instead of the common URL.
     * Each key is put even when its argument is null, since HashMap accepts null values. What the
     * helper does with those nulls is left to OKHttpUtils.
     */
    @Override
    public CustomerListDto getCustomersList(
            String max,
            String lastId,
            String cusInfo,
            String typeId,
            String channelId,
            String customerTitleId,
            String customerMonitorId,
            String isLabel,
            String timeStart,
            String timeEnd) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("max", max);
        nameValuePairs.put("lastId", lastId);
        nameValuePairs.put("cusInfo", cusInfo);
        nameValuePairs.put("typeId", typeId);
        nameValuePairs.put("channelId", channelId);
        nameValuePairs.put("customerTitleId", customerTitleId);
        // The customerMonitorId argument goes out under the key customerMonitorUserId. Renaming
        // either the parameter or the key changes what the server receives.
        nameValuePairs.put("customerMonitorUserId", customerMonitorId);
        nameValuePairs.put("isLabel", isLabel);
        nameValuePairs.put("timeStart", timeStart);
        nameValuePairs.put("timeEnd", timeEnd);
        Map<String, String> headerMap = new HashMap<>();
        // There is no x-action-type header here, so the path alone marks which request this is.
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            CustomerListDto list = (CustomerListDto) OKHttpUtils.okHttpRequestPostObject(headerMap,
                    URLs.NEW_COMMON_HTTP_URL + "priv/customer/list",
                    nameValuePairs, CustomerListDto.class);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Coordinates and radius are passed through as strings with no parsing or range check. Their
     * format is exactly what the caller supplies.
     */
    @Override
    public CustomerListDto getNearByCustomersList(String longitude, String latitude, String radius) throws CommonException {
        Map<String, String> nameValuePair = new HashMap<>();
        nameValuePair.put("longitude", longitude);
        nameValuePair.put("latitude", latitude);
        nameValuePair.put("radius", radius);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2070900");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            CustomerListDto list = (CustomerListDto) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair,
                    CustomerListDto.class);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The DTO is assigned inside try and returned after it. Because the catch always rethrows, the
     * return is reached only when the request succeeds.
     */
    @Override
    public CustomersDto getCustomerDetail(String id) throws CommonException {
        CustomersDto customersDto;
        Map<String, String> nameValuePair = new HashMap<>();
        nameValuePair.put("id", id);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2070800");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            customersDto = (CustomersDto) OKHttpUtils
                    .okHttpRequestGetObject(headerMap, nameValuePair,
                            CustomersDto.class);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
        return customersDto;
    }

    /**
     * Reads fields of con directly, so con must not be null. Name, phone, customer id and level
     * are always sent. Email, job, remark, group, birthday, WeiXin and fax are added only when
     * StringUtils.isNotEmpty accepts them, so blank optional fields are left out of the request
     * entirely. The raw response map is returned.
     */
    @Override
    public Map<String, Object> addContent(ContentsDto con, String customerId) throws CommonException {
        Map<String, String> headerMap;
        headerMap = new HashMap<>();
        Map<String, Object> nameValuePair = new HashMap<>();
        nameValuePair.put("cusConnName", con.cusConnName);
        nameValuePair.put("cusConnPhone", con.cusConnPhone);// 联系人电话
        nameValuePair.put("customerId", customerId);
        // Concatenating with an empty string sends the level as text. For a numeric level, 2
        // becomes "2".
        nameValuePair.put("cusConnLevel", con.cusConnLevel + "");
        if (StringUtils.isNotEmpty(con.cusConnEmail))
            nameValuePair.put("cusConnEmail", con.cusConnEmail);
        if (StringUtils.isNotEmpty(con.cusConnJob))
            nameValuePair.put("cusConnJob", con.cusConnJob);
        if (StringUtils.isNotEmpty(con.cusConnRemark))
            nameValuePair.put("cusConnRemark", con.cusConnRemark);
        if (StringUtils.isNotEmpty(con.cusConnGroup))
            nameValuePair.put("cusConnGroup", con.cusConnGroup);
        if (StringUtils.isNotEmpty(con.cusConnBirthday))
            nameValuePair.put("cusConnBirthday", con.cusConnBirthday);
        if (StringUtils.isNotEmpty(con.cusConnWeiXin))
            nameValuePair.put("cusConnWeiXin", con.cusConnWeiXin);
        if (StringUtils.isNotEmpty(con.cusConnFax))
            nameValuePair.put("cusConnFax", con.cusConnFax);
        headerMap.put("x-action-type", "2071000");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            return OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL,
                    nameValuePair);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Follows the same always-sent and optional field rules as addContent, with a different action
     * value. It also adds contacterId, which is put unconditionally, even when null.
     */
    @Override
    public Map<String, Object> editContent(ContentsDto con, String customerId) throws CommonException {
        Map<String, String> headerMap;
        headerMap = new HashMap<>();
        Map<String, Object> nameValuePair = new HashMap<>();
        nameValuePair.put("cusConnName", con.cusConnName);
        nameValuePair.put("cusConnPhone", con.cusConnPhone);// 联系人电话
        nameValuePair.put("customerId", customerId);
        // This is the one key that separates the edit request's parameters from addContent's.
        nameValuePair.put("contacterId", con.contacterId);
        nameValuePair.put("cusConnLevel", con.cusConnLevel + "");
        if (StringUtils.isNotEmpty(con.cusConnEmail))
            nameValuePair.put("cusConnEmail", con.cusConnEmail);
        if (StringUtils.isNotEmpty(con.cusConnJob))
            nameValuePair.put("cusConnJob", con.cusConnJob);
        if (StringUtils.isNotEmpty(con.cusConnRemark))
            nameValuePair.put("cusConnRemark", con.cusConnRemark);
        if (StringUtils.isNotEmpty(con.cusConnGroup))
            nameValuePair.put("cusConnGroup", con.cusConnGroup);
        if (StringUtils.isNotEmpty(con.cusConnBirthday))
            nameValuePair.put("cusConnBirthday", con.cusConnBirthday);
        if (StringUtils.isNotEmpty(con.cusConnWeiXin))
            nameValuePair.put("cusConnWeiXin", con.cusConnWeiXin);
        if (StringUtils.isNotEmpty(con.cusConnFax))
            nameValuePair.put("cusConnFax", con.cusConnFax);
        headerMap.put("x-action-type", "2071100");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            return OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL,
                    nameValuePair);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends the caller-built map through okHttpRequestPostMap2 without adding any fields, so the
     * caller decides every key and value. The response map is handed back as is.
     */
    @Override
    public Map<String, Object> addCustmor(Map<String, Object> maps) throws CommonException {
        Map<String, Object> list;
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2070100");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            list = OKHttpUtils.okHttpRequestPostMap2(headerMap, URLs.COMMON_HTTP_URL,
                    maps);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Identical to addCustmor except for the x-action-type value. The caller's map alone decides
     * which customer and which fields are edited.
     */
    @Override
    public Map<String, Object> editCustmor(Map<String, Object> maps) throws CommonException {
        Map<String, Object> list;
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2070200");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            list = OKHttpUtils.okHttpRequestPostMap2(headerMap, URLs.COMMON_HTTP_URL,
                    maps);
            return list;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends the id, coordinates and address, and discards the response map. The method returns
     * true when the request completes and throws otherwise, so it never returns false.
     */
    @Override
    public boolean labelCustomer(String id, String longitude, String latitude, String address) throws CommonException {
        Map<String, Object> nameValuePair = new HashMap<>();
        nameValuePair.put("id", id);
        nameValuePair.put("longitude", longitude);
        nameValuePair.put("latitude", latitude);
        nameValuePair.put("address", address);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2071400");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL,
                    nameValuePair);
            return true;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Puts the whole list as a single value, which is why the parameter map is typed Map<String,
     * Object>. How the nested maps are encoded is up to okHttpRequestGetMap. Like labelCustomer,
     * this returns true or throws.
     */
    @Override
    public boolean setMonitors(String id, List<Map<String, String>> customerMonitorIdList) throws CommonException {
        Map<String, Object> nameValuePair = new HashMap<>();
        nameValuePair.put("id", id);
        nameValuePair.put("customerMonitorIdList", customerMonitorIdList);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2071500");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL,
                    nameValuePair);
            return true;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
