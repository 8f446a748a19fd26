/*
 * Extracts sold products from an <info> document: each <sales> entry inside <salesInfoList>
 * becomes a Product carrying productId, productName and count, with count stored in num. There is
 * no <Errors> fallback. Any SAXException is rethrown wrapped in a RuntimeException, so callers get
 * either the full list or an unchecked exception.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Product;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductSelledParser extends DefaultHandler {
	private List<Product> productsList = new ArrayList<Product>();
	private Product product;
	/**
	 * Becomes 600 when </info> closes. A failed parse throws instead of returning, so after a
	 * normal return the value is 600.
	 */
	public int RESULT_CODE = 605;
	public int total = 0;

	public List<Product> parse(String xml) {
		RootElement root = new RootElement("info");
		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});
		 Element salesInfoList = root.getChild("salesInfoList");
		 if (salesInfoList != null) {
		 // Only a <sales> nested directly under <info><salesInfoList> is matched; a <sales>
		 // anywhere else is ignored.
		 Element elemCustomers = salesInfoList.getChild("sales");

			if (elemCustomers != null) {
				elemCustomers.setStartElementListener(new StartElementListener() {

					@Override
					public void start(Attributes attr) {
						product = new Product();
					}
				});
				elemCustomers.setEndElementListener(new EndElementListener() {
					@Override
					public void end() {
						productsList.add(product);
					}
				});

				Element id = elemCustomers.getChild("productId");
				if (id != null) {
					id.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							product.productID = body;
						}
					});
				}

				Element planType = elemCustomers.getChild("productName");
				if (planType != null) {
					planType.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							product.productName = body;
						}
					});
				}

				Element planDate = elemCustomers.getChild("count");
				if (planDate != null) {
					planDate.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							// The count text, such as "3", is stored unchanged as the string num.
							product.num = body;
						}
					});
				}
			}
		 }
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// Wrapping turns the checked SAXException into an unchecked one, so parse needs no
			// throws clause and callers must catch RuntimeException to handle bad input.
			throw new RuntimeException(e);
		}
		return productsList;
	}
}
