/*
 * Turns an XML string whose root is <list> into a list of OutlesType objects, one per <shopType>
 * child, using android.sax listeners registered before a single Xml.parse call. Each <shopType>
 * start creates the object in the shared reportType field. The text of its <id> and <title>
 * children fills that object, and the <shopType> end appends it. RESULT_CODE becomes 600 only when
 * the closing </list> is reached. If the first parse throws, the text is parsed again as an
 * <Errors> document so that ERROR_MSG can be filled from its <error> text.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.OutlesType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OutlesTypeParser extends DefaultHandler {
	private OutlesType reportType = null;
	/**
	 * Created once per instance, so calling parse again on the same object adds to the items
	 * already collected.
	 */
	private List<OutlesType> reportTypeList = new ArrayList<OutlesType>();

	/**
	 * 处理异常 601 失败
	 */
	public int RESULT_CODE = 601;

	/**
	 * 错误提示信息: ERROR_MSG
	 */
	public String ERROR_MSG = "";

	public List<OutlesType> parse(String text) {
		RootElement root = new RootElement("list");
		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// 正常获取，sate设置为结束状态600
				RESULT_CODE = 600;
			}
		});
		Element elemShopType = root.getChild("shopType");
		if (elemShopType != null) {
			elemShopType.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					reportType = new OutlesType();
				}
			});
			elemShopType.setEndElementListener(new EndElementListener() {

				public void end() {
					reportTypeList.add(reportType);
				}
			});
		}

		Element elemTmp = elemShopType.getChild("id");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					reportType.id = body;
				}
			});
		}
		elemTmp = elemShopType.getChild("title");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					reportType.title = body;
				}
			});
		}

		try {
			// A root other than <list>, or malformed text, raises SAXException here, which sends
			// control to the <Errors> fallback below.
			Xml.parse(text, root.getContentHandler());
		} catch (SAXException e) {
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						ERROR_MSG = body;
					}
				});
			}
			try {
				Xml.parse(text, errorRoot.getContentHandler());
			} catch (SAXException e1) {
				e1.printStackTrace();
			}
		}
		return reportTypeList;
	}
}
