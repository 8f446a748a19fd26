/*
 * Reads a list document holding an expense element and builds one ReimApp from it. Listeners
 * registered on the android.sax element tree fire while Xml.parse streams the text. The expense
 * start tag creates the ReimApp and takes its id attribute, each child's end text sets one string
 * field, and the pics and attachments blocks create lists and append file addresses to them. All
 * listeners share the reimApp field, so every child listener relies on the expense start tag
 * having run first. On a SAXException the text is parsed again for an Errors/error message.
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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReimDetailParser extends DefaultHandler {

    /**
     * Null until an expense start tag is seen and not reset by parse, so a first call on a list
     * with no expense returns null. With several expense elements, each start replaces the object
     * and only the last one is returned.
     */
    private ReimApp reimApp = null;
    /**
     * Becomes 600 when the list end tag is reached and is never set back to 601 by later calls.
     */
    public int RESULT_CODE = 601;
    public String ERROR_MSG = "";

    public ReimApp parse(String xml) {
        /* <list>xml根节点 */
        RootElement root = new RootElement("list");
        /* xml根节点list停止解析方法 */
        root.setEndElementListener(new EndElementListener() {
            public void end() {
                RESULT_CODE = 600;
            }
        });

        /* <expense>元素节点 */
        Element elemBulletin = root.getChild("expense");
        /* 节点开始方法 */
        if (elemBulletin != null) {
            // A start listener is needed here because id is an attribute of expense, available
            // only at the opening tag, while the fields below come from child text.
            elemBulletin.setStartElementListener( new StartElementListener() {
                public void start(final Attributes attributes) {
                    reimApp = new ReimApp();
                    reimApp.id = attributes.getValue("id");
                }
            });
            elemBulletin.setEndElementListener( new EndElementListener() {
                public void end() {
                }
            });
        }

        /* expense元素节点的子元素userId */
        Element elemTmp = elemBulletin.getChild("userId");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    // Child listeners write through reimApp without a null check; android.sax only
                    // fires them under list/expense, after the expense start listener has created
                    // the object.
                    reimApp.userId = body;
                }
            });
        }

        /* expense元素节点的子元素name */
        elemTmp = elemBulletin.getChild("name");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.name = body;
                }
            });
        }

        /* expense元素节点的子元素title */
        elemTmp = elemBulletin.getChild("title");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.title = body;
                }
            });
        }

        /* expense元素节点的子元素count */
        elemTmp = elemBulletin.getChild("count");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    // count, money and both time fields are stored as the raw text; no number or
                    // date conversion happens here.
                    reimApp.count = body;
                }
            });
        }

        /* expense元素节点的子元素money */
        elemTmp = elemBulletin.getChild("money");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.money = body;
                }
            });
        }

        /* expense元素节点的子元素applyTime */
        elemTmp = elemBulletin.getChild("applyTime");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.applyTime = body;
                }
            });
        }

        /* expense元素节点的子元素appTime */
        elemTmp = elemBulletin.getChild("appTime");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.appTime = body;
                }
            });
        }

        /* expense元素节点的子元素approver */
        elemTmp = elemBulletin.getChild("approver");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.approver = body;
                }
            });
        }

        /* expense元素节点的子元素isNeedMsg */
        elemTmp = elemBulletin.getChild("isNeedMsg");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.isNeedMsg = body;
                }
            });
        }

        //remark:有可能没有该标签
        /* expense元素节点的子元素remark */
        elemTmp = elemBulletin.getChild("remark");
        // When remark or feedback is absent their listeners never fire, so those fields keep
        // whatever a new ReimApp starts with.
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.remark = body;
                }
            });
        }
        //feedback:有可能没有该标签
        /* expense元素节点的子元素feedback */
        elemTmp = elemBulletin.getChild("feedback");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.feedback = body;
                }
            });
        }
        /* expense元素节点的子元素status */
        elemTmp = elemBulletin.getChild("status");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(final String body) {
                    reimApp.status = body;
                }
            });
        }

        /* expense元素节点的子元素pics */
        elemTmp = elemBulletin.getChild("pics");
        if (elemTmp != null) {
            // Both picture lists are created when pics opens, so every aPic inside appends to
            // lists that belong to the current expense; a pics block with no aPic still leaves two
            // empty lists.
            elemTmp.setStartElementListener( new StartElementListener() {
                public void start(final Attributes attributes) {
                    reimApp.bigPics = new ArrayList<String>();
                    reimApp.thumbPics = new ArrayList<String>();
                }
            });
            /* pics元素节点的子元素aPic */
            Element picElem = elemTmp.getChild("aPic");
            if (picElem != null) {
                picElem.setStartElementListener( new StartElementListener() {
                    public void start(final Attributes attributes) {
                    }
                });
                /* aPic元素节点的子元素小图片地址 */
                Element fileElem = picElem.getChild("thumbFileAddr");
                // thumbFileAddr and fileAddr feed separate lists, which line up by position only
                // when each aPic has both children; for example, two aPic elements with both
                // children give thumbPics [t1, t2] and bigPics [f1, f2].
                fileElem.setEndTextElementListener(new EndTextElementListener() {
                    public void end(final String body) {
                        reimApp.thumbPics.add(body);
                    }
                });
                /* aPic元素节点的子元素原始图片地址 */
                fileElem = picElem.getChild("fileAddr");
                fileElem.setEndTextElementListener(new EndTextElementListener() {
                    public void end(final String body) {
                        reimApp.bigPics.add(body);
                    }
                });
            }
        }

        /* expense元素节点的子元素attachments */
        elemTmp = elemBulletin.getChild("attachments");
        if (elemTmp != null) {
            // Same pattern as pics: the list is created at the attachments opening tag, and each
            // anAttachment's fileAddr text is appended in document order.
            elemTmp.setStartElementListener( new StartElementListener() {
                public void start(final Attributes attributes) {
                    reimApp.attachments = new ArrayList<String>();
                }
            });
            /* attachments元素节点的子元素anAttachment */
            Element attachmentElem = elemTmp.getChild("anAttachment");
            if (attachmentElem != null) {
                attachmentElem.setStartElementListener( new StartElementListener() {
                    public void start(final Attributes attributes) {
                    }
                });
                /* anAttachment元素节点的子元素fileAddr */
                Element fileAddrElem = attachmentElem.getChild("fileAddr");
                // This fileAddr under anAttachment is a separate element from the fileAddr under
                // aPic, because android.sax matches children by their path from the root, so each
                // text goes to its own list.
                fileAddrElem.setEndTextElementListener(new EndTextElementListener() {
                    public void end(final String body) {
                        reimApp.attachments.add(body);
                    }
                });
            }
        }

        // Bad markup, or a root element other than list, raises SAXException and leaves reimApp
        // holding whatever was set before the point of failure.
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
            // The error pass expects Errors as the root with an error child, and its text becomes
            // ERROR_MSG; a failure in this pass is ignored.
            try {
                Xml.parse(xml, errorRoot.getContentHandler());
            } catch (SAXException e1) {

            }
		}
		// Returns the shared field, which may be null, left over from an earlier call, or only
		// partly filled if parsing stopped early.
		return reimApp;
	}
}
