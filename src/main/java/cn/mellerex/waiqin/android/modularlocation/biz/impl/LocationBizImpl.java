/*
 * Sends the location calls as HTTP requests through OKHttpUtils. Each request is built from a
 * parameter map plus a header map that carries the session id, read from URLs.jsessionId at call
 * time, so that field must be set before any call. Most calls also send an x-action-type code.
 * Replies are parsed into the DTO class passed to the utility. Where a method catches
 * CommonException it prints and rethrows it, so callers still see the failure; get_location lets
 * it pass without printing it.
 */
package cn.mellerex.waiqin.android.modularlocation.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modularlocation.biz.ILocationBiz;
import cn.mellerex.waiqin.android.modularlocation.dto.EmpTrajectoryDto;
import cn.mellerex.waiqin.android.modularlocation.dto.LastLocationDto;
import cn.mellerex.waiqin.android.modularlocation.dto.LocationListDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationBizImpl implements ILocationBiz {

	/**
	 * 位置信息上传
	 * @throws CommonException
	 */
	@Override
	public List<String>uploadLocation(Map<String, String> maps) throws CommonException {
		Map<String, String> headerMap = new HashMap<String, String>();//请求Http头信息
		headerMap.put("x-action-type", "2030100");//请求操作类型
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			// The reply is parsed as LocationListDto but never kept. The method returns null
			// whatever the server sends, so callers can only rely on the absence of an exception.
			OKHttpUtils.okHttpRequestGetObject(headerMap, maps, LocationListDto.class);
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
		return null;
	}

	/**
	 * 查询定位列表
	 * @param date
	 * @param max  最大条数
	 * @param lastId 最后一条记录ID
	 * @throws CommonException
	 */
	@Override
	public LocationListDto getLocationRecords(String date, int max, String lastId)
			throws CommonException {
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("date", date);
		nameValuePairs.put("lastId", lastId);
		// Every parameter travels as a string, so a max of 20 is sent as "20".
		nameValuePairs.put("max",""+max);

		Map<String, String> headerMap = new HashMap<String, String>();//请求Http头信息
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			// Unlike the other calls, this one posts to a fixed path under NEW_COMMON_HTTP_URL and
			// sends no x-action-type header.
			LocationListDto list = (LocationListDto) OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL+"priv/location/list", nameValuePairs,LocationListDto.class);
			return list;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 远程通信协议
	 * @param locType
	 * @throws CommonException
     */
	@Override
	public Map<String, Object> get_location(String locType,String userId) throws CommonException {
		Map<String, Object> nameValuePair = new HashMap<String, Object>();
		nameValuePair.put("locType",locType);
		nameValuePair.put("userId",userId);
		Map<String, String> headerMap = new HashMap<String, String>();//请求Http头信息
		headerMap.put("x-action-type", "0020300");//请求操作类型
		headerMap.put("x-session-id", URLs.jsessionId);
		// The reply comes back as an untyped map, so looking up keys and casting values is left to
		// the caller.
		Map<String, Object> map = OKHttpUtils.okHttpRequestGetMap(headerMap,URLs.COMMON_HTTP_URL,nameValuePair);
		if(map == null){
			map = null;
		}
		return map;
	}

	/**
	 * 获取员工位置信息
	 * @param userId 员工ID
	 * @throws CommonException
     */
	@Override
	public LastLocationDto getEmpLocation(String userId) throws CommonException
	{
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("userId",userId);
		Map<String, String> headerMap = new HashMap<String, String>();//请求Http头信息
		headerMap.put("x-action-type", "2030300");//请求操作类型
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			LastLocationDto list = (LastLocationDto) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair,LastLocationDto.class);
			return list;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 获取员工轨迹集合
	 * @param userId 员工ID
	 * @param beginDate 开始时间
	 * @param endDate 结束时间
	 * @throws CommonException
	 */
	@Override
	public List<LastLocationDto> getEmpTrajectoryList(String userId, String beginDate, String endDate, String locationBusiType) throws CommonException
	{
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("userId",userId);
		nameValuePair.put("beginDate",beginDate);
		nameValuePair.put("endDate", endDate);
		nameValuePair.put("locationBusiType", locationBusiType);
		// isApp is always sent as "1", alongside the caller's filters.
		nameValuePair.put("isApp", "1");
		Map<String, String> headerMap = new HashMap<String, String>();//请求Http头信息
		headerMap.put("x-action-type", "2050600");//请求操作类型
		headerMap.put("x-session-id", URLs.jsessionId);
		try {
			EmpTrajectoryDto obj = (EmpTrajectoryDto) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair,EmpTrajectoryDto.class);
			// A null reply, a missing list and an empty list all give null, so callers must check
			// for null and never receive an empty list.
			if(obj == null || obj.locationList == null || obj.locationList.size() == 0) {
				return null;
			}
			return obj.locationList;
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
