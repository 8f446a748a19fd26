/*
 * Implements the sales-report business calls. The remote calls post form parameters, with the
 * login session id as a header, to server endpoints and parse the reply into a DTO or a map. The
 * local calls copy product and product-type records between DTOs and an on-device database through
 * DAOs. insertProduct and insertProductSort replace a whole local table with the given list, and
 * the query methods read those tables back. Database failures come out as CommonException database
 * errors 4001 or 4004.
 */
package cn.mellerex.waiqin.android.modularsalesreport.biz.impl;

import android.content.Context;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.db.entity.Product;
import cn.mellerex.common.library.db.entity.ProductSort;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductDao;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortDao;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortGroupDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 包 名: cn.mellerex.waiqin.android.modularsalesreport.biz.impl
 */
public class SalesBizImpl implements ISalesBiz
{

	/**
	 * Each method that uses this field first assigns a new DAO built from the Context it was
	 * given, so no DAO state carries from one call to the next.
	 */
	private ProductSortDao productSortDao;
	private ProductDao productDao;

	@Override
	public ProductSortGroupDto getProductList(Context context) throws CommonException
	{
		// 构建查询参数
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		// The product list is scoped to the organization id of the logged-in user, read from
		// LoginInfo with the given Context.
		nameValuePairs.put("orgId", LoginInfo.getOrgId(context));

		// 构造json返回结果所需解析类的class对象
		Class<ProductSortGroupDto> clazz = ProductSortGroupDto.class;

		Map<String, String> headerMap = new HashMap<>();
		// Every remote call in this class sends the shared URLs.jsessionId as the x-session-id
		// header to identify the logged-in session.
		headerMap.put("x-session-id", URLs.jsessionId);
		try
		{
			// 对返回结果进行解析
			return (ProductSortGroupDto) OKHttpUtils.okHttpRequestPostObject(headerMap,URLs.NEW_COMMON_HTTP_URL + "priv/product/productList", nameValuePairs, clazz);

		}
		catch (CommonException e)
		{
			// The CommonException from OKHttpUtils is rethrown unchanged, so the caller sees the
			// original request or parse failure.
			throw e;
		}

	}
	
