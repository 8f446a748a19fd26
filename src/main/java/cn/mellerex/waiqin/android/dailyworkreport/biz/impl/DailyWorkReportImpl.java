/*
 * Implements the work-report operations in the same way for each call. It builds a parameter map
 * and a header map holding a fixed action code and the session id from URLs.jsessionId, then hands
 * both to an OKHttpUtils request method. Theme types and the report list are read into typed DTOs,
 * deletion expects no body, and marking as read returns an untyped map. Each method logs any
 * CommonException and rethrows it unchanged, so callers see the same failure. The session id is
 * read on every call, so a session set later is used by the next request.
 */
package cn.mellerex.waiqin.android.dailyworkreport.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.dailyworkreport.biz.DailyWorkReportBiz;
import cn.mellerex.waiqin.android.dailyworkreport.dto.NewDailyInfoDtoList;
import cn.mellerex.waiqin.android.dailyworkreport.dto.ReportTypeListDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DailyWorkReportImpl implements DailyWorkReportBiz  {
    /**日志主题类别服务代码*/
    private final static String ACTION_GET_THEME_TYPE="9010100";
    
    /**
     * Each action code selects one server operation through the x-action-type header, and each
     * method sends exactly one of them.
     */
    public static final String ACTION_GET_NEW_DAILY_INFO = "9010600";
    
    public static final String ACTION_DEL_REPORT = "9010500";
    
    public static final String ACTION_HAD_READ= "9010400";
    
    @Override
    public ReportTypeListDto getThemeType() throws CommonException {
        // The parameter map stays empty because the theme list is chosen by the action header
        // alone.
        Map<String,String> nameValuePair = new HashMap<String,String>();
        
        Map<String,String> headerMap = new HashMap<String,String>();
        headerMap.put("x-action-type", ACTION_GET_THEME_TYPE);
        headerMap.put("x-session-id",URLs.jsessionId);
        
        ReportTypeListDto list =  null;
        // The exception is logged and then rethrown, so the caller still has to handle it. The
        // result is null only if the request itself returns null.
        try {
            list = (ReportTypeListDto)OKHttpUtils.okHttpRequestGetObject(headerMap,nameValuePair, ReportTypeListDto.class);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
        return list;
    }
    

    @Override
    public NewDailyInfoDtoList getNewDailyInfoList(String lastId,
    		int max,int role,String userName,String keyword) throws CommonException {
    	Map<String,String> nameValuePair = new HashMap<String,String>();
        nameValuePair.put("lastId",lastId);
        // The map holds strings, so the ints are concatenated onto an empty string; for example,
        // max 20 is sent as "20".
        nameValuePair.put("max",""+max);
        nameValuePair.put("role",""+role);
        // A null userName or keyword is sent as "", so both parameters are always present in the
        // request.
        if(userName != null){
            nameValuePair.put("userName", userName);
        }else{
            nameValuePair.put("userName", "");
        }
        if(keyword != null){
            nameValuePair.put("keyword", keyword);
        }else{
            nameValuePair.put("keyword", "");
        }
        
        Map<String,String> headerMap = new HashMap<String,String>();
        headerMap.put("x-action-type", ACTION_GET_NEW_DAILY_INFO);
        headerMap.put("x-session-id",URLs.jsessionId);
        
        NewDailyInfoDtoList list =  null;
        try {
            list = (NewDailyInfoDtoList)OKHttpUtils.okHttpRequestGetObject(headerMap,nameValuePair, NewDailyInfoDtoList.class);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
        return list;
    }
    

    @Override
    public void deleteReport(String id) throws CommonException {
    	Map<String,String> nameValuePair = new HashMap<String,String>();
    	nameValuePair.put("id", id);
    	
        Map<String,String> headerMap = new HashMap<String,String>();
        headerMap.put("x-action-type", ACTION_DEL_REPORT);
        headerMap.put("x-session-id",URLs.jsessionId);
        
        
		try {
			// Unlike the two fetches, this call passes URLs.COMMON_HTTP_URL explicitly and reads
			// no result. Success means no exception was thrown.
			OKHttpUtils.okHttpRequestGetNull(headerMap,URLs.COMMON_HTTP_URL, nameValuePair);
		} catch (CommonException e) {
			e.printStackTrace();
			throw e;
		}
    }
    

    @Override
    public Map<String, Object> hadReaded(ArrayList<HashMap<String,String>> content) throws CommonException {
        // The map is typed as Object so the whole list of per-report string maps travels as the
        // single workReportList value.
        Map<String,Object> nameValuePair = new HashMap<String,Object>();
        nameValuePair.put("workReportList", content);
        
        Map<String,String> headerMap = new HashMap<String,String>();
        headerMap.put("x-action-type", ACTION_HAD_READ);
        headerMap.put("x-session-id",URLs.jsessionId);
        Map<String, Object> list = null;
        try {
            // The response is returned as a raw map with no DTO conversion. Callers must read its
            // keys themselves.
            list = OKHttpUtils.okHttpRequestGetMap(headerMap,URLs.COMMON_HTTP_URL, nameValuePair);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
        return list;
    }
}
