package cn.mellerex.waiqin.android.modularmanagementunit.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitListDto;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitRecordFilterDto;

import java.util.Map;

/**
 * Server operations for units. Every method throws CommonException when the request fails.
 */
public interface IUnitBiz {

    /**
     * 获取  单位 列表
     *
     * @param unitName 单位名称
     * @throws CommonException
     */
    UnitListDto getUnitList(String pageSize, String lastId, String unitName,UnitRecordFilterDto dto) throws CommonException;

    /**
     * 获取  单位 类型
     * @throws CommonException
     */
    CustomerLevelListDto getUnitType() throws CommonException;
    /**
     * 添加单位
     *
     * @throws CommonException
     */
    public Map<String, Object> addUnit(Map<String, String> maps) throws CommonException;

    /**
     * 编辑 单位
     *
     * @throws CommonException
     */
    Map<String, Object> editUnit(Map<String, String> maps) throws CommonException;

    /**
     * 标注 单位 位置
     *
     * @param unitId    标注 单位  Id
     * @param longitude 经度
     * @param latitude  纬度
     * @param address   地址
     * @throws CommonException
     */
    public boolean labelUnit(String unitId, String longitude, String latitude, String address) throws CommonException;
    /**
     * 获取 单位 详情
     *
     * @throws CommonException
     */
    UnitDto getUnitDetail(String id) throws CommonException;

    /**
     * 获取 用户附近的单位列表
     *
     * @param dis       范围
     * @throws CommonException
     */
    UnitListDto getNearByUnitList(String longitude, String latitude, String dis) throws CommonException;

    /**
     * 删除  单位 图片
     *
     * @throws CommonException
     */
    boolean delUnitPhoto(String unitId, String delFacadePhotoId, String delCommitmentPhotoId, String delLicensePhotoId) throws CommonException;

    /**
     * 获取 单位 列表   （选择时）
     *
     * @param unitName 单位名称
     * @throws CommonException
     */
    UnitListDto getUnitListChoose(String pageSize, String lastId, String unitName) throws CommonException;
}
