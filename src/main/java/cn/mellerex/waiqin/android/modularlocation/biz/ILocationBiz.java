package cn.mellerex.waiqin.android.modularlocation.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularlocation.dto.LastLocationDto;
import cn.mellerex.waiqin.android.modularlocation.dto.LocationListDto;

import java.util.List;
import java.util.Map;

/**
 * 地址位置信息上传
 */
public interface ILocationBiz {

	/**
	 * 位置信息上传
	 * @throws CommonException
     */
	 List<String> uploadLocation(Map<String, String> maps) throws CommonException;
	
	/**
	 * 查询定位列表
	 * @param date
	 * @param max  最大条数
	 * @param lastId 最后一条记录ID
	 * @throws CommonException
	 */
	LocationListDto getLocationRecords(String date,int max,String lastId) throws CommonException;

	/**
	 * 远程通信协议
	 * @param locType
	 * @throws CommonException
     */
	Map<String,Object> get_location(String locType,String userId) throws CommonException;

	/**
	 * 获取员工位置信息
	 * @param userId 员工ID
	 * @throws CommonException
     */
	LastLocationDto getEmpLocation(String userId) throws CommonException;

	/**
	 * 获取员工轨迹集合
	 * @param userId 员工ID
	 * @param beginDate 开始时间
	 * @param endDate 结束时间
	 * @param locationBusiType 业务类型
	 * @throws CommonException
     */
	List<LastLocationDto> getEmpTrajectoryList(String userId, String beginDate, String endDate, String locationBusiType) throws CommonException;

}
