/*
 * Parses a list of report types from XML into ReportType objects, one per reportTile element under
 * a lowercase list root. The start listener creates the object from the id attribute, title and
 * template text fill it, and the end listener appends it. If the first parse throws, an Errors
 * document is read instead, and the text of its error element is kept in ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 报告类型XML解析类
 */
public class ReportTypeParser extends DefaultHandler {
    /** 返回码 */
    public int RESULT_CODE = 601;
    /** 返回错误信息 */
    public String ERROR_MSG = "";


    /** 临时变量 */
    private ReportType reportType = null;
    /**
     * Created once per parser and only appended to, so repeated calls on one instance accumulate
     * entries.
     */
    private List<ReportType> reportTypeList = new ArrayList<ReportType>();

    public List<ReportType> parse(String xml) {
        // 定义XML文档节点的路径，及解析顺序所对应的事件监听器
        RootElement root = new RootElement("list");
        // RESULT_CODE moves from its initial 601 to 600 only at the closing list root tag.
        root.setEndElementListener(new EndElementListener() {// 解析结束
            @Override
            public void end() {
                RESULT_CODE = 600;
            }
        });

        Element elemBulletin = root.getChild("reportTile");
        if (elemBulletin != null) {
            elemBulletin.setStartElementListener(new StartElementListener() {// 开始解析
                @Override
                public void start(Attributes attributes) {
                    reportType = new ReportType();
                    // Overwrites the default empty id with the attribute value, which is null when
                    // the attribute is missing.
                    reportType.id = attributes.getValue("id");
                }
            });
            elemBulletin.setEndElementListener(new EndElementListener() {// 结束解析
                @Override
                public void end() {
                    // Appended on the closing tag; title and template stay "" when those children
                    // are absent.
                    reportTypeList.add(reportType);
                }
            });
        }

        Element elemTmp = elemBulletin.getChild("title");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    reportType.title = body;
                }
            });
        }
        elemTmp = elemBulletin.getChild("template");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    reportType.template = body;
                }
            });
        }

        try {
            // A root other than list, or malformed XML, throws SAXException and sends control to
            // the Errors fallback.
            Xml.parse(xml, root.getContentHandler());
        } catch (SAXException e) {
            // 按错误结点再解析一次
            RootElement errorRoot = new RootElement("Errors");
            Element elemTmp2 = errorRoot.getChild("error");
            if (elemTmp2 != null) {
                elemTmp2.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        // With several error elements, each overwrites ERROR_MSG, so the last
                        // message wins.
                        ERROR_MSG = body;
                    }
                });
            }
            try {
                Xml.parse(xml, errorRoot.getContentHandler());
            } catch (SAXException e2) {
                // A failure here is only printed; the method still returns the list.
                e2.printStackTrace();
            }
        }
        return reportTypeList;
    }

    /**
     * Plain holder whose fields default to empty strings rather than null.
     */
    public static class ReportType
    {
        /** id */
        public String id = "";
        /** title */
        public String title = "";
        /** template */
        public String template = "";
    }
}
