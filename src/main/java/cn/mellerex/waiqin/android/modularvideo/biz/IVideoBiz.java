/*
 * Declares the video module's server operations: loading a tree of PFTreeDto nodes, paging video
 * records with filters and a lastId cursor, and saving a new video record from a parameter map.
 * Failures are reported as CommonException.
 */
package cn.mellerex.waiqin.android.modularvideo.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularphoto.dto.PFTreeDto;
import cn.mellerex.waiqin.android.modularvideo.dto.VideosListDto;

import java.util.List;
import java.util.Map;

public interface IVideoBiz {

    /**
     * 获取树
     *
     * @throws CommonException
     */
    List<PFTreeDto> getPFTreeNode() throws CommonException;

    /**
     * 获取视频记录
     *
     * @throws CommonException
     */
    VideosListDto getVideoRecords(int max, String selfFlag, String lastId, String submitter, String title, String timeStart, String timeEnd)
            throws CommonException;

    /**
     * 上传视频信息
     *
     * @throws CommonException
     */
    Map<String, Object> createNewVideoReback(Map<String, Object> mapParams) throws CommonException;
}
