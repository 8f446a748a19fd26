/*
 * Builds a ProductMgr from an XML <list> that can mix <product> and <productType> children,
 * keeping a <productTotal> count as a string. A <product> start creates a Product whose productID
 * comes from the id attribute. Its child elements fill name, price, norm, code, type, stock and
 * description, and its end hands the product to the manager. <productType> entries are handled the
 * same way into ProductType objects. The manager is created once in the constructor, so one parser
 * instance keeps adding to the same manager across parse calls. Results come back through the
 * returned manager, and status through the public RESULT_CODE and RESULT_MSG fields.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Product;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProductMgr;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProductType;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductListParser extends DefaultHandler {
    /**
     * Owned by this parser and returned by parse; products and types from every parse call on this
     * instance accumulate in it.
     */
    private ProductMgr productMgr;
    /**
     * Set by each <product> start and read by that product's child listeners.
     */
    private Product currProduct;
    /**
     * Plays the same role for the <productType> currently open.
     */
    private ProductType currType;
    /**
     * 605 at first, 600 when </list> closes, and 609 when the text is an error reply or cannot be
     * parsed.
     */
    public int RESULT_CODE = 605;
    public String RESULT_MSG = "";
    /**
     * Kept as the raw element text; it stays empty until a <productTotal> element is seen.
     */
    public String productTotal;

    public ProductListParser() {
        productMgr = new ProductMgr();
        productTotal = "";
    }

    public ProductMgr parse(String xml) {
        RootElement root = new RootElement("list");
        root.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                RESULT_CODE = 600;
            }
        });
        Element elemOrder = root.getChild("productTotal");
        if (elemOrder != null) {
            elemOrder.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    productTotal = body;
                }
            });
        }
        // Reuses the variable, which from here refers to <product> rather than <productTotal>.
        elemOrder = root.getChild("product");
        if (elemOrder != null) {
            elemOrder.setStartElementListener(new StartElementListener() {
                public void start(Attributes attr) {
                    currProduct = new Product();
                    // For <product id="7"> productID becomes "7"; without the attribute it is
                    // null.
                    currProduct.productID = attr.getValue("id");
                }
            });
            elemOrder.setEndElementListener(new EndElementListener() {
                public void end() {
                    productMgr.addProduct(currProduct);
                }
            });
            Element elemTmp = elemOrder.getChild("productName");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currProduct.productName = body;
                    }
                });
            }
            elemTmp = elemOrder.getChild("price");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currProduct.price = body;
                    }
                });
            }
            elemTmp = elemOrder.getChild("norm");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currProduct.norm = body;
                    }
                });
            }
            elemTmp = elemOrder.getChild("code");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currProduct.code = body;
                    }
                });
            }
            // This <productType> is a child of <product> and only sets a string on the product.
            // The top-level <productType> registered further down is a separate child of the root
            // with its own listeners.
            elemTmp = elemOrder.getChild("productType");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currProduct.ProductType = body;
                    }
                });
            }
            elemTmp = elemOrder.getChild("stock");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currProduct.stock = body;
                    }
                });
            }
            elemTmp = elemOrder.getChild("description");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currProduct.description = body;
                    }
                });
            }
        }

        // Top-level type entries: each becomes a ProductType that is handed to the manager as it
        // closes.
        Element elemType = root.getChild("productType");
        if (elemType != null) {
            elemType.setStartElementListener(new StartElementListener() {
                public void start(Attributes attr) {
                    currType = new ProductType();
                    currType.id = attr.getValue("id");
                }
            });
            elemType.setEndElementListener(new EndElementListener() {
                public void end() {
                    productMgr.addType(currType);
                }
            });
            Element elemTmp = elemType.getChild("productTypeName");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currType.typeName = body;
                    }
                });
            }
            elemTmp = elemType.getChild("upProductType");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        // upProductType text is stored as typeParent, so parent links are kept as
                        // the raw strings sent.
                        currType.typeParent = body;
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
                        // An <Errors><error>text</error></Errors> reply yields 609 plus the
                        // message.
                        RESULT_CODE = 609;
                        RESULT_MSG = body;
                    }
                });
            }
            try {
                Xml.parse(xml, errorRoot.getContentHandler());
            } catch (SAXException e1) {
                // Text that is neither document still ends with a RESULT_CODE of 609.
                RESULT_CODE = 609;
            }
        }
        // Returns the same manager even on failure, holding whatever was added before the parse
        // stopped.
        return productMgr;
    }

}
