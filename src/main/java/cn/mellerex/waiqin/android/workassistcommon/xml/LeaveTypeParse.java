/*
 * Parses a leave-type list XML string into LeaveType objects. The holidayType start listener
 * creates the current leaveType, the id and title listeners fill it, and its end listener appends
 * it to leaveTypesList, which parse returns. RESULT_CODE starts at 605 and becomes 600 only when
 * the closing list tag is reached. On a SAXException the string is reparsed as an Errors document,
 * and the error text goes to RESULT_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.LeaveType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取请假类型 解析类
 * 
 */
public class LeaveTypeParse extends DefaultHandler {

	private LeaveType leaveType;
	/**
	 * Never cleared, so repeated parse calls on one instance append to the same list.
	 */
	private List<LeaveType> leaveTypesList = new ArrayList<LeaveType>();
	/**
	 * Filled from list/total during parse and kept separately; it is not compared with the number
	 * of items collected.
	 */
	private int leaveTypeCount = 0;
	public int RESULT_CODE = 605;
	public String RESULT_MSG = "";

	public List<LeaveType> parse(String xmlStr) {
		RootElement root = new RootElement("list");

		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});

		// 获取总记录条数
		Element elemTask = root.getChild("total");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveTypeCount = Integer.parseInt(body);
				}
			});
		}

		// 获取每行的数据
		Element elemBulletin = root.getChild("holidayType");
		if (elemBulletin != null) {
			elemBulletin.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					leaveType = new LeaveType();
				}
			});

			elemBulletin.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					leaveTypesList.add(leaveType);
				}
			});
		}

		// 请假类型id
		Element elemTmp = elemBulletin.getChild("id");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveType.id = body;
				}
			});
		}

		// 请假类型名称
		elemTmp = elemBulletin.getChild("title");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveType.title = body;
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
						RESULT_MSG = body;
					}
				});
			}
			try {
				// A second SAXException is dropped, and RESULT_MSG then stays empty.
				Xml.parse(xmlStr, root2.getContentHandler());
			} catch (SAXException ee) {
			}
		}
		return leaveTypesList;
	}

}
