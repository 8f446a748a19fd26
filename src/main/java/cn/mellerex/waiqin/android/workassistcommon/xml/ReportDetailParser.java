/*
 * Builds one ReportInfo from a report detail XML string by registering android.sax listeners on
 * element paths and then streaming the document through them once. The start of List/filing
 * creates the ReportInfo and its children's text listeners fill its fields. Nested List/filingSign
 * and photos/photo elements build Filing and PhotoPic objects, each appended to its parent's list
 * when its closing tag arrives. The fields filing and photopic hold the object being filled, so an
 * inner element's listeners depend on the enclosing start listener having run first. If parsing
 * with List as the root fails, the document is parsed again against an Errors root, which only
 * affects RESULT_CODE.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Filing;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.ReportInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReportDetailParser extends DefaultHandler
{
    /**
     * Starts at 605 and becomes 600 only when the closing tag of the outer List root is reached;
     * the error path writes 605 again. It is an instance field, so it keeps whatever an earlier
     * parse call on the same object left.
     */
    public int RESULT_CODE = 605;

    /** 临时变量 */
    private Filing filing;

    /**
     * PhotoPic being filled between a photo start tag and its end tag, where it is appended to
     * filing.photoList.
     */
    private PhotoPic photopic;

    /**
     * Null until a filing element starts; each further filing replaces it, so with several filings
     * only the last one is returned.
     */
    private ReportInfo daily = null;

    public ReportInfo parse(String xml)
    {

        // 1、定义XML文档节点的路径，及解析顺序所对应的事件监听器
        RootElement root = new RootElement("List");
        // Bound to the root only, so the closing tag of the nested List under filing does not
        // trigger it, and a document cut off before its final tag leaves RESULT_CODE unchanged.
        root.setEndElementListener(new EndElementListener()
        {// 解析结束

                    @Override
                    public void end()
                    {
                        RESULT_CODE = 600;
                    }
                });

        Element elemBulletin = root.getChild("filing");
        if (elemBulletin != null)
        {
            elemBulletin.setStartElementListener(new StartElementListener()
            {// 开始解析
                        @Override
                        public void start(Attributes attributes)
                        {
                            // One ReportInfo per filing start, with id taken from the attribute;
                            // SAX Attributes.getValue yields null when that attribute is absent.
                            daily = new ReportInfo();
                            daily.id = attributes.getValue("id");
                        }
                    });

            elemBulletin.setEndElementListener(new EndElementListener()
            {// 结束解析
                        @Override
                        public void end()
                        {

                        }
                    });
        }

        // The report's user comes from an owner child, e.g. <owner>u1</owner> sets daily.user to
        // u1; this text and the item, place, beginTime, endTime and state texts below are stored
        // untrimmed.
        Element elemUser = elemBulletin.getChild("owner");
        if (elemUser != null)
        {
            elemUser.setEndTextElementListener(new EndTextElementListener()
            {

                        public void end(String body)
                        {
                            daily.user = body;
                        }
                    });
        }

        Element elemTmp = elemBulletin.getChild("item");
        if (elemTmp != null)
        {
            elemTmp.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            daily.item = body;
                        }
                    });
        }

        elemTmp = elemBulletin.getChild("place");
        if (elemTmp != null)
        {
            elemTmp.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            daily.place = body;
                        }
                    });
        }

        elemTmp = elemBulletin.getChild("beginTime");
        if (elemTmp != null)
        {
            elemTmp.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            daily.beginTime = body;
                        }
                    });
        }

        elemTmp = elemBulletin.getChild("endTime");
        if (elemTmp != null)
        {
            elemTmp.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            daily.endTime = body;
                        }
                    });
        }

        elemTmp = elemBulletin.getChild("state");
        if (elemTmp != null)
        {
            elemTmp.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            daily.state = body;
                        }
                    });
        }
        // Only checker elements inside a Checker wrapper are read; when there are several, each
        // overwrites daily.checker and the last one wins.
        Element elemTmps = elemBulletin.getChild("Checker");
        if (elemTmps != null)
        {
            Element e = elemTmps.getChild("checker");
            if (e != null)
            {
                e.setEndTextElementListener(new EndTextElementListener()
                {

                            public void end(String body)
                            {
                                daily.checker = body;
                            }
                        });

            }
        }

        // This List sits at List/filing/List, a different element from the root. Its start only
        // creates an empty filings list, so a second nested List would discard the filings
        // gathered so far.
        elemTmp = elemBulletin.getChild("List");
        if (elemTmp != null)
        {
            elemTmp.setStartElementListener(new StartElementListener()
            {// 开始解析
                        @Override
                        public void start(Attributes attributes)
                        {
                            daily.filings = new ArrayList<Filing>();
                        }
                    });
        }

        // filingSign matches only inside that nested List, so by the time its end listener runs,
        // the List start has already created daily.filings.
        Element elefiling = elemTmp.getChild("filingSign");
        if (elefiling != null)
        {
            elefiling.setStartElementListener(new StartElementListener()
            {// 开始解析
                        @Override
                        public void start(Attributes attributes)
                        {
                            filing = new Filing();
                            filing.id = attributes.getValue("id");
                        }
                    });
            elefiling.setEndElementListener(new EndElementListener()
            {// 结束解析
                        @Override
                        public void end()
                        {
                            // Added on the closing tag, after every child listener has written
                            // into this Filing.
                            daily.filings.add(filing);
                        }
                    });
        }

        Element es = elefiling.getChild("signType");
        if (es != null)
        {
            es.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            filing.signType = body;
                        }
                    });
        }

        es = elefiling.getChild("location");
        if (es != null)
        {
            es.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            filing.location = body;
                        }
                    });
        }

        // Coordinates are kept as the raw text strings; nothing here converts them to numbers.
        es = elefiling.getChild("longitude");
        if (es != null)
        {
            es.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            filing.longitude = body;
                        }
                    });
        }

        es = elefiling.getChild("latitude");
        if (es != null)
        {
            es.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            filing.latitude = body;
                        }
                    });
        }

        es = elefiling.getChild("remark");
        if (es != null)
        {
            es.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            filing.remark = body;
                        }
                    });
        }

        // photo matches only inside photos, whose start creates a fresh photoList, so the list
        // exists before any photo is added.
        Element ese = elefiling.getChild("photos");
        if (ese != null)
        {
            ese.setStartElementListener(new StartElementListener()
            {

                        @Override
                        public void start(Attributes attributes)
                        {
                            filing.photoList = new ArrayList<PhotoPic>();
                        }
                    });
            Element e4 = ese.getChild("photo");
            if (e4 != null)
            {
                e4.setStartElementListener(new StartElementListener()
                {

                            @Override
                            public void start(Attributes attributes)
                            {
                                photopic = new PhotoPic();
                                photopic.photoid = attributes.getValue("id");
                            }
                        });
                e4.setEndElementListener(new EndElementListener()
                {
                            @Override
                            public void end()
                            {
                                filing.photoList.add(photopic);
                            }
                        });

                // smallPhotoUrl fills thumbPic and photoUrl fills bigPic.
                Element e3 = e4.getChild("smallPhotoUrl");
                e3.setEndTextElementListener(new EndTextElementListener()
                {

                            @Override
                            public void end(String body)
                            {
                                photopic.thumbPic = body;
                            }
                        });
                e3 = e4.getChild("photoUrl");
                e3.setEndTextElementListener(new EndTextElementListener()
                {

                            @Override
                            public void end(String body)
                            {
                                photopic.bigPic = body;
                            }
                        });
            }
        }

        Element el = elefiling.getChild("createDate");
        if (el != null)
        {
            el.setEndTextElementListener(new EndTextElementListener()
            {

                        @Override
                        public void end(String body)
                        {
                            // createDate is the only text this parser trims, so a body of " x " is
                            // stored as "x".
                            filing.createDate = body.trim();
                        }
                    });
        }

        // 2、解析文档
        try
        {
            // Runs the listeners above synchronously. A SAXException, for instance when the root
            // element is not List, ends this pass and keeps any objects already built.
            Xml.parse(xml, root.getContentHandler());
        }
        catch (SAXException e)
        {
            // 按错误结点再解析一次
            RootElement errorRoot = new RootElement("Errors");
            // The fallback expects an Errors root with error children; the error text is not
            // stored, and reaching an error element only sets RESULT_CODE.
            Element elemTmp2 = errorRoot.getChild("error");
            if (elemTmp2 != null)
            {
                elemTmp2.setEndTextElementListener(new EndTextElementListener()
                {
                            public void end(String body)
                            {
                                RESULT_CODE = 605;
                            }
                        });
            }
            try
            {
                Xml.parse(xml, errorRoot.getContentHandler());
            }
            catch (SAXException e1)
            {
                // A document that is neither a List nor an Errors document also ends with 605.
                RESULT_CODE = 605;
            }
        }
        // Null if no filing start was seen on this instance, otherwise the last ReportInfo,
        // possibly only partly filled when the first parse stopped midway.
        return daily;
    }
}
