/*
 * Declares the customer operations the app calls: contact add and edit, customer add and edit,
 * photo removal, lookup lists, filtered and nearby searches, detail fetch, location labelling and
 * monitor assignment. CustomerBizImpl implements it over HTTP. Every method reports failure by
 * throwing CommonException rather than through its return value.
 */
package cn.mellerex.waiqin.android.modularcustomer.biz;

import android.content.Context;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularcustomer.dto.ContentsDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerChannelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import java.util.List;
import java.util.Map;

public interface ICustomerBiz {

    void delPhoto(String id) throws CommonException;

    Map<String, Object> addContent(ContentsDto con, String customerId) throws CommonException;

    Map<String, Object> editContent(ContentsDto con, String customerId) throws CommonException;

    Map<String, Object> addCustmor(Map<String, Object> maps) throws CommonException;

    Map<String, Object> editCustmor(Map<String, Object> maps) throws CommonException;

    CustomerLevelListDto getCustomerLevel() throws CommonException;

    CustomerLevelListDto getCustomerTypeList() throws CommonException;

    /**
     * Every filter is a String. The implementation sends customerMonitorId under the key
     * customerMonitorUserId, not under its own name.
     */
    CustomerListDto getCustomersList(
            String max,
            String lastId,
            String cusInfo,
            String typeId,
            String channelId,
            String customerTitleId,
            String customerMonitorId,
            String isLabel,
            String timeStart,
            String timeEnd) throws CommonException;

    CustomersDto getCustomerDetail(String id) throws CommonException;

    /**
     * This is the only method taking a Context, which the implementation uses to restore a missing
     * session id.
     */
    CustomerChannelListDto getAreaList(Context context) throws CommonException;

    /**
     * The implementation only ever returns true, so callers learn of failure from the exception
     * alone.
     */
    boolean labelCustomer(String id, String longitude, String latitude, String address)
            throws CommonException;

    boolean setMonitors(String id, List<Map<String, String>> custoMonitorList)
            throws CommonException;

    CustomerListDto getNearByCustomersList(String longitude, String latitude, String radius)
            throws CommonException;
}
