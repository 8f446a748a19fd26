package cn.mellerex.waiqin.android.modularsalesreport.biz;

import android.content.Context;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortGroupDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.List;
import java.util.Map;

/**
 * 包 名: cn.mellerex.waiqin.android.modularsalesreport.biz
 * 功 能: 销售上报的Biz类 
 */
public interface ISalesBiz
{
	/**
	 * 根据客户id查询客户信息
	 *
	 * @param customerId 客户Id
	 * @return map集合
	 * @throws CommonException
	 */
	public Map<String, Object> getCustomerInfoById(String customerId) throws CommonException;
	/**
	 * 获取销售上报记录的分页列表
	 *
	 * @param max  每页获取的记录数
	 * @param viFilterDto 查询条件
	 * @param auditState  作为isHide参数提交
	 * @return 返回值,销售上报记录分页列表
	 * @throws CommonException
	 */
	public SalesListDto getSalesRecords(int max, String lastId, VisitRecordFilterDto viFilterDto, String auditState) throws CommonException;
	
	/**
	 * 查询销售上报单详情
	 *
	 * @param saleNo 单号
	 * @return 返回值,销售上报单详情
	 * @throws CommonException
	 */
	public SalesDto getSalesDetail(String saleNo) throws CommonException;
	
	/**
	 * Fetches the product sort groups for the logged-in user's organisation from the server. The
	 * request carries only orgId and the session header, and it does not read or write the local
	 * product tables.
	 */
	public ProductSortGroupDto getProductList(Context context) throws CommonException;
	/**
	 * 批量插入商品
	 *
	 * @param productInfoDtos
	 * @param context
	 * @return boolean
	 * @throws CommonException
	 */
	public boolean insertProduct(List<ProductInfoDto> productInfoDtos, Context context) throws CommonException;
	/**
	 * 批量插入商品类型
	 *
	 * @param productSortDtos 商品类型数据
	 * @param context 
	 * @return boolean
	 * @throws CommonException
	 */
	public boolean insertProductSort(List<ProductSortDto> productSortDtos, Context context) throws CommonException;
	/**
	 * 查询商品类型结果
	 *
	 * @param context
	 * @param parentId 父类型Id
	 * @param id 类型Id
	 * @param flag
	 * @return List<ProductSortDto>
	 * @throws CommonException
	 */
	public List<ProductSortDto> getProductSortDtos(Context context, int parentId, int id, String flag) throws CommonException;
	/**
	 * 根据类型查询商品结果
	 *
	 * @param context
	 * @param id 产品类型id
	 * @param flag 标志位
	 * @return List<productInfoDto>
	 * @throws CommonException
	 */
	public List<ProductInfoDto> getProductInfoDtos(Context context, String id, String flag) throws CommonException;
	/**
	 * 根据产品编码查询商品
	 *
	 * @param context
	 * @param code 产品编码
	 * @return ProductInfoDto
	 * @throws CommonException
	 */
	public ProductInfoDto getProductInfoByCode(Context context, String code) throws CommonException;
	
}
