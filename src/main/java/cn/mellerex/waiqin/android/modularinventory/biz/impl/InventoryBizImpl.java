/*
 * Fetches inventory-report data by posting form parameters, with the session id as a header, to
 * two server endpoints through OKHttpUtils, which maps the response into a DTO. The list method
 * builds a paged, filtered query from a VisitRecordFilterDto, and the detail method looks up one
 * record by its id. Both pass CommonException on to the caller.
 */
package cn.mellerex.waiqin.android.modularinventory.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularinventory.biz.IIventoryBiz;
import cn.mellerex.waiqin.android.modularinventory.dto.InventoryDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.HashMap;
import java.util.Map;

/**
 * 库存填报业务逻辑类
 *
 */
public class InventoryBizImpl implements IIventoryBiz {

    /*
     * 库存填报列表
     * max:           每次获取数量
     * lastId:        上次获取的id
     * viFilterDto：  搜索条件
     * auditState：   是否查隐藏
     */
    @Override
    public SalesListDto getInventoryRecords(int max, String lastId, VisitRecordFilterDto viFilterDto, String auditState) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<>();
        // The filter's create and end dates become the sales date range, while typeId and typeName
        // below supply the other date range.
        nameValuePairs.put("salesBeginDate", viFilterDto.getCreateDate());
        nameValuePairs.put("salesEndDate", viFilterDto.getEndDate());
        if (StringUtils.isNotEmpty(viFilterDto.getTypeId())) {
            // A non-empty value gets a time of day, so value X is sent as "X 00:00:00" here and "X
            // 23:59:59" for endDate, covering whole days; empty or null values are put in
            // unchanged.
            nameValuePairs.put("beginDate", viFilterDto.getTypeId() + " 00:00:00");
        } else {
            nameValuePairs.put("beginDate", viFilterDto.getTypeId());
        }
        if (StringUtils.isNotEmpty(viFilterDto.getTypeName())) {
            nameValuePairs.put("endDate", viFilterDto.getTypeName() + " 23:59:59");
        } else {
            nameValuePairs.put("endDate", viFilterDto.getTypeName());
        }
        nameValuePairs.put("customerId", viFilterDto.getCusId());
        nameValuePairs.put("isHide", auditState);
        // getNum is the page size, and lastId is the id from the previous fetch, sent so the
        // server can continue from it.
        nameValuePairs.put("getNum", "" + max);
        nameValuePairs.put("lastId", lastId);
        try {
            Map<String, String> headerMap = new HashMap<>();
            // The static session id is read at call time, so it must already be set.
            headerMap.put("x-session-id", URLs.jsessionId);
            SalesListDto stocklist = (SalesListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/product/stockUploadList", nameValuePairs, SalesListDto.class);
            return stocklist;
        } catch (CommonException e) {
            // Prints the stack trace, then rethrows the same exception.
            e.printStackTrace();
            throw e;
        }
    }


    /*
     * 库存填报详情
     * mstId:  单据Id
     */
    @Override
    public InventoryDto getInventoryDetail(String mstId) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<>();
        // The id is sent under the key recordNo.
        nameValuePairs.put("recordNo", mstId);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            InventoryDto stockDetail = (InventoryDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/product/stockUploadDetail", nameValuePairs, InventoryDto.class);
            return stockDetail;
        } catch (CommonException e) {
            throw e;
        }
    }

}
