package cn.mellerex.waiqin.android.modularinventory.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularinventory.dto.InventoryDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

/**
 * 库存填报业务逻辑接口
 *
 */
public interface IIventoryBiz {
    /**
     * 库存填报列表
     */
    SalesListDto getInventoryRecords(int max, String lastId, VisitRecordFilterDto viFilterDto, String auditState) throws CommonException;

    /**
     * 库存填报详情
     */
    InventoryDto getInventoryDetail(String mstId) throws CommonException;


}
