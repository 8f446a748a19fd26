/*
 * Turns an XML reply whose root is list into a list of CompetitionInfo records plus a total count.
 * It registers android.sax listeners first and then runs one Xml.parse call. Each report element
 * starts a fresh record in the shared competition slot, its child elements fill that record's
 * fields, and the closing report tag appends it to competitionList. The closing list tag moves
 * RESULT_CODE from 605 to 600, so 600 means the whole document was read. All state lives in
 * instance fields, so a second parse on the same instance adds to the same list and keeps the
 * earlier code; use one parser per reply.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.CompetitionInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 竞争品信息列表的解析类 带有分页功能
 *
 */
public class CompetitionListParser extends DefaultHandler {
    /**
     * Holds one entry per report element in document order; parse returns this same list object
     * rather than a copy.
     */
    private List<CompetitionInfo> competitionList = new ArrayList<CompetitionInfo>();
    /**
     * The record now being filled; it is replaced at every report start tag, so child text always
     * lands in the entry that its end tag will add.
     */
    private CompetitionInfo competition;
    /**
     * Stays 605 unless the closing list tag is reached, so a parse that stops early leaves it at
     * 605 even though entries read before the stop remain in the list.
     */
    public int RESULT_CODE = 605;
    /**
     * Stays 0 when the reply has no reportTotal element.
     */
    public int totalSize = 0;

    /**
     * All listeners must be attached before Xml.parse runs, because android.sax dispatches events
     * only to listeners already registered on the element tree.
     */
    public List<CompetitionInfo> parse(String str) {
        RootElement root = new RootElement("list");
        root.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                RESULT_CODE = 600;
            }
        });

        Element elemTmp;
        elemTmp = root.getChild("reportTotal");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // Text "12" gives totalSize 12; empty or non-numeric text makes
                    // Integer.parseInt throw NumberFormatException, which the catch below does not
                    // handle, so it leaves parse.
                    totalSize = Integer.parseInt(body);
                }
            });
        }

        Element elemCustomers = root.getChild("report");
        if (elemCustomers != null) {
            elemCustomers.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attr) {
                    competition = new CompetitionInfo();
                }
            });

            elemCustomers.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // Only report elements that are direct children of list are matched, so a
                    // report nested deeper is not collected.
                    competitionList.add(competition);
                }
            });

            // Each field listener stores the element's text as received, without trimming, in the
            // current record.
            Element elemName = elemCustomers.getChild("id");
            if (elemName != null) {
                elemName.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        competition.id = body;
                    }
                });
            }

            elemName = elemCustomers.getChild("compProductId");
            if (elemName != null) {
                elemName.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        competition.compProductId = body;
                    }
                });
            }

            elemName = elemCustomers.getChild("compProductName");
            if (elemName != null) {
                elemName.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        competition.compProductName = body;
                    }
                });
            }

            elemName = elemCustomers.getChild("compSalesTitleId");
            if (elemName != null) {
                elemName.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        competition.compSalesTitleId = body;
                    }
                });
            }

            elemName = elemCustomers.getChild("compSalesTitleName");
            if (elemName != null) {
                elemName.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        competition.compSalesTitleName = body;
                    }
                });
            }

            elemName = elemCustomers.getChild("createDate");
            if (elemName != null) {
                elemName.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        competition.createDate = body;
                    }
                });
            }
        }

        try {
            Xml.parse(str, root.getContentHandler());
        } catch (SAXException e) {
            // 解析错误信息
            RootElement errorRoot = new RootElement("Errors");
            Element elemTmp2 = errorRoot.getChild("error");
            if (elemTmp2 != null) {
                elemTmp2.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                    }
                });
            }
            try {
                // A failure of the error pass is swallowed as well, so parse still returns
                // normally with whatever entries were collected before the first failure.
                Xml.parse(str, errorRoot.getContentHandler());
            } catch (SAXException e2) {
            }

        }

        return competitionList;
    }
}