	/**
	 * A null or empty list returns false without opening the database. Otherwise the stored
	 * products are replaced by the list and true is returned, but only if no read, delete or
	 * insert step threw. Any exception is printed and turned into database error 4001.
	 */
	@Override
	public boolean insertProduct(List<ProductInfoDto> productInfoDtos, Context context) throws CommonException
	{
		boolean flag = false;
		if(productInfoDtos != null && productInfoDtos.size() > 0)
		{
			productDao = new ProductDao(context);
			try
			{
				List<Product> contactUsers = productDao.findAll();
				if (contactUsers != null && contactUsers.size() > 0)
				{
					// Clearing the table first makes the stored products exactly the given list,
					// with no leftovers from an earlier sync.
					productDao.deleteProductAll();
				}
				
				for (ProductInfoDto productInfoDto : productInfoDtos)
				{
					// These eight fields are the only ones persisted. getProductInfoDtos later
					// rebuilds dealPrice from salesPrice and sets productNum back to 0.
					Product entity = new cn.mellerex.common.library.db.entity.Product();
					entity.setId(productInfoDto.getProductId());
					entity.setName(productInfoDto.getProductName());
					entity.setCode(productInfoDto.getCode());
					entity.setNorm(productInfoDto.getNorm());
					entity.setSalesPrice(productInfoDto.getSalesPrice());
					entity.setUnit(productInfoDto.getUnit());
					entity.setProductTypeId(productInfoDto.getProductTypeId());
					entity.setProductCode(productInfoDto.getProductCode());
					productDao.insert(entity);//创建新的数据
				}
			
				
			} catch (Exception e) {
				e.printStackTrace();
				throw CommonException.database(4001);
			}
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean insertProductSort(List<ProductSortDto> productSortDtos, Context context) throws CommonException
	{
		// This method follows the same pattern as insertProduct: an empty or null list returns
		// false, any failure becomes error 4001, and success replaces the whole product-type
		// table.
		boolean flag = false;
		if(productSortDtos != null && productSortDtos.size() > 0)
		{
			productSortDao = new ProductSortDao(context);
			try
			{
				List<ProductSort> contactGroups = productSortDao.findAll();
				if (contactGroups != null && contactGroups.size() > 0)
				{
					productSortDao.deleteProductSortAll();
				}
				
				for (ProductSortDto productSortDto : productSortDtos)
				{
					ProductSort entity = new ProductSort();
					// The type id is stored in the id column and the parent in parentId;
					// getProductSortDtos queries these two columns.
					entity.setId(productSortDto.getProductTypeId());
					entity.setName(productSortDto.getProductTypeName());
					entity.setParentId(productSortDto.getParentId());
					entity.setSort(productSortDto.getSort());
					productSortDao.insert(entity);//创建新的数据
				}
			
				
			} catch (Exception e) {
				e.printStackTrace();
				throw CommonException.database(4001);
			}
			flag = true;
		}
		return flag;
	}


	/**
	 * The flag selects the query. For example, the children flag with id 5 returns the rows whose
	 * parentId is "5", ordered by sort. The parents flag matches the parentId argument against the
	 * id column, so it returns the parent type's own row. An empty flag returns every row, and any
	 * other flag runs no query and yields an empty list.
	 */
	@Override
	public List<ProductSortDto> getProductSortDtos(Context context, int parentId, int id, String flag)
			throws CommonException {

		productSortDao = new ProductSortDao(context);
		List<ProductSortDto> productSortDtos = new ArrayList<ProductSortDto>();
		try {
			List<ProductSort> productSorts = null;
			if ("contact_find_parents_users_us_by_childern_id".equals(flag)) {
				productSorts = productSortDao.findAllByWhere("id", parentId + "", "sort");
			} else if ("contact_find_children_users_by_parents_id".equals(flag)) {
				productSorts = productSortDao.findAllByWhere("parentId", id + "","sort");
			} else if (StringUtils.isEmpty(flag)) {
				productSorts = productSortDao.findAll();
			}
			// The method returns an empty list, never null, when nothing matches.
			if (productSorts != null && productSorts.size() > 0)
			{
				for (ProductSort productSort : productSorts)
				{
					ProductSortDto contactGroupDto = new ProductSortDto();
					contactGroupDto.setProductTypeId(productSort.getId());
                    contactGroupDto.setProductTypeName(productSort.getName());
                    contactGroupDto.setParentId(productSort.getParentId());
                    contactGroupDto.setSort(productSort.getSort());
					productSortDtos.add(contactGroupDto);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw CommonException.database(4001);
		}
		return productSortDtos;
	}
	/**
	 * A type of "contact_find_department_users" returns the products whose productTypeId equals
	 * id. A type of "add_group_icon" does a LIKE search on the name, so id "tea" becomes "%tea%".
	 * Any other type returns all products. Every branch orders the results by id descending. A
	 * null type throws inside the try and surfaces as error 4001.
	 */
	@Override
	public List<ProductInfoDto> getProductInfoDtos(Context context,String id,String type)
			throws CommonException {

		productDao = new ProductDao(context);
		List<ProductInfoDto> contactuserDtoList = new ArrayList<ProductInfoDto>();
		try
		{
			List<Product> contactUsers ;
			if(type.equals("contact_find_department_users"))
			{
				contactUsers = productDao.findAllByWhere("productTypeId",id,"id DESC");
			}
			else if(type.equals("add_group_icon")){
				contactUsers = productDao.findAllByWherelike("name","%" + id + "%","id DESC");
			}else
				{
				contactUsers = productDao.findAll("id DESC");
			}
			if (contactUsers != null && contactUsers.size() > 0)
			{
				for (Product contactUser : contactUsers)
				{
					ProductInfoDto contactUserDto = new ProductInfoDto();
					contactUserDto.setProductId(contactUser.getId());
					contactUserDto.setProductName(contactUser.getName());
					contactUserDto.setSalesPrice(contactUser.getSalesPrice());
					// Each returned entry starts with its deal price equal to the stored sales
					// price and a productNum of 0.
					contactUserDto.setDealPrice(contactUser.getSalesPrice());
					contactUserDto.setUnit(contactUser.getUnit());
					contactUserDto.setCode(contactUser.getCode());
					contactUserDto.setNorm(contactUser.getNorm());
					contactUserDto.setProductTypeId(contactUser.getProductTypeId());
					contactUserDto.setProductNum(0);
					contactUserDto.setProductCode(contactUser.getProductCode());
					contactuserDtoList.add(contactUserDto);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw CommonException.database(4001);
		}
		return contactuserDtoList;
	}
	@Override
	public ProductInfoDto getProductInfoByCode(Context context,String code)
			throws CommonException {
		// This method returns null when no product has the code. Any failure, including a bad
		// price below, becomes database error 4004.
		productDao = new ProductDao(context);
		ProductInfoDto pinfoDto = null;
		try
		{
			Product product = productDao.getProductByCode(code);
			if (product != null)
			{
				pinfoDto = new ProductInfoDto();
				pinfoDto.setProductId(product.getId());
				pinfoDto.setProductName(product.getName());
				pinfoDto.setSalesPrice(product.getSalesPrice());
				pinfoDto.setDealPrice(product.getSalesPrice());
				pinfoDto.setUnit(product.getUnit());
				pinfoDto.setCode(product.getCode());
				pinfoDto.setNorm(product.getNorm());
				pinfoDto.setProductTypeId(product.getProductTypeId());
				pinfoDto.setProductNum(0);
				// The sales price is parsed, rounded to two decimals via "%.2f", then parsed
				// again, e.g. "12.345" gives 12.35. Formatting always uses a decimal point,
				// whatever the device locale. A null or non-numeric price throws here and is
				// reported as database error 4004.
				double d=Double.parseDouble(String.format(Locale.US,"%.2f",Double.parseDouble(product.getSalesPrice())));
				// The product count here is 0, so priceSum becomes "0.0" for any finite price. The
				// rounding above still fails on a price that cannot be parsed.
				pinfoDto.setPriceSum((0 * d)+"");
				pinfoDto.setProductCode(product.getProductCode());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw CommonException.database(4004);
		}
		return pinfoDto;

		
	}
	
	@Override
	public Map<String, Object> getCustomerInfoById(String customerId) throws CommonException
	{
		// The boolean passed to okHttpRequestPostMap is given as true here. The raw Map result is
		// cast unchecked, so the types of its entries are not verified here.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("customerId", customerId);

		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("x-session-id", URLs.jsessionId);
		Map<String, Object> list = null;
		try
		{
			Map map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/common/customerInfo", maps,true);
			list = (Map<String, Object>)map;
		}catch (CommonException e)
		{
			throw e;
		}

		return list;
	}

	@Override
	public SalesListDto getSalesRecords(int max, String lastId, VisitRecordFilterDto viFilterDto, String auditState)
			throws CommonException
	{
		// 构建查询参数
		Map<String, String> nameValuePairs = new HashMap<String, String>();

		// The filter must be non-null. The sales dates are sent exactly as given, while typeId and
		// typeName carry the beginDate and endDate bounds.
		nameValuePairs.put("salesBeginDate",viFilterDto.getCreateDate());
		nameValuePairs.put("salesEndDate",viFilterDto.getEndDate());

		if(StringUtils.isNotEmpty(viFilterDto.getTypeId()))
		{
            // A non-empty begin value D becomes "D 00:00:00" and an end value becomes "D
            // 23:59:59", so the range covers both whole days. Empty values are sent unchanged.
            nameValuePairs.put("beginDate", viFilterDto.getTypeId() + " 00:00:00");
		}
		else
		{
            nameValuePairs.put("beginDate",viFilterDto.getTypeId());
		}
		if(StringUtils.isNotEmpty(viFilterDto.getTypeName()))
		{
            nameValuePairs.put("endDate", viFilterDto.getTypeName() + " 23:59:59");
		}
		else
		{
            nameValuePairs.put("endDate",viFilterDto.getTypeName());
		}

        nameValuePairs.put("customerId",viFilterDto.getCusId());
        nameValuePairs.put("recordNo",viFilterDto.getFollowName());
        nameValuePairs.put("isHide",auditState);
        // Paging is keyset-style: getNum is the page size (for example, 20 becomes "20") and
        // lastId marks where the previous page ended.
        nameValuePairs.put("getNum",max+"");
        nameValuePairs.put("lastId",lastId);

		// 构造json返回结果所需解析类的class对象
		Class<SalesListDto> clazz = SalesListDto.class;
		// 构造请求的header并发送
		try
		{
			Map<String, String> headerMap = new HashMap<>();
			headerMap.put("x-session-id", URLs.jsessionId);
			// 对返回结果进行解析

			SalesListDto list = (SalesListDto) OKHttpUtils.okHttpRequestPostObject(headerMap,URLs.NEW_COMMON_HTTP_URL + "priv/product/salesUploadList",nameValuePairs, clazz);
			return list;
		}
		catch (CommonException e)
		{
			// Unlike the other remote calls, this one prints the stack trace before rethrowing.
			e.printStackTrace();
			throw e;
		}

	}

	@Override
	public SalesDto getSalesDetail(String saleNo) throws CommonException
	{
		// 构建查询参数
		Map<String, String> nameValuePairs = new HashMap<String, String>();

		// The sale number is sent as recordNo, the same parameter name that getSalesRecords fills
		// from the filter's follow name.
		nameValuePairs.put("recordNo",saleNo);

		// 构造json返回结果所需解析类的class对象
		Class<SalesDto> clazz = SalesDto.class;
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("x-session-id", URLs.jsessionId);
		try
		{
			// 对返回结果进行解析
			return (SalesDto) OKHttpUtils.okHttpRequestPostObject(headerMap,URLs.NEW_COMMON_HTTP_URL + "priv/product/salesUploadDetail", nameValuePairs, clazz);

		}
		catch (CommonException e)
		{
			throw e;
		}
	}
}
