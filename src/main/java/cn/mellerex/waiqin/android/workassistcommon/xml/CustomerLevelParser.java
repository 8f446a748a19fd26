/*
 * Builds CustomerLevel objects from a List document in one android.sax pass. Each customerTile
 * start creates an object with its id attribute, title and titleCode text fill it, and the tile's
 * end appends it to the list that parse returns. When that pass throws SAXException, the text is
 * parsed again as an Errors document to capture the error text in ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.CustomerLevel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CustomerLevelParser extends DefaultHandler{

	/**
	 * Tile being filled; the title and titleCode callbacks write to whichever object the last
	 * customerTile start created.
	 */
	private CustomerLevel reportType = null;
	private List<CustomerLevel> reportTypeList;
	
	/**
	 * 601 until the closing List tag sets 600.
	 */
	public int RESULT_CODE;
	public String ERROR_MSG;
	public CustomerLevelParser(){
		reportTypeList = new ArrayList<CustomerLevel>();	
		RESULT_CODE = 601;
		ERROR_MSG = "";
	}
	
	public List<CustomerLevel> parse(String xml){
		RootElement root = new RootElement("List");
		root.setEndElementListener(new EndElementListener(){
			public void end(){
				RESULT_CODE = 600;
			}
		});

		Element eleBulletin = root.getChild("customerTile");
		if(eleBulletin != null){
			eleBulletin.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					reportType = new CustomerLevel();
					reportType.id = attributes.getValue("id");
				}
				
			});
			eleBulletin.setEndElementListener(new EndElementListener(){
				public void end(){
					reportTypeList.add(reportType);
				}
			});
		}
		
		// Path is List/customerTile/title, so a title element directly under List is ignored.
		Element eleTmp = eleBulletin.getChild("title");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					reportType.title = body; 
				}
			});
		}	

		eleTmp = eleBulletin.getChild("titleCode");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					reportType.titleCode = body;
				}
			});
		}	
		
		try{
			Xml.parse(xml, root.getContentHandler());
		}catch(SAXException e){
			
			RootElement erRoot = new RootElement("Errors");
			Element eTmp = erRoot.getChild("error");
			if(eTmp != null) {
				eTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String body) {
						// Keeps the body of the last error element; stays empty if none is found.
						ERROR_MSG = body;
					}
				});
			}
			try {
				Xml.parse(xml, erRoot.getContentHandler());
			} catch (SAXException e2) {
				e2.printStackTrace();
			}			
		}
		// Returns the instance's own list, which may hold tiles read before a failure.
		return reportTypeList;
	}
}
