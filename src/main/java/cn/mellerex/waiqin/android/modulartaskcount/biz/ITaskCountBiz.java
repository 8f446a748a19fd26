/*
 * Declares one call that fetches check statistics for a range of creation times and reports
 * failures as CommonException.
 */
package cn.mellerex.waiqin.android.modulartaskcount.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modulartaskcount.dto.FireCountInfo;

public interface ITaskCountBiz {

    /**
     * 获取呼吸火排查情况
     */
    public FireCountInfo getFireCountInfo(String createdStartTime, String createdEndTime)
            throws CommonException;

}
