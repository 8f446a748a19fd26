/*
 * Declares the mobile work-report operations: fetching report theme types, fetching a page of
 * reports, deleting one report, and marking reports as read. Each operation may throw
 * CommonException.
 */
package cn.mellerex.waiqin.android.dailyworkreport.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.dailyworkreport.dto.NewDailyInfoDtoList;
import cn.mellerex.waiqin.android.dailyworkreport.dto.ReportTypeListDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机端日志相关接口
 */
public interface DailyWorkReportBiz {
	public ReportTypeListDto getThemeType() throws CommonException;
    
    /**
     * lastId and max page through the list from a known item, while role, userName and keyword
     * narrow it. The implementation sends a null userName or keyword as an empty string.
     */
    public NewDailyInfoDtoList getNewDailyInfoList(String lastId,int max,int role,String userName,String keyword) throws CommonException;
    
    /**
     * 直接删除工作日志
     * @throws CommonException
     */
    public void deleteReport(String id) throws CommonException;

    /**
     * 已读工作日志提醒
     * @throws CommonException
     */
    public Map<String, Object> hadReaded(ArrayList<HashMap<String,String>> content) throws CommonException;
    
}
