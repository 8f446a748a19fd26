/*
 * Parses a list document into a List of ReimApp summaries plus a total record count. Each
 * aExpenses element gets a new ReimApp at its opening tag, holding the id attribute. Its title,
 * money, applyTime, appTime and status children fill that object, and its closing tag appends it
 * to reimAppList. recordTotal is converted to an int and kept in a static field shared by every
 * instance. On a SAXException the text is parsed again for an Errors/error message, and the list
 * built up to that point is returned.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.ReimApp;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReimListParser extends DefaultHandler {

	/**
	 * 总记录数
	 */
	public static int totalSize = 0;
    /**
     * Created with the instance and never cleared by parse, so repeated calls on one instance keep
     * appending to the same list.
     */
    private List<ReimApp> reimAppList = new ArrayList<ReimApp>();
    private ReimApp reimApp = null;
    /**
     * Becomes 600 only at the list end tag and is never set back, so it reflects any earlier
     * successful call on this instance.
     */
    public int RESULT_CODE = 601;
    public String ERROR_MSG = "";

    public List<ReimApp> parse(String xml) {
        /* <list>xml根节点 */
        RootElement root = new RootElement("list");
        /* xml根节点list停止解析方法 */
        root.setEndElementListener(new EndElementListener() {
            public void end() {
                RESULT_CODE = 600;
            }
        });
        /* list元素节点的子元素recordTotal */
        Element elemTask = root.getChild("recordTotal");
        /* 节点上字符串结束方法 */
        if (elemTask != null) {
            elemTask.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                	// Integer.parseInt throws NumberFormatException rather than SAXException on
                	// empty or non-numeric text, so the catch below does not handle it.
                	ReimListParser.totalSize = Integer.parseInt(body);
                }
            });
        }

        /* <aExpenses>元素节点 */
        Element elemBulletin = root.getChild("aExpenses");
        /* 节点开始方法 */
        if (elemBulletin != null) {
            elemBulletin.setStartElementListener( new StartElementListener() {
                public void start(final Attributes attributes) {
                    // Each aExpenses opening tag starts a fresh object, so children of one record
                    // never change the previous one already in the list.
                    reimApp = new ReimApp();
                    reimApp.id = attributes.getValue("id");
                }
            });
            elemBulletin.setEndElementListener(new EndElementListener() {
                public void end() {
                	// The object is appended at the closing tag, after its child listeners have
                	// run; a record cut off by a parse error is therefore never added.
                	reimAppList.add(reimApp);
                }
            });
        }

        /* aExpenses元素节点的子元素title */
        Element elemTmp = elemBulletin.getChild("title");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                	reimApp.title = body;
                }
            });
        }
        
        /* aExpenses元素节点的子元素money */
        elemTmp = elemBulletin.getChild("money");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                	reimApp.money = body;
                }
            });
        }

        /* aExpenses元素节点的子元素applyTime */
        elemTmp = elemBulletin.getChild("applyTime");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                	reimApp.applyTime = body;
                }
            });
        }

        /* aExpenses元素节点的子元素appTime */
        elemTmp = elemBulletin.getChild("appTime");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                	reimApp.appTime = body;
                }
            });
        }
        /* aExpenses元素节点的子元素status */
        elemTmp = elemBulletin.getChild("status");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.status = body;
                }
            });
        }

        // Bad markup, or a root element other than list, raises SAXException; records completed
        // before the failure remain in the returned list.
        try {
            //execute start the parse
            Xml.parse(xml, root.getContentHandler());
		} catch (final SAXException e) {
			/* 执行错误,解析错误 */
			RootElement errorRoot = new RootElement("Errors");
			Element elemError = errorRoot.getChild("error");
			/* 节点上字符串结束方法 */
			if (elemError != null) {
				elemError.setEndTextElementListener(new EndTextElementListener() {
					public void end(final String body) {
						ERROR_MSG = body;
					}
				});
			}
			// Second pass over the same text looking for Errors/error; a failure here is ignored
			// and ERROR_MSG keeps its earlier value.
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {

			}
		}
		return reimAppList;
	}
}
