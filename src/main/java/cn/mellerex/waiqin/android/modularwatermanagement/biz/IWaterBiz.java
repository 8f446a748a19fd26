/*
 * Contract for the remote operations on marked locations: listing those within a radius of a point
 * for a layer, adding one, and fetching the layer types. Each operation may throw CommonException.
 */
package cn.mellerex.waiqin.android.modularwatermanagement.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularwatermanagement.dto.WaterListDto;

public interface IWaterBiz
{
	/**
	 * 查询水源列表
	 */
	WaterListDto getWaterRecords(String longtude, String latitude, String radius, String layerId) throws CommonException;

	/**
	 * 添加水源
	 */
	boolean addWater(String name, String longitude, String latitude, String address, String layerId) throws CommonException;

	/**
	 * 获取图层类型
	 */
	CustomerLevelListDto getLayerType() throws CommonException;

}
