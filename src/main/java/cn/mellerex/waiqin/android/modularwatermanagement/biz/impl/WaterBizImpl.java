/*
 * Implements IWaterBiz by posting form parameters through OKHttpUtils to fireFighting paths under
 * URLs.NEW_COMMON_HTTP_URL, sending the shared URLs.jsessionId as the x-session-id header. Callers
 * must set URLs.jsessionId first, as AddWaterActivity does before each request. Every
 * CommonException is printed and then rethrown unchanged, so callers decide how to report it.
 */
package cn.mellerex.waiqin.android.modularwatermanagement.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularwatermanagement.biz.IWaterBiz;
import cn.mellerex.waiqin.android.modularwatermanagement.dto.WaterListDto;

import java.util.HashMap;
import java.util.Map;

public class WaterBizImpl implements IWaterBiz
{
	public WaterBizImpl()
	{

	}

	/**
	 * 查询水源列表
	 */
	public WaterListDto getWaterRecords(String longtude, String latitude, String radius, String layerId) throws CommonException
	{
		// 封装请求参数
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		// The first argument is sent under the key "longitude". The name is always sent as an
		// empty string.
		nameValuePairs.put("longitude", longtude);
		nameValuePairs.put("latitude", latitude);
		nameValuePairs.put("radius", radius);
		nameValuePairs.put("layerId", layerId);
		nameValuePairs.put("name", "");
		WaterListDto list = null;
		try
		{
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("x-session-id", URLs.jsessionId);
			// The response is mapped to WaterListDto.
			list = (WaterListDto) OKHttpUtils.okHttpRequestPostObject(headerMap,URLs.NEW_COMMON_HTTP_URL
					+ "priv/fireFighting/waterListNoPage", nameValuePairs, WaterListDto.class);
		}
		catch (CommonException e)
		{
			e.printStackTrace();
			throw e;
		}
		return list;
	}

	@Override
	public boolean addWater(String name, String longitude, String latitude, String address, String layerId) throws CommonException
	{
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("name", name);
		nameValuePair.put("longitude", longitude);
		nameValuePair.put("latitude", latitude);
		// The address argument is sent under the key "place", and id is always sent empty.
		nameValuePair.put("place", address);
		nameValuePair.put("layerId", layerId);
		nameValuePair.put("id", "");
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("x-session-id", URLs.jsessionId);

		try
		{
			// The response is discarded, so reaching the return means only that no CommonException
			// was thrown. This is why the method returns true on every path that gets there.
			OKHttpUtils.okHttpRequestPostNull(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/waterDetail", nameValuePair,true);
		}
		catch (CommonException e)
		{
			e.printStackTrace();
			throw e;
		}
		return true;
	}

	@Override
	public CustomerLevelListDto getLayerType() throws CommonException
	{
		// No form parameters are filled in; the session header is the only input sent.
		Map<String, String> nameValuePair = new HashMap<String, String>();
		Map<String, String> headerMap = new HashMap<String, String>();
		CustomerLevelListDto list = null;
		headerMap.put("x-session-id", URLs.jsessionId);

		try
		{
			list = (CustomerLevelListDto) OKHttpUtils.okHttpRequestPostObject(headerMap,URLs.NEW_COMMON_HTTP_URL
					+ "priv/fireFighting/getLayerType", nameValuePair, CustomerLevelListDto.class);
		}
		catch (CommonException e)
		{
			e.printStackTrace();
			throw e;
		}
		return list;
	}

}
