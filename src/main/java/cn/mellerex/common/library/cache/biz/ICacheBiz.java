package cn.mellerex.common.library.cache.biz;

import android.content.Context;

import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;

import java.util.List;

/**
 * 缓存接口
 * 
 */
public interface ICacheBiz {
	/**
	 * 事务保存表单与文件缓存
	 * 
	 * @param formCache
	 *            表单表结构对应实体类
	 * @param fileCache
	 *            文件表结构对应实体类
	 * @param context
	 *            上下文
	 * @return 返回正常执行的标记
	 */
	public  boolean saveFileAndFile(FormCache formCache, FileCache fileCache,
			Context context) throws CommonException;


	/**
	 * 将cacheId对应的表单缓存替换为以recordId为主键、标记为已上传的表单缓存
	 * 
	 * @param cacheId
	 *            原表单缓存主键
	 * @param recordId
	 *            新表单缓存主键
	 * @param context
	 *            上下文
	 * @return 找到原表单缓存并完成替换时为TRUE
	 */
	public  boolean saveOrUpdateFormCache(final String cacheId,String recordId,
			Context context) throws CommonException;

	/**
	 * 事务保存文件缓存
	 * 
	 * @param fileCache
	 *            文件表结构对应实体类
	 * @param context
	 *            上下文
	 * @return 返回正常执行的标记
	 */
	public boolean saveFileCache(FileCache fileCache, Context context) throws CommonException;

	/**
	 * 事务保存表单缓存
	 * 
	 * @param formCache
	 *            表单表结构对应实体类
	 * @param context
	 *            上下文
	 * @return 返回正常执行的标记
	 */
	public boolean saveFormCache(FormCache formCache, Context context) throws CommonException;

	/**
	 * 根据业务表单cacheId查询表单信息
	 * 
	 * @param recordId 主键cacheId
	 * @param context
	 *            上下文
	 * @return
	 */
	public  FormCache getFormCacheByCacheId(String recordId,
			Context context)throws CommonException;

	/**
	 * 根据文件缓存cacheId查询文件缓存集合信息
	 * 
	 * @param cacheId 主键cacheId
	 * @param context
	 *            上下文
	 * @return
	 */
	public  List<FileCache> getFileCacheListByCacheId(String cacheId,
			Context context)throws CommonException;

	/**
	 * 根据modelId查询业务表单集合信息
	 * 
	 * @param modelId 业务模块id
	 * @param context
	 *            上下文
	 * @return
	 */
	public  List<FormCache> getModularFormCacheList(String modelId,
			Context context)throws CommonException;

	/**
	 * 删除业务表单缓存（同时删除与业务表单关联的文件表单） 索引在表单表与文件表中共同保持 一致
	 * 
	 * @param recordId 主键id
	 * @param context
	 *            上下文
	 * @return 操作结果标记，TRUE为成功
	 */
	public  boolean deleteFormCache(String recordId, Context context)throws CommonException;

	/**
	 * 查询所有的表单缓存
	 * 
	 * @param context 上下文
	 * @return
	 * @throws CommonException
	 */
	public  List<FormCache> getFormCacheList(Context context) throws CommonException;

	/**
	 * 保存或更新文件缓存
	 * 
	 * @param fileId
	 *            文件缓存主键
	 * @param fileCache
	 *            文件缓存model
	 * @param context
	 *            上下文
	 * @throws CommonException 
	 */
	public boolean saveOrUpdateFileCache(String fileId, FileCache fileCache, Context context) throws CommonException;


}
