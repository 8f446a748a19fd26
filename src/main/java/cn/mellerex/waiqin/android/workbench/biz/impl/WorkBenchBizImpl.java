/*
 * Implements the workbench calls by filling a parameter map and a header map with an x-action-type
 * code, then passing both to OKHttpUtils. The result is either a parsed DTO or nothing. Every
 * CommonException is logged and rethrown unchanged, so callers still receive the failure.
 * getAttTime and uploadDeviceToken also send URLs.jsessionId, which is read at call time, so the
 * session must already be set.
 */
package cn.mellerex.waiqin.android.workbench.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttTimeCount;
import cn.mellerex.waiqin.android.workassistcommon.dto.ChangeLog;
import cn.mellerex.waiqin.android.workbench.biz.IWorkBenchBiz;

import java.util.HashMap;
import java.util.Map;

public class WorkBenchBizImpl implements IWorkBenchBiz {

    /**
     * 查看手机版本信息
     */
    @Override
    public ChangeLog getUploadLog(String softId) throws CommonException {
        Map<String, String> nameValuePair = new HashMap<String, String>();
        nameValuePair.put("softid", softId);
        Map<String, String> headerMap = new HashMap<String, String>();
        // No session header is added here, unlike the other two calls.
        headerMap.put("x-action-type", "0010600");

        try {
            // The helper parses the response into ChangeLog; the cast relies on it returning an
            // instance of the class passed in.
            ChangeLog log = (ChangeLog) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair, ChangeLog.class);
            return log;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public AttTimeCount getAttTime(String start_date, String end_date) throws CommonException {
        Map<String, String> nameValuePair = new HashMap<String, String>();
        // Both dates are sent exactly as given; no format or order check happens here.
        nameValuePair.put("start_date", start_date);
        nameValuePair.put("end_date", end_date);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "6012800");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            AttTimeCount attTimeCount = (AttTimeCount) OKHttpUtils.okHttpRequestGetObject(headerMap, nameValuePair, AttTimeCount.class);
            return attTimeCount;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void uploadDeviceToken(String device_token, String userId) throws CommonException {
        Map<String, String> nameValuePair = new HashMap<String, String>();
        // operType selects the device-token operation among requests sent under the same action
        // code.
        nameValuePair.put("operType", "deviceToken");
        nameValuePair.put("deviceToken", device_token);
        nameValuePair.put("userId", userId);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-action-type", "0010301");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            // Unlike the other two calls, this one passes URLs.COMMON_HTTP_URL explicitly and uses
            // the variant that returns no body, so success is signalled only by the absence of an
            // exception.
            OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

}
