/*
 * Declares the workbench network calls (the change log for a software id, attendance totals for a
 * date range, and device-token upload), each reporting failure as CommonException.
 */
package cn.mellerex.waiqin.android.workbench.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttTimeCount;
import cn.mellerex.waiqin.android.workassistcommon.dto.ChangeLog;

public interface IWorkBenchBiz {
    /**
     * 查看更新日志
     */
    ChangeLog getUploadLog(String softId) throws CommonException;

    /**
     * 获取在岗数据
     */
    AttTimeCount getAttTime(String start_date, String end_date) throws CommonException;

    /**
     * 上传设备deviceToken
     */
    void uploadDeviceToken(String device_token, String userId) throws CommonException;
}
