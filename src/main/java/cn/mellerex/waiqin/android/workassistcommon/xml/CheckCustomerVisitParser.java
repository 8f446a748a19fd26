/*
 * Reads a visit-check response with the DOM parser and returns its state and id as ContentValues.
 * parse turns the string into a Document through XMLfromString and takes the first Results
 * element, then reads child text through getValue and getElementValue. A null result means the XML
 * could not be parsed at all; an empty ContentValues means no Results element was found.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.content.ContentValues;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 客户拜访--验证解释类 
 *
 */
public class CheckCustomerVisitParser extends DefaultHandler {
	
	/**
	 * Starts at 605, and parse never changes it.
	 */
	public int RESULT_CODE = 605;				// 返回码
	
	public CheckCustomerVisitParser() {
		super();
	}

	/**
	 * 解析
	 * @param resultXML
	 */
	public ContentValues parse(String resultXML) {
		// 解析
		ContentValues values = new ContentValues();
		Document doc = XMLfromString(resultXML);
		if (doc == null) {
			values = null;
		} else {
			try{
				// Without a Results element, item(0) is null and the next call throws; the catch
				// below absorbs it, leaving values empty.
				Element e = (Element) doc.getElementsByTagName("Results").item(0);
				getValue(e, "state");
				// A missing state tag reads as "", so only the exact text "true" stores true;
				// "TRUE" or "" store false.
				if(getValue(e, "state").equals("true"))
				{
					values.put("state", true);
				}
				else 
				{
					values.put("state", false);
				}
				values.put("id", getValue(e, "id"));											
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values;
	}
	
	// 将XML字符串解析为Document
	public static Document XMLfromString(String xml) {

		Document doc = null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 不展开实体引用；禁止DOCTYPE，解析器不支持该特性时忽略
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
        try {
 
            DocumentBuilder db = dbf.newDocumentBuilder();
 
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            // Every failure in building or parsing is logged and turned into a null return instead
            // of an exception.
            doc = db.parse(is); 
 
        } catch (ParserConfigurationException e) {
        	Log.e("Tax","XML parse error: " + e.getMessage());
            return null;
        } catch (SAXException e) {
        	Log.e("Tax","Wrong XML file structure: " + e.getMessage());
        	return null;
        } catch (IOException e) {
        	Log.e("Tax","I/O exeption: " + e.getMessage());
            return null;
        }
 
        return doc;			
		
	}
	
	/**
	 * getElementsByTagName searches all descendants, not just direct children, and the first match
	 * in document order is used.
	 */
	public static String getValue(Element item, String tagName) {
        String tmpKey;
        NodeList items = item.getElementsByTagName(tagName);
        tmpKey = getElementValue(items.item(0));
        return tmpKey;
    }
 
    public final static String getElementValue(Node elem) {
        Node kid;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
                    // Only the first text child is returned, so <id>a<b/>c</id> yields "a"; a null
                    // node or one with no text child yields "".
                    if (kid.getNodeType() == Node.TEXT_NODE) {
                        return kid.getNodeValue();
                    }
                }
            }
        }
        return "";
    }
}
