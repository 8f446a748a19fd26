/*
 * Parses a <list> of <title> entries into PatrolType objects and records the <titleTotal> count in
 * total. Each id comes from the title's id attribute and each name from a child <titleName>.
 * Parsing uses Android's android.sax listeners. When the first pass throws, the text is re-read as
 * an <Errors> document.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.PatrolType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PatrolTypeParser extends DefaultHandler {
	public List<PatrolType> list = new ArrayList<PatrolType>();
	public PatrolType patrolType;
	/**
	 * 601 until </list> closes, then 600.
	 */
	public int RESULT_CODE = 601;
	public String ERROR_MSG = "";
	public int total = 0;

	public List<PatrolType> parse(String xml) {
		RootElement root = new RootElement("list");
		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});
		Element eleElement = root.getChild("titleTotal");
		if (eleElement != null) {
			eleElement.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// Expects a decimal integer; for example a body of "12" sets total to 12.
					total = Integer.parseInt(body);
				}
			});
		}
		eleElement = root.getChild("title");
		eleElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				patrolType = new PatrolType();
				// getValue returns null when the title has no id attribute, so id may be null.
				patrolType.id = attributes.getValue("id");
			}
		});
		eleElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				list.add(patrolType);
				// Cleared after each title, so the next title's name can only land in the fresh
				// object created by the start listener.
				patrolType = null;
			}
		});
		Element noticeTyElement = eleElement.getChild("titleName");
		if(noticeTyElement != null){
			noticeTyElement.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					patrolType.name = body;
				}
			});
		}
		try {
			Xml.parse(xml, root.getContentHandler());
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
			// A second failure is swallowed; ERROR_MSG then stays empty and RESULT_CODE stays 601.
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {
			}
		}
		return list;
	}

}
