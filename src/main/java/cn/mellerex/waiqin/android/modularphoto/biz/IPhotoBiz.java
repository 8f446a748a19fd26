/*
 * Declares the photo feedback operations: the project number tree, paged feedback records and
 * comment submission, each reporting failure as a CommonException.
 */
package cn.mellerex.waiqin.android.modularphoto.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularphoto.dto.PFTreeDto;
import cn.mellerex.waiqin.android.modularphoto.dto.PhotoListDto;

import java.util.List;

/**
 * Callers need to catch CommonException on every method.
 */
public interface IPhotoBiz {

	/**
	 * 查询项目工号树形结构
	 */
	public List<PFTreeDto> getPFTreeNode() throws CommonException;

	/*
	 * 分页查询样品（拍照）反馈记录
	 */
	public PhotoListDto getPhotoRecords(int max, String selfFlag,
			String lastId, String submitter, String title, String timeStart,
			String timeEnd) throws CommonException;

	/*
	 * 提交评论
	 */
	public void commitComment(String id, String comment) throws CommonException;
}
