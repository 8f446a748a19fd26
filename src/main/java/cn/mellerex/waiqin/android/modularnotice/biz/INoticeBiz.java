/*
 * Declares the notice operations the module uses: paged lists of received and sent notices, adding
 * a notice, reading a notice's detail and its users, and three calls that act on one notice ID.
 * Every method declares CommonException for failures.
 */
package cn.mellerex.waiqin.android.modularnotice.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeInfoDto;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeListDto;

import java.util.Map;

/**
 * NoticeBizImpl implements each method as one network request.
 */
public interface INoticeBiz {
	/**
	 * 获取通知列表
	 */
	public NoticeListDto getNoticeRecords(String title, int max, String lastId, int flag) throws CommonException;

	/**
	 * 获取已发通知列表
	 */
	public NoticeListDto getSendedNoticeRecords(String title, int max, String lastId) throws CommonException;

	/**
	 * 添加通知
	 */
	public Map<String, Object> addNotice(Map<String, Object> maps) throws CommonException;

	/**
	 * 更新状态
	 */
	public boolean changeNoticeState(String noticeId) throws CommonException;

	/**
	 * 获取详情
	 */
	public NoticeInfoDto getNoticeDetail(String noticeId) throws CommonException;

	/**
	 * 获取通知人员
	 */
	public Map<String, Object> getNoticeUser(String noticeId) throws CommonException;

	/**
	 * 收藏通知
	 */
	public boolean storeNotice(String noticeId) throws CommonException;

	/**
	 * 取消收藏
	 */
	public boolean cancelStoreNotice(String noticeId) throws CommonException;

}
