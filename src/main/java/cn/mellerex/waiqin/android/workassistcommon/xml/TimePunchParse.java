/*
 * Turns an attendance-time XML reply into a list of TimePunchInfo objects, using Android's
 * path-based SAX listeners. parse first registers listeners on the tree
 * info/attType/{from,to}/..., then reads the string once. During that pass each attType start
 * creates a fresh object, each nested text element fills one of its fields, and each attType end
 * appends it to the list. If the pass throws, the same string is read again as an Errors/error
 * document to fill ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.TimePunchInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TimePunchParse extends DefaultHandler {

	public static int totalSize = 0;

	/**
	 * Gets one entry each time an attType element closes. It is never cleared, so repeated parse
	 * calls on one instance append to the same list.
	 */
	private List<TimePunchInfo> times = new ArrayList<TimePunchInfo>();

	/**
	 * The record being filled. Every from/to listener writes into whichever object the latest
	 * attType start created.
	 */
	private TimePunchInfo timepunchInfo = null;

	// 结果码
	public int RESULT_CODE = 601;
	
	/**
	 * RESULT_CODE keeps its initial 601 unless the info root closes, which sets it to 600.
	 * ERROR_MSG stays empty unless the fallback pass finds an error element.
	 */
	public String ERROR_MSG = "";

	// 解析
	public List<TimePunchInfo> parse(String xmlString) {

		RootElement root = new RootElement("info"); // 解析XML根元素

		if (root != null) {

			// 设置根节点的事件处理
			root.setEndElementListener(new EndElementListener() {
				public void end() {
					// This runs only after the whole info element has been read, so 600 means the
					// document reached its closing root tag.
					RESULT_CODE = 600;
				}
			});

			// 添加考勤类型元素
			Element elemTmp = root.getChild("attType");
			if (elemTmp != null) {
				elemTmp.setStartElementListener(new StartElementListener() {
					public void start(Attributes attr) {
						timepunchInfo = new TimePunchInfo();
					}
				});

				elemTmp.setEndElementListener(new EndElementListener() {
					public void end() {
						times.add(timepunchInfo);
					}
				});

				// fromRecord

				Element from = elemTmp.getChild("from");
				if (from != null) {
					Element fieldElem = from.getChild("fromTime");
					fieldElem.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							timepunchInfo.fromTime = body;
						}

					});
					fieldElem = from.getChild("fromEnable");
					fieldElem.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							timepunchInfo.fromEnable = body;
						}

					});

					fieldElem = from.getChild("fromFlag");
					fieldElem.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							timepunchInfo.fromFlag = body;
						}

					});
					// Both from and to contain a completeDate element. Listeners are bound by
					// path, so this one fills fromcompleteDate and the one under to fills
					// tocompleteDate.
					fieldElem = from.getChild("completeDate");
					fieldElem.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							timepunchInfo.fromcompleteDate = body;
						}

					});
					
				}
				
				// toRecord
				Element To = elemTmp.getChild("to");
				if (To != null) {
					Element toTime = To.getChild("toTime");
					toTime.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							timepunchInfo.toTime = body;
						}

					});
					
					Element toEnable = To.getChild("toEnable");
					toEnable.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							timepunchInfo.toEnable = body;
						}

					});
					
					Element toFlag = To.getChild("toFlag");
					toFlag.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							timepunchInfo.toFlag = body;
						}

					});
					Element tocompleteDate = To.getChild("completeDate");
					tocompleteDate.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							timepunchInfo.tocompleteDate = body;
						}

					});
					
				}

				
				
				
			}
		}

		// 解析xml
		try {
			// A document whose root is not info, such as an Errors reply, makes the root handler
			// throw here and sends control to the fallback. Records appended before the failure
			// stay in the list.
			Xml.parse(xmlString, root.getContentHandler());
		} catch (Exception e) {
			// 按错误格式重新解析
			RootElement errorRoot = new RootElement("Errors"); // 解析XML根元素
			Element elemTmp = errorRoot.getChild("error");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						ERROR_MSG = body;
					}
				});
			}

			try {
				// This pass only extracts the error text; its own failure is swallowed and leaves
				// ERROR_MSG empty.
				Xml.parse(xmlString, errorRoot.getContentHandler());
			} catch (Exception e2) {
			}
		}
		Log.d("WorkAssist", times.toString());
		return times;
	}

}
