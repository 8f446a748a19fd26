/*
 * Builds one SalesInfo, with its products and photos, from a sales detail XML string rooted at
 * Info. Text listeners on the root's children fill SalesInfo fields, and a productInfo or photo
 * element creates a Product or PhotoPic at its start and appends it at its end. salesInfo itself
 * is created only when the id element closes, so every listener that writes to it needs id to come
 * earlier in the document. On a SAXException the document is parsed again against an Errors root,
 * which stores nothing.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.Product;
import cn.mellerex.waiqin.android.workassistcommon.dto.SalesInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SalesDetailParser extends DefaultHandler
{
    /**
     * 605 until the closing Info root tag is reached, then 600; the error path leaves it
     * unchanged.
     */
    public int RESULT_CODE = 605;

    /** 临时变量 */
    private SalesInfo salesInfo;
    /**
     * Product being filled between a productInfo start and end; its child listeners write into
     * this instance.
     */
    private Product product;
    /**
     * PhotoPic being filled between a photo start and end, after which it is appended to
     * salesInfo.photoPics.
     */
    private PhotoPic photoPic;

    public SalesInfo parse(String xml)
    {
        RootElement root = new RootElement("Info");
        root.setEndElementListener(new EndElementListener()
        {// 解析结束

                    @Override
                    public void end()
                    {
                        RESULT_CODE = 600;
                    }
                });

        Element elemName = root.getChild("id");
        if (elemName != null)
        {
            elemName.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            // The SalesInfo is created here, at the end of the id element, rather
                            // than at the root start. Until then salesInfo is null on a new
                            // parser, so creator, shopId and the other fields below are only
                            // recorded when they follow id.
                            salesInfo = new SalesInfo();
                            salesInfo.id = body;
                        }
                    });
        }

        elemName = root.getChild("creator");
        if (elemName != null)
        {
            elemName.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            salesInfo.creator = body;
                        }
                    });
        }

        elemName = root.getChild("createDate");
        if (elemName != null)
        {
            elemName.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            salesInfo.createDate = body;
                        }
                    });
        }

        elemName = root.getChild("shopId");
        if (elemName != null)
        {
            elemName.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            salesInfo.shopId = body;
                        }
                    });
        }

        elemName = root.getChild("shopName");
        if (elemName != null)
        {
            elemName.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            salesInfo.shopName = body;
                        }
                    });
        }

        // Info/price and Info/productInfo/price are separate paths, so this sets the sales price
        // and the one under productInfo sets each product's price.
        elemName = root.getChild("price");
        if (elemName != null)
        {
            elemName.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            salesInfo.price = body;
                        }
                    });
        }

        elemName = root.getChild("remark");
        if (elemName != null)
        {
            elemName.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            salesInfo.remark = body;
                        }
                    });
        }

        // Each productInfo element directly under Info is one product; several of them give
        // several entries in salesInfo.products.
        Element elemTask = root.getChild("productInfo");// 子元素:产品对象
        if (elemTask != null)
        {
            elemTask.setStartElementListener(new StartElementListener()
            {
                        @Override
                        public void start(Attributes attr)
                        {
                            product = new Product();

                        }
                    });
            elemTask.setEndElementListener(new EndElementListener()
            {
                        @Override
                        public void end()
                        {
                            // Appends to salesInfo.products, which this parser never creates, so
                            // it relies on SalesInfo supplying that list.
                            salesInfo.products.add(product);
                        }
                    });
            Element id = elemTask.getChild("productId");// 子元素：id
            if (id != null)
            {
                id.setEndTextElementListener(new EndTextElementListener()
                {
                            public void end(String body)
                            {
                                product.productID = body;
                            }
                        });
            }
        }

        // productName, price and num are stored as raw strings; num is not converted to a number.
        Element elemTime = elemTask.getChild("productName");
        if (elemTime != null)
        {
            elemTime.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            product.productName = body;
                        }
                    });
        }

        Element elemEndTime = elemTask.getChild("price");
        if (elemEndTime != null)
        {
            elemEndTime.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            product.price = body;
                        }
                    });
        }

        elemEndTime = elemTask.getChild("num");
        if (elemEndTime != null)
        {
            elemEndTime.setEndTextElementListener(new EndTextElementListener()
            {
                        public void end(String body)
                        {
                            product.num = body;
                        }
                    });
        }

        Element elemTmp = root.getChild("photoList");
        if (elemTmp != null)
        {
            elemTmp.setStartElementListener(new StartElementListener()
            {

                        @Override
                        public void start(Attributes attributes)
                        {
                            // A fresh photo list is made at each photoList start, so a second
                            // photoList element would replace the photos read so far.
                            salesInfo.photoPics = new ArrayList<PhotoPic>();
                        }
                    });
            Element e4 = elemTmp.getChild("photo");
            if (e4 != null)
            {
                e4.setStartElementListener(new StartElementListener()
                {

                            @Override
                            public void start(Attributes attributes)
                            {
                                photoPic = new PhotoPic();
                            }
                        });
                e4.setEndElementListener(new EndElementListener()
                {
                            @Override
                            public void end()
                            {
                                salesInfo.photoPics.add(photoPic);
                            }
                        });

                // Photo fields come from child elements and are trimmed, e.g. a thumbnail body of
                // " a.jpg " becomes "a.jpg".
                Element e3 = e4.getChild("id");
                e3.setEndTextElementListener(new EndTextElementListener()
                {

                            @Override
                            public void end(String body)
                            {
                                photoPic.photoid = body.trim();
                            }
                        });
                e3 = e4.getChild("thumbnail");
                e3.setEndTextElementListener(new EndTextElementListener()
                {

                            @Override
                            public void end(String body)
                            {
                                photoPic.thumbPic = body.trim();
                            }
                        });
                e3 = e4.getChild("original");
                e3.setEndTextElementListener(new EndTextElementListener()
                {

                            @Override
                            public void end(String body)
                            {
                                photoPic.bigPic = body.trim();
                            }
                        });
            }
        }

        // 2、解析文档
        try
        {
            // Runs the listeners synchronously; a SAXException, for example a root other than
            // Info, stops this pass and keeps what was already filled.
            Xml.parse(xml, root.getContentHandler());
        }
        catch (SAXException e)
        {
            // 按错误结点再解析一次
            RootElement errorRoot = new RootElement("Errors");
            Element elemTmp2 = errorRoot.getChild("error");
            if (elemTmp2 != null)
            {
                elemTmp2.setEndTextElementListener(new EndTextElementListener()
                {
                            // Empty listener: an Errors document changes neither RESULT_CODE nor
                            // the returned object.
                            public void end(String body)
                            {
                            }
                        });
            }
            try
            {
                Xml.parse(xml, errorRoot.getContentHandler());
            }
            catch (SAXException e1)
            {
            }
        }

        // Null on a new parser when no id element closed, otherwise the SalesInfo as far as
        // parsing got.
        return salesInfo;
    }
}
