/*
 * Turns a leave-application list XML string into LeaveApp objects using android.sax path
 * listeners. The holiday start listener creates the current leaveApp, the field listeners under
 * holiday fill it, and the holiday end listener appends it to leaveAppList, which parse returns.
 * RESULT_CODE changes from 601 to 600 only when the closing list tag is reached. If the parse
 * throws a SAXException, the same string is parsed again as an Errors document, and its error text
 * goes into ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.LeaveApp;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 我的请假列表 解析类
 * 
 */
public class LeaveAppParser extends DefaultHandler {
	/**
	 * Results accumulate here and are never cleared, so calling parse twice on one instance
	 * returns the items of both documents in one list.
	 */
	private List<LeaveApp> leaveAppList = new ArrayList<LeaveApp>();
	/**
	 * Current item, replaced at each holiday start; the field listeners below write into whichever
	 * object is current at that moment.
	 */
	private LeaveApp leaveApp = null;
	/**
	 * Static, so the last parsed total is shared by every instance and overwritten by each parse
	 * that sees a total element.
	 */
	public static int totalSize = 0;
	/**
	 * Stays 601 until the root end listener sets 600, so callers can read it after parse to tell a
	 * completed list document from a failed one.
	 */
	public int RESULT_CODE = 601;
	public String ERROR_MSG = "";

	public List<LeaveApp> parse(String xmlStr) {
		RootElement root = new RootElement("list");

		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});

		Element elemTask = root.getChild("total");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// The text must be a plain decimal integer for Integer.parseInt; for example,
					// a body of 12 gives 12.
					totalSize = Integer.parseInt(body);
				}
			});
		}

		Element elemBulletin = root.getChild("holiday");
		if (elemBulletin != null) {
			elemBulletin.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					leaveApp = new LeaveApp();
				}
			});

			elemBulletin.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// android.sax fires a parent's end only after its children end, so the item is
					// appended with all its fields set.
					leaveAppList.add(leaveApp);
				}
			});
		}

		// 列表本地标识
		Element elemTmp = elemBulletin.getChild("id");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.id = body;
				}
			});
		}

		// 申请人姓名
		elemTmp = elemBulletin.getChild("ower");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.ower = body;
				}
			});
		}

		// 申报时间
		elemTmp = elemBulletin.getChild("beginTime");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.beginTime = body;
				}
			});
		}

		// 状态
		elemTmp = elemBulletin.getChild("state");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.state = body;
				}
			});
		}

		// 请假类型
		elemTmp = elemBulletin.getChild("holidayType");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.holidayType = body;
				}
			});
		}
		
		// 请假类型ID
		elemTmp = elemBulletin.getChild("holidayTypeId");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.holidayTypeId = body;
				}
			});
		}

		// 审核人姓名
		elemTmp = elemBulletin.getChild("checker");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.checker = body;
				}
			});
		}

		// 当前审批人ID
		elemTmp = elemBulletin.getChild("curCheckerID");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.curCheckerID = body;
				}
			});
		}

		// A root other than list makes the android.sax root handler throw a SAXException, which
		// sends the string to the Errors fallback below.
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
				// A second failure is swallowed, so ERROR_MSG stays empty and the returned list
				// holds whatever the first pass appended.
				Xml.parse(xmlStr, root2.getContentHandler());
			} catch (SAXException ee) {
			}
		}
		return leaveAppList;

	}
}
