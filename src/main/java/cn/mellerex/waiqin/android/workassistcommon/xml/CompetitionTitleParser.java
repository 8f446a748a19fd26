/*
 * Reads an XML reply rooted at list into CompetitionTitleType entries and a titleTotal count,
 * using the same listener pattern as the competition list parser. Each title start tag creates a
 * new entry and takes its titleId from the id attribute, titleName text fills the entry, and the
 * end tag appends it to titleList. RESULT_CODE changes from 605 to 600 only when the closing list
 * tag is reached. The list and codes are fields, so repeated calls on one instance accumulate.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.CompetitionTitleType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 竞争品简码信息列表的解析类 带有分页功能
 *
 */
public class CompetitionTitleParser extends DefaultHandler {
    private List<CompetitionTitleType> titleList = new ArrayList<CompetitionTitleType>();
    private CompetitionTitleType titleType;
    public int RESULT_CODE = 605;
    /**
     * Stays 0 without a titleTotal element; text "8" sets it to 8, while non-numeric text throws
     * NumberFormatException out of parse.
     */
    public int totalSize = 0;

    public List<CompetitionTitleType> parse(String str) {
        RootElement root = new RootElement("list");
        root.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                RESULT_CODE = 600;
            }
        });

        Element elemTmp;
        elemTmp = root.getChild("titleTotal");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    totalSize = Integer.parseInt(body);
                }
            });
        }

        Element elemCustomers = root.getChild("title");
        if (elemCustomers != null) {
            elemCustomers.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attr) {
                    titleType = new CompetitionTitleType();
                    // Attributes.getValue returns null when the title element has no id attribute,
                    // so such entries get a null titleId.
                    titleType.titleId = attr.getValue("id");
                }
            });

            elemCustomers.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // Entries reach titleList only at their end tag, so a title cut off by a parse
                    // failure is never added.
                    titleList.add(titleType);
                }
            });

            Element elemName = elemCustomers.getChild("titleName");
            if (elemName != null) {
                elemName.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        titleType.titleName = body;
                    }
                });
            }

        }


        try {
            Xml.parse(str, root.getContentHandler());
        } catch (SAXException e) {
            // 解析错误信息
            RootElement errorRoot = new RootElement("Errors");
            // After a SAXException the string is parsed again against an Errors root whose error
            // listener is empty and whose own failure is ignored. The caller gets the entries
            // collected before the failure, with RESULT_CODE still 605.
            Element elemTmp2 = errorRoot.getChild("error");
            if (elemTmp2 != null) {
                elemTmp2.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                    }
                });
            }
            try {
                Xml.parse(str, errorRoot.getContentHandler());
            } catch (SAXException e2) {
            }

        }

        return titleList;
    }
}
