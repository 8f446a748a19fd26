package cn.mellerex.common.library.biz;

import cn.mellerex.common.library.exception.CommonException;

import java.util.Map;

/**
 * 公共模块业务
 * 
 */
public interface ICommonBiz {
	/**
	 * 获取七牛token
	 * */
	Map<String, Object> getToken() throws CommonException;

	/**
	 * 获取视频剪切七牛token
	 * */
	Map<String, Object> getCutToken() throws CommonException;

	/**
	 * 通过上传的坐标获得地址
	 * 
	 * @return
	 */
	Map<String, Object> lnglat_to_address(String longitude, String latitude)
			throws CommonException;

	/**
	 * 通过上传的坐标获得真实坐标
	 * 
	 * @return
	 */
	Map<String, Object> baidu_to_real(String longitude, String latitude)
			throws CommonException;

	/**
	 * 获取定位位置
	 * 
	 * @param locType
	 *            ： COORD(经纬度) ADDRESS(地址) BOTH(经纬度，地址)
	 * @return
	 */
	Map<String, Object> get_location(String locType) throws CommonException;

	/**
	 * 通知上传位置信息
	 * 
	 * @param paramsmMap
	 */
	void upLoadLocation(Map<String, String> paramsmMap) throws CommonException;

	/**
	 * 通用上传表单
	 * 
	 * @param code
	 * @return
	 * @throws CommonException
	 */
	Map<String, Object> uploadForm(String code, Map<String, Object> maps)
			throws CommonException;
	
	/**
	 * 新的上传通用接口
	 * @param code
	 * @param maps
	 * @return
	 * @throws CommonException
	 */
	Map<String, Object>  newuploadForm(String code, Map<String, Object> maps)
			throws CommonException;

	/** 文件回执 */
	void File_return_receipt(String ticket, String recordId, String resourcesId)
			throws CommonException;

	/**
	 * 删除照片
	 * 
	 * @throws CommonException
	 */
	void delPhoto(String id, String delPhotoIds, String photes,
			String businessType) throws CommonException;

	/**
	 * 删除附件
	 * 
	 * @throws CommonException
	 */
	void delAttach(String id, String delAttachIds, String attachId,
			String businessType) throws CommonException;


}
