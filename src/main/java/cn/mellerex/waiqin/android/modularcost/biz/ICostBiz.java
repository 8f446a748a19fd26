/*
 * Declares the cost-approval operations: fetching a page of cost records, submitting an approval
 * decision on one record, loading a record's detail and listing cost categories. Every method
 * reports failure by throwing CommonException.
 */
package cn.mellerex.waiqin.android.modularcost.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularcost.dto.CostDetailDto;
import cn.mellerex.waiqin.android.modularcost.dto.CostListDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.Map;

/**
 * CostBizImpl implements this by sending each call as an HTTP POST with the current session id in
 * a header.
 */
public interface ICostBiz {

    /**
     * 获取费用审批列表
     */
    CostListDto getCostRecords(VisitRecordFilterDto vrFilterDto, int max, String start, int costType) throws CommonException;

    /**
     * 审批费用
     */
    Map<String, Object> checkCost(
            String id,
            String state,
            String remark,
            String isNeedMsg,
            String nextCheckId) throws CommonException;

    /**
     * 获取费用审批详情
     */
    CostDetailDto getCostDetail(String id) throws CommonException;

    /**
     * 获取费用类别
     */
    CustomerLevelListDto getCostType() throws CommonException;
}
