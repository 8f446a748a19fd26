/*
 * Reads a <list> of <receive> entries into Persion objects, each holding a name and an isRead
 * string, through Android's android.sax listeners. Each <receive> start creates the current
 * object, and the <name> and <isRead> children fill it. Its end adds the object to list and clears
 * the reference. Status comes back through RESULT_CODE and RESULT_MSG rather than exceptions: 600
 * on a complete <list>, 609 when the text is an error reply or unreadable, and 605 if neither
 * happens.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Persion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PersionParse extends DefaultHandler {
    public List<Persion> list = new ArrayList<Persion>();
    public Persion currentPersion;
    /**
     * Starts at 605 and is overwritten with 600 or 609 by the listeners and catch blocks below.
     */
    public int RESULT_CODE = 605;
    public String RESULT_MSG = "";

    public List<Persion> parse(String xml) {
        RootElement root = new RootElement("list");
        root.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                RESULT_CODE = 600;
            }
        });
        Element elemPersion = root.getChild("receive");
        if (elemPersion != null) {
            elemPersion.setStartElementListener(new StartElementListener() {
                public void start(Attributes attr) {
                    currentPersion = new Persion();
                }
            });
            elemPersion.setEndElementListener(new EndElementListener() {
                public void end() {
                    list.add(currentPersion);
                    // Nulled after adding, so the object now in list can no longer be reached
                    // through currentPersion and changed by later callbacks.
                    currentPersion = null;
                }
            });

            Element elemTmp = elemPersion.getChild("name");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currentPersion.name = body;
                    }
                });
            }
            elemTmp = elemPersion.getChild("isRead");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        currentPersion.isRead = body;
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
                        // Set here as well as in the outer catch, so a well-formed <Errors> reply
                        // also yields 609 together with its message text.
                        RESULT_CODE = 609;
                        RESULT_MSG = body;

                    }
                });
            }
            try {
                Xml.parse(xml, errorRoot.getContentHandler());
            } catch (SAXException e1) {
                // The text is neither a <list> nor an <Errors> document: report 609 and leave
                // RESULT_MSG as it was.
                RESULT_CODE = 609;
            }
        }
        return list;
    }

}
