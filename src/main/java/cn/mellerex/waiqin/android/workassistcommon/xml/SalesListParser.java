/*
 * Turns a sales-list XML string into SalesInfo objects, each carrying the Product entries nested
 * under it. It registers android.sax listeners on a list/data/productInfo path tree and then makes
 * a single Xml.parse call. Start listeners create the current SalesInfo or Product, text listeners
 * fill its fields, and end listeners append it to its parent list. So the two cursor fields are
 * always set before any child text arrives. total receives the dataTotal count, and RESULT_CODE
 * reports whether the whole document was read.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Product;
import cn.mellerex.waiqin.android.workassistcommon.dto.SalesInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SalesListParser extends DefaultHandler {	
	/**
	 * Cursors for the data and productInfo elements currently open, replaced at each start tag. A
	 * productInfo is therefore appended to the SalesInfo of its enclosing data element.
	 */
	private SalesInfo salesInfo;
	private Product product;
	/**
	 * Created once per parser and never cleared, so calling parse twice on one instance appends
	 * the second document's items after the first's.
	 */
	private List<SalesInfo> salesInfoList = new ArrayList<SalesInfo>();
	public int RESULT_CODE = 605;
	public int total = 0;
	public List<SalesInfo> parse(String xml) {
		RootElement root = new RootElement("list");
		//结果
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				// Runs only when the closing list tag is reached, so RESULT_CODE stays at 605
				// whenever parsing stops earlier.
				RESULT_CODE = 600;
			}
		});
		//信息总数
		Element elemTotal = root.getChild("dataTotal");
		if(elemTotal != null){
			elemTotal.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// The body must be a decimal integer: "37" sets total to 37. An empty or
					// non-numeric body throws NumberFormatException, which is not a SAXException.
					total = Integer.parseInt(body);
				}
			});
		}

		//data
		Element elemCustomers = root.getChild("data");
		if (elemCustomers != null) {
			// call when a <data>tag is encounted
			elemCustomers.setStartElementListener(new StartElementListener() {
				public void start(Attributes attr) {
					salesInfo = new SalesInfo();
				}
			});
			
			// treat </data> as an item separator:
			// store items in an array and start with a fresh one.
			elemCustomers.setEndElementListener(new EndElementListener() {
				// Adds the object the start listener created. Fields whose element is absent from
				// that data element keep their SalesInfo defaults.
				public void end() {
					salesInfoList.add(salesInfo);

				}
			});
			//id
			Element elemName = elemCustomers.getChild("id");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						salesInfo.id = body;
					}
				});
			}
			
			//createDate
			elemName = elemCustomers.getChild("createDate");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						salesInfo.createDate = body;
					}
				});
			}
			
			//price
			elemName = elemCustomers.getChild("price");
			// Only a price directly under data lands here. The price inside productInfo is a
			// separate path, handled further down, and goes to Product.price.
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						salesInfo.price = body;
					}
				});
			}
					
			//shopName
			elemName = elemCustomers.getChild("shopName");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						salesInfo.shopName = body;
					}
				});
			}
			
			//List<ProductInfo>
			Element elemTask = elemCustomers.getChild("productInfo");
			if (elemTask != null) {
				// call when a <productInfo> tag is encounted
				elemTask.setStartElementListener(new StartElementListener() {
					public void start(Attributes attr) {
						product = new Product();
					}
				});

				// treat </productInfo> as an item separator:
				// store items in an array and start with a fresh one.
				elemTask.setEndElementListener(new EndElementListener() {
					public void end() {
						// Appends to the list held by the current SalesInfo, so a data element
						// with three productInfo children yields three products.
						salesInfo.products.add(product);
					}
				});
				
				//获取productinfo的id子节点productID
				Element id = elemTask.getChild("productId");
				if (id != null) {
					id.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							product.productID = body;
						}
					});
				}

			}
			//获取productinfo的productName子节点
			Element elemTime = elemTask.getChild("productName");
			// Registered on the productInfo element, so this and the price and num listeners below
			// fire only for children of productInfo, not of data.
			if (elemTime != null) {
				elemTime.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						product.productName = body;
					}
				});
			}

			//获取productinfo的price子节点
			Element elemEndTime = elemTask.getChild("price");
			if (elemEndTime != null) {
				elemEndTime.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						product.price = body;
					}
				});
			}
			
			//获取productinfo的num子节点
			elemEndTime = elemTask.getChild("num");
			if (elemEndTime != null) {
				elemEndTime.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						product.num = body;
					}
				});
			}
			
		}
		try {
			// Listeners fire in document order during this one call. Items completed before a
			// parse error stay in salesInfoList and are still returned.
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// 测试是否包含了错误代码
			RootElement errorRoot = new RootElement("Errors");
			// The fallback reparses the same text against an Errors root. Its error listener has
			// an empty body, so this path leaves RESULT_CODE at 605 and the returned list as it
			// was.
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
					}
				});
			}
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {
			}
		}
		return salesInfoList;
	}
}
