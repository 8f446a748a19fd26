/*
 * Parses a notice-type list XML string into NoticeType objects held in the public list field, with
 * the advertised count stored in total. Each notificationType start creates currentNoticeType and
 * takes its id from the id attribute. The typeName listener fills the name, and the end listener
 * appends the object and clears the reference. RESULT_CODE changes from 601 to 600 when the
 * closing list tag is reached. On a SAXException, an Errors reparse stores the error text in
 * ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.NoticeType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NoticeTypeParse extends DefaultHandler {
	public NoticeType currentNoticeType;
	public int RESULT_CODE = 601;
	public int total = 0;
	public String ERROR_MSG = "";
	public List<NoticeType> list = new ArrayList<NoticeType>();

	public List<NoticeType> parse(String xmlStr) {
		RootElement root = new RootElement("list");

		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});

		// 获取总记录条数
		Element eleElement = root.getChild("notificationTypeTotal");
		if (eleElement != null) {
			eleElement.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					total = Integer.parseInt(body);
				}
			});
		}

		// 获取每行的数据
		eleElement = root.getChild("notificationType");
		eleElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				currentNoticeType = new NoticeType();
				// Attributes.getValue returns null when the element has no id attribute, so id is
				// null in that case.
				currentNoticeType.id = attributes.getValue("id");
			}
		});
		eleElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				list.add(currentNoticeType);
				// Clearing the reference between items means no object is reused across two
				// notificationType elements.
				currentNoticeType = null;
			}
		});

		Element noticeTyElement = eleElement.getChild("typeName");
		if (noticeTyElement != null) {
			noticeTyElement.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					currentNoticeType.typeName = body;
				}
			});
		}

		try {
			Xml.parse(xmlStr, root.getContentHandler());
		} catch (SAXException e) {
			RootElement root2 = new RootElement("Errors");

			Element elemTmp2 = root2.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						ERROR_MSG = body;
					}
				});
			}
			try {
				Xml.parse(xmlStr, root2.getContentHandler());
			} catch (SAXException ee) {
			}
		}
		return list;

	}
}
