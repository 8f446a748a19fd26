/*
 * Does the statistics fetch as one POST through OKHttpUtils. The session id goes in an
 * x-session-id header, the two time bounds go as parameters, and the reply is mapped to
 * FireCountInfo. A CommonException is printed and then rethrown unchanged.
 */
package cn.mellerex.waiqin.android.modulartaskcount.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.waiqin.android.modulartaskcount.biz.ITaskCountBiz;
import cn.mellerex.waiqin.android.modulartaskcount.dto.FireCountInfo;

import java.util.HashMap;
import java.util.Map;

public class TaskCountBizImpl implements ITaskCountBiz {

    @Override
    public FireCountInfo getFireCountInfo(String createdStartTime, String createdEndTime) throws CommonException {
        Map<String, String> headerMap = new HashMap<String, String>();
        // URLs.jsessionId is read on each call, so the header carries whatever session id is
        // current at that moment.
        headerMap.put("x-session-id", URLs.jsessionId);
        Map<String, String> params = new HashMap<String, String>();
        // Both bounds are passed through as given, with no parsing or checks.
        params.put("createdStartTime", createdStartTime);
        params.put("createdEndTime", createdEndTime);
        try {
            return (FireCountInfo) OKHttpUtils.okHttpRequestPostObject(headerMap,
                    URLs.NEW_COMMON_HTTP_URL + "priv/fireFighting/fireCheckingRecordStat", params,
                    FireCountInfo.class);
        } catch (CommonException e) {
            // The trace is printed for logging, and the same exception is rethrown so the caller
            // still sees the failure.
            e.printStackTrace();
            throw e;
        }
    }

}
