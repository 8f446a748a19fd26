/*
 * Reads longitude, latitude and altitude text from an xml-rooted document into one
 * ThickLocationInfo. It sets success to true when the root closes and to false when parsing
 * throws, in which case it reparses the text against an Errors root to capture the error message.
 * Every call fills and returns the same info object.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.ThickLocationInfo;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ThickLocationInfoParser extends DefaultHandler{
	
	/**
	 * Final and reused across calls, so a second parse overwrites fields only where the new
	 * document supplies them.
	 */
	final ThickLocationInfo info = new ThickLocationInfo();
	
	public ThickLocationInfo parse(String xml) {
		RootElement root = new RootElement("xml");

		// result code
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				info.success = true; 
			}
		});

		// longitude
		Element elemTmp = root.getChild("longitude");
		if(elemTmp != null){
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// A null body is stored as "0" so callers read a numeric string. The same rule
					// applies to latitude and altitude.
					info.longitude = body == null ? "0" : body;
					
				}
			});
		}
		
		// latitude
		elemTmp = root.getChild("latitude");
		if(elemTmp != null){
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.latitude = body == null ? "0" : body;
				}
			});
		}
		
		// altitude
		elemTmp = root.getChild("altitude");
		if(elemTmp != null){
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.altitude = body == null ? "0" : body;
				}
			});
		}

		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// 测试是否包含了错误代码
			info.success = false; 
			// success is already false at this point, so the result reports failure even if no
			// error element turns up. A null error body is stored as an empty string.
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						info.error = body == null ? "" : body;
					}
				});
			}
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {
			}
		}
		return info;
	}
	
	
}
