/*
 * Keeps products and a tree of product types, linked by each type's typeParent and each product's
 * ProductType id. Callers add types and products and then query by type. Queries scan the lists in
 * insertion order.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductMgr
{
	private List<ProductType> typeList = null;
	private List<Product> productList = null;	
	
	public ProductMgr()
	{
		typeList = new ArrayList<ProductType>();
		productList = new ArrayList<Product>();
	}	
	
	/**
	 * Empties both lists in place, so list references handed out earlier see the same empty lists.
	 */
	public void clear()
	{
		typeList.clear();
		productList.clear();
	}
	
	public int getProductSize()
	{
		return productList.size();
	}
	
	public void addType(ProductType p)
	{
		typeList.add(p);
	}
	
	public void addProduct(Product p)
	{
		productList.add(p);
	}

	/**
	 * 获取类型列表信息
	 * 
	 * @return
	 */
	public List<ProductType> getTypeList()
	{
		return typeList;		
	}
	
	/**
	 * 获取产品信息
	 * 
	 * @return
	 */
	public List<Product> getProductList()
	{
		return productList;
	}
	
	/**
	 * 通过类型ID得到类型信息
	 * 
	 * @param ID
	 * @return
	 */
	public ProductType getTypeByID(String ID)
	{
		ProductType result = null; 
		Iterator<ProductType> itr = typeList.iterator();
		while(itr.hasNext())
		{
			ProductType p = itr.next();
			// Stops at the first type with a matching id, so with duplicate ids only the earliest
			// added is found; if nothing matches, the result is null.
			if(p.id.equals(ID))
			{
				result = p;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 通过父ID得到该组下的所有子节点
	 * 
	 * @param ParentID
	 * @return
	 */
	public List<ProductType> getTypeByParentID(String ParentID)
	{
		List<ProductType> tmpTypeList = new ArrayList<ProductType>();
	
		for (ProductType g : typeList) 
		{
			if (ParentID.equals(g.typeParent)) {
				tmpTypeList.add(g);
			}
		}
		
		return tmpTypeList;
	}
	
	/**
	 * 通过类型ID得到该类型下的所有产品，"-1"表示全部产品
	 * 
	 * @param TypeID
	 * @return
	 */
	public List<Product> getProductByTypeID(String TypeID)
	{
		if ("-1".equals(TypeID)) {
			// Returns the internal product list itself, not a copy.
			return  productList;
		} else {
			return getLoopSubProductList(TypeID);
		}
	}
	
	/**
	 * 获取类型下所有子类型（含多次循环）的产品
	 * @param TypeID
	 * @return
	 */
	private List<Product> getLoopSubProductList(String TypeID) {
		
		List<Product> tmpList = new ArrayList<Product>();
		for(Product c : productList)
		{
			if(c.ProductType.equals(TypeID))
			{
				tmpList.add(c);
			}
		}
		
		// The type's own products come first, then each child type's products, depth first. For
		// example, with type 2 under type 1, product a of type 1 and product b of type 2, id "1"
		// gives [a, b].
		List<ProductType> typeList = getTypeByParentID(TypeID);
		for (int i = 0; i < typeList.size(); i ++) {
			tmpList.addAll(getLoopSubProductList(typeList.get(i).id));
		}
		return tmpList;
	}
}
