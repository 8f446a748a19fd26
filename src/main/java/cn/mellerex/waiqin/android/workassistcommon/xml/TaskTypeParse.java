/*
 * Parses a list document of taskType elements into TaskType objects, each with an id from its id
 * attribute and a name from its child text, and reads the recordTotal count into total. The
 * currentNoticeType cursor is created at each taskType start tag, then appended and cleared at its
 * end tag. RESULT_CODE becomes 600 only after the list root closes. Otherwise it stays 601, and
 * ERROR_MSG may carry the text of an Errors/error element.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.TaskType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TaskTypeParse extends DefaultHandler {
	/**
	 * Never cleared, so a second parse on the same instance appends to the first result.
	 */
	public List<TaskType> list = new ArrayList<TaskType>();
	public TaskType currentNoticeType;
	public int RESULT_CODE = 601;
	public String ERROR_MSG = "";
	public int total = 0;

	public List<TaskType> parse(String xml) {
		RootElement root = new RootElement("list");

		// result code
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 600;
			}
		});

		Element eleElement = root.getChild("recordTotal");
		if (eleElement != null) {
			eleElement.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// recordTotal must hold a decimal integer: "5" sets total to 5.
					total = Integer.parseInt(body);
				}
			});
		}
		// taskType
		eleElement = root.getChild("taskType");
		eleElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				currentNoticeType = new TaskType();
				currentNoticeType.id = attributes.getValue("id");
			}
		});

		// treat </taskType> as an item separator:
		// store items in an array and start with a fresh one.
		eleElement.setEndElementListener(new EndElementListener() {
			public void end() {
				list.add(currentNoticeType);
				// Clearing the cursor detaches the field from the stored item, so later writes
				// through it cannot reach the appended TaskType.
				currentNoticeType = null;
			}
		});

		// name
		Element noticeTyElement = eleElement.getChild("name");
		if (noticeTyElement != null) {
			noticeTyElement.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currentNoticeType.name = body;
				}
			});
		}

		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// 测试是否包含了错误代码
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
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {
			}
		}

		return list;
	}
}
