/*
 * Collects map points from an XML document whose root is <List> (capital L) into PoiInfo objects.
 * Each object carries longitude, latitude and place as strings, and <recordTotal> is read into
 * total. Each <Poi> element creates an object on start, its three children fill it, and its end
 * appends it. The list and fields are instance state filled only by callbacks during Xml.parse, so
 * they mean something only after parse returns. On a failed parse the text is re-read as an
 * <Errors> document and any <error> text is kept in ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoiListParser extends DefaultHandler {
    /**
     * Holds the PoiInfo results. It is never cleared, so repeated parse calls on one instance
     * append to it.
     */
    private List<PoiInfo> dailyPlanList = new ArrayList<PoiInfo>();
    /**
     * The PoiInfo being filled between a <Poi> start and its end.
     */
    private PoiInfo dailyPlan;
    /**
     * 605 until </List> closes, then 600. The error path never changes it, so 605 after parse
     * means the <List> document did not finish.
     */
    public int RESULT_CODE = 605;
    public int total = 0;
    public String ERROR_MSG = "";

    public List<PoiInfo> parse(String xml) {
        // The root name is case-sensitive: a document rooted at <list> does not match and goes to
        // the error path.
        RootElement root = new RootElement("List");
        root.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                RESULT_CODE = 600;
            }
        });
        Element elemTotal = root.getChild("recordTotal");
        if (elemTotal != null) {
            elemTotal.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    // A body such as "40" sets total to 40; the text must be a decimal integer.
                    total = Integer.parseInt(body);
                }
            });
        }
        Element elemCustomers = root.getChild("Poi");
        if (elemCustomers != null) {
            elemCustomers.setStartElementListener(new StartElementListener() {
                public void start(Attributes attr) {
                    dailyPlan = new PoiInfo();
                }
            });
            elemCustomers.setEndElementListener(new EndElementListener() {
                public void end() {
                    dailyPlanList.add(dailyPlan);
                }
            });

            Element elemTask = elemCustomers.getChild("longitude");
            if (elemTask != null) {
                elemTask.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        // Coordinates stay strings exactly as sent; no numeric conversion happens
                        // here.
                        dailyPlan.longitude = body;
                    }
                });
            }
            Element elemTime = elemCustomers.getChild("latitude");
            if (elemTime != null) {
                elemTime.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        dailyPlan.latitude = body;
                    }
                });
            }
            Element elemEndTime = elemCustomers.getChild("place");
            if (elemEndTime != null) {
                elemEndTime.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        dailyPlan.place = body;
                    }
                });
            }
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
            try {
                Xml.parse(xml, errorRoot.getContentHandler());
            } catch (SAXException e1) {
            }
        }
        // The list may hold entries collected before a failure; check RESULT_CODE to see whether
        // it is complete.
        return dailyPlanList;
    }
}
