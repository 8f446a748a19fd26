/*
 * Turns an XML document rooted at info into one PunchUserInfo, using android.sax listeners that
 * copy each child element's text into a field when that element's end tag is read. parse builds
 * the listener tree, runs one streaming pass and returns the object. RESULT_CODE changes to 600
 * only when the closing info tag is reached. If that pass throws SAXException, the same text is
 * parsed again against an Errors root so that an error element's text lands in ERROR_MSG, and the
 * partly filled object is still returned.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.PunchUserInfo;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PunchUserInfoParser extends DefaultHandler {
    public static int totalSize = 0;
    /**
     * Replaced with a new object at the start of every parse call; the anonymous listeners write
     * through this field, so they fill the instance created for that call.
     */
    private PunchUserInfo punchUserInfo = null;
    /**
     * Stays 601 unless the info end tag is reached, and parse never sets it back, so after one
     * call yields 600 a later failing call on the same instance still shows 600.
     */
    public int RESULT_CODE = 601;
    public String ERROR_MSG = "";

    public PunchUserInfo parse(String xml) {
        punchUserInfo = new PunchUserInfo();

        RootElement root = new RootElement("info");
        /* xml根节点info停止解析方法 */
        root.setEndElementListener(new EndElementListener() {
            public void end() {
                RESULT_CODE = 600;
            }

        });

        //解析xml内容
        Element elemTask = root.getChild("id");
        /* 节点上字符串结束方法 */
        if (elemTask != null) {
            elemTask.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    punchUserInfo.id = body;
                }
            });
        }

        elemTask = root.getChild("fullName");
        /* 节点上字符串结束方法 */
        if (elemTask != null) {
            elemTask.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    punchUserInfo.fullName = body;
                }
            });
        }

        elemTask = root.getChild("workCardNum");
        /* 节点上字符串结束方法 */
        if (elemTask != null) {
            elemTask.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    punchUserInfo.workCardNum = body;
                }
            });
        }

        // realName writes the same fullName field as fullName does, and employeeNumber below
        // shares workCardNum the same way, so whichever tag of each pair closes later in the
        // document wins.
        elemTask = root.getChild("realName");
        /* 节点上字符串结束方法 */
        if (elemTask != null) {
            elemTask.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    punchUserInfo.fullName = body;
                }
            });
        }

        elemTask = root.getChild("employeeNumber");
        /* 节点上字符串结束方法 */
        if (elemTask != null) {
            elemTask.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    punchUserInfo.workCardNum = body;
                }
            });
        }

        elemTask = root.getChild("mobileNumber");
        /* 节点上字符串结束方法 */
        if (elemTask != null) {
            elemTask.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    punchUserInfo.mobileNumber = body;
                }
            });
        }

        elemTask = root.getChild("storeId");
        /* 节点上字符串结束方法 */
        if (elemTask != null) {
            elemTask.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    punchUserInfo.storeId = body;
                }
            });
        }

        elemTask = root.getChild("storeName");
        /* 节点上字符串结束方法 */
        if (elemTask != null) {
            elemTask.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    punchUserInfo.storeName = body;
                }
            });
        }

        // A malformed document, or one whose root element is not info, raises SAXException here;
        // listeners that already fired keep the values they set.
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
            // Second pass over the same text, expecting Errors as the root with an error child; if
            // it also fails, the exception is dropped and ERROR_MSG keeps its earlier value.
            try {
                Xml.parse(xml, errorRoot.getContentHandler());
            } catch (SAXException e1) {

            }
        }
        return punchUserInfo;
    }
}
