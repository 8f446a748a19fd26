/*
 * Reads a report list XML string into a list of ReportInfo objects, together with a record count.
 * Listeners registered on List/recordTotal and List/filing are driven by one Xml.parse pass: each
 * filing start creates a ReportInfo, its children's text listeners fill it, and its end appends it
 * to dailyList. On a SAXException the document is parsed again against an Errors root, but that
 * pass stores nothing.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.ReportInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReportListParser extends DefaultHandler {
    /**
     * 605 until the closing List root tag is reached, then 600; the error path does not change it.
     */
    public int RESULT_CODE = 605;
    /**
     * Parsed with Integer.parseInt straight from the recordTotal text, so
     * <recordTotal>42</recordTotal> gives 42, while whitespace or non-digits raise
     * NumberFormatException.
     */
    public int total = 0;

    /**
     * Created once per parser and only ever appended to, so a second parse call on the same
     * instance returns the earlier entries as well.
     */
    private List<ReportInfo> dailyList = new ArrayList<ReportInfo>();

    private ReportInfo daily = null;

    public List<ReportInfo> parse(String xml) {
        // 1、定义XML文档节点的路径，及解析顺序所对应的事件监听器
        RootElement root = new RootElement("List");
        root.setEndElementListener(new EndElementListener() {// 解析结束

            @Override
            public void end() {
                RESULT_CODE = 600;
            }
        });

        Element elemTotal = root.getChild("recordTotal");
        if (elemTotal != null) {
            elemTotal.setEndTextElementListener(new EndTextElementListener() {

                public void end(String body) {
                    total = Integer.parseInt(body);
                }
            });
        }

        Element elemBulletin = root.getChild("filing");
        if (elemBulletin != null) {
            elemBulletin.setStartElementListener(new StartElementListener() {// 开始解析
                @Override
                public void start(Attributes attributes) {
                    // id comes from the filing element's attribute and is null when that attribute
                    // is missing.
                    daily = new ReportInfo();
                    daily.id = attributes.getValue("id");

                }
            });

            elemBulletin.setEndElementListener(new EndElementListener() {// 结束解析
                @Override
                public void end() {
                    // Appended only at the closing filing tag, so a filing cut off by a parse
                    // failure is not included.
                    dailyList.add(daily);
                }
            });
        }

        // Unlike the detail parser, the user name here is read from a user child rather than
        // owner.
        Element elemUser = elemBulletin.getChild("user");
        if (elemUser != null) {
            elemUser.setEndTextElementListener(new EndTextElementListener() {

                public void end(String body) {
                    daily.user = body;
                }
            });
        }

        Element elemTmp = elemBulletin.getChild("item");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    daily.item = body;
                }
            });
        }

        elemTmp = elemBulletin.getChild("place");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    daily.place = body;
                }
            });
        }

        elemTmp = elemBulletin.getChild("beginTime");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    daily.beginTime = body;
                }
            });
        }

        elemTmp = elemBulletin.getChild("endTime");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    daily.endTime = body;
                }
            });
        }

        elemTmp = elemBulletin.getChild("state");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    daily.state = body;
                }
            });
        }
        // Only checker inside Checker is read, and the last one in a filing wins.
        Element elemTmps = elemBulletin.getChild("Checker");
        if (elemTmps != null) {
            Element e = elemTmps.getChild("checker");
            if (e != null) {
                e.setEndTextElementListener(new EndTextElementListener() {

                    public void end(String body) {
                        daily.checker = body;
                    }
                });

            }
        }

        // 2、解析文档
        try {
            // The root must be List; any SAXException abandons this pass and keeps the entries
            // already appended.
            Xml.parse(xml, root.getContentHandler());
        } catch (SAXException e) {
            // 按错误结点再解析一次
            RootElement errorRoot = new RootElement("Errors");
            Element elemTmp2 = errorRoot.getChild("error");
            if (elemTmp2 != null) {
                // The error listener is empty, so an Errors document yields no message and no
                // change in RESULT_CODE.
                elemTmp2.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {

                    }
                });
            }
            try {
                Xml.parse(xml, errorRoot.getContentHandler());
            } catch (SAXException e1) {
            }
        }
        // Holds every filing closed before the parse ended, possibly none.
        return dailyList;
    }

}
