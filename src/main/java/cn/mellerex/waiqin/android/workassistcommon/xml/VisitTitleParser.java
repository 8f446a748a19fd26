/*
 * Parses a list of visit titles. Each visitTitle element under the list root becomes a VisitTitle
 * with its id attribute and title text, and is appended to reportTypeList when the element closes.
 * Reaching the closing list tag sets RESULT_CODE to 600. On a parse exception the text is reparsed
 * as an Errors document, and its error text goes to ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.VisitTitle;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 标题:XML解析器 <br>
 * 说明: 此方法可以解析返回的XML
 * 
 */
public class VisitTitleParser extends DefaultHandler {
	private VisitTitle reportType = null;
	/**
	 * Never reassigned or cleared, so repeated parse calls on one instance append to the same
	 * list, which parse returns; it is never null.
	 */
	private List<VisitTitle> reportTypeList = new ArrayList<VisitTitle>();
	/**
	 * 返回的结果状态码，600表示成功
	 */
	public int RESULT_CODE = 601;
	public String ERROR_MSG = "";

	/**
	 * An empty list with RESULT_CODE unchanged means no complete list document was read, and
	 * ERROR_MSG may then hold the error text.
	 */
	public List<VisitTitle> parse(String xml) {
		RootElement root = new RootElement("list");

		// 数据内容的根节点
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				VisitTitleParser.this.RESULT_CODE = 600;
			}
		});

		android.sax.Element elemBulletin = root.getChild("visitTitle"); // 基本信息的根节点
		if (elemBulletin != null) {
			// ①item节点处理
			elemBulletin.setStartElementListener(new StartElementListener() { // item节点的id属性
						public void start(Attributes attributes) {
							reportType = new VisitTitle();
							reportType.id = attributes.getValue("id");
						}
					});

			// ②添加对象到list
			elemBulletin.setEndElementListener(new EndElementListener() {
				public void end() {
					// Adds the object created by the start listener for this same element, so
					// items keep document order.
					reportTypeList.add(reportType);
				}
			});
		}
		android.sax.Element elemTmp = elemBulletin.getChild("title");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					reportType.title = body;
				}
			});
		}

		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException ex) {
			// 解析失败时按错误报文重新解析
			root = new RootElement("Errors");

			elemTmp = root.getChild("error");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						VisitTitleParser.this.ERROR_MSG = body;
					}
				});
			}
			try {
				// This fallback only fills ERROR_MSG and never changes RESULT_CODE. A second
				// failure is only printed, not reported to the caller.
				Xml.parse(xml, root.getContentHandler());
			} catch (SAXException ex1) {
				ex1.printStackTrace();
			}
		}

		return reportTypeList;
	}
}
