/*
 * Builds a list of OutletsInfo from an XML string with root <list>, reading an optional
 * <shopTotal> count and any number of <shop> entries. Listeners are attached to android.sax
 * elements first and fire during one Xml.parse call. Each <shop> start makes a fresh OutletsInfo
 * in the shared outletsInfo field, its child elements fill string fields, and its end appends it.
 * RESULT_CODE moves from 605 to 600 once </list> closes. totalSize holds the server's count, which
 * is read separately from the size of the returned list.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.OutletsInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 网点列表解析xml
 */
public class OutletsListParser extends DefaultHandler {
	private OutletsInfo outletsInfo;
	private List<OutletsInfo> outletsInfoList = new ArrayList<OutletsInfo>();
	/**
	 * Stays 605 unless the closing </list> is reached, so callers can tell a completed parse from
	 * one that stopped early or met another root.
	 */
	public int RESULT_CODE = 605;
	public int totalSize = 0;

	public List<OutletsInfo> parse(String text) {
		RootElement root = new RootElement("list");
		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});
		Element elemTotal = root.getChild("shopTotal");
		if(elemTotal != null){
			elemTotal.setEndTextElementListener(new EndTextElementListener(){
				@Override
				public void end(String body) {
					// For <shopTotal>25</shopTotal> this sets 25. Non-numeric text throws
					// NumberFormatException, which the SAXException handler below does not catch.
					totalSize = Integer.parseInt(body);
				}
			});
		}
		Element elemCustomers = root.getChild("shop");

		if (elemCustomers != null) {
			elemCustomers.setStartElementListener(new StartElementListener() {
				// A new object for each <shop> keeps entries from sharing fields; the child
				// listeners below write into whichever one is current.
				public void start(Attributes attr) {
					outletsInfo = new OutletsInfo();
				}
			});
			elemCustomers.setEndElementListener(new EndElementListener() {
				public void end() {
					outletsInfoList.add(outletsInfo);
				}
			});
			Element elemName = elemCustomers.getChild("id");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						outletsInfo.Id = body;
					}
				});
			}
			elemName = elemCustomers.getChild("shopName");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						outletsInfo.shopName = body;
					}
				});
			}
			elemName = elemCustomers.getChild("isOwer");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						outletsInfo.isOwer = body;
					}
				});
			}
			elemName = elemCustomers.getChild("longitude");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						outletsInfo.longitude = body;
					}
				});
			}
			elemName = elemCustomers.getChild("latitude");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						outletsInfo.latitude = body;
					}
				});
			}
			elemName = elemCustomers.getChild("place");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						outletsInfo.place = body;
					}
				});
			}
			elemName = elemCustomers.getChild("isLabel");
			if (elemName != null) {
				elemName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						outletsInfo.isLabel = body;
					}
				});
			}
		}
		try {
			// On SAXException, for example a root other than <list>, the text is parsed again
			// against an <Errors> root. Items added before the failure remain in the returned
			// list.
			Xml.parse(text, root.getContentHandler());
		} catch (SAXException e) {
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
					}
				});
			}
			try {
				Xml.parse(text, errorRoot.getContentHandler());
			} catch (SAXException e1) {
			}
		}
		return outletsInfoList;
	}
}
