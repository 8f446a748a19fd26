/*
 * Parses a Results XML reply into one CostFileApp object kept in a field. Listeners on
 * Results/success copy logId and split the pipe-separated photo and recId texts into lists. The
 * closing Results tag moves RESULT_CODE from 601 to 600. If the first pass throws SAXException,
 * the same string is parsed again as an Errors document, the error text goes to ERROR_MSG, and
 * RESULT_CODE stays 601. parse returns this same object on every path, and neither it nor
 * RESULT_CODE is reset between calls on one instance.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.CostFileApp;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CostFileParser extends DefaultHandler
{
	private CostFileApp fileApp = new CostFileApp();
	
	/**
	 * Holds 601 unless the root end listener ran. The error path never writes it, so only a fully
	 * closed Results element yields 600.
	 */
	public int RESULT_CODE = 601;
	
	public String ERROR_MSG = "";
	
	public CostFileApp parse(String xml)
	{
		RootElement root = new RootElement("Results");
		
		// Fires only after the whole Results element has been closed, so 600 means the parse got
		// through the expected root.
		root.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});
		
		Element child1, child2;
		
		child1 = root.getChild("success");
		if (child1 != null)
		{
			child1.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
				}
			});
			
			child2 = child1.getChild("logId");
			child2.setEndTextElementListener(new EndTextElementListener() {
	            public void end(String body) {
	                // Trimmed, unlike the photo and recId texts, which are stored as sent.
	                fileApp.logId = body.trim();
	            };
	        });
			
			child2 = child1.getChild("photo");
			if (child2 != null)
			{
				child2.setEndTextElementListener(new EndTextElementListener() {
		            public void end(String body) {
		            	// The list is created before the empty check, so an empty photo element
		            	// gives an empty list rather than leaving expNames untouched.
		            	fileApp.expNames = new ArrayList<String>();
	        			if(body != null && !body.equals(""))
	        			{
	        				if(body.contains("|"))
	        				{
	        					// split takes a regex, so the pipe is escaped. "a|b|" gives [a, b]
	        					// because trailing empty strings are dropped, while "a||b" gives
	        					// [a, "", b].
	        					String[] idString = body.split("\\|");
	        					for(int i=0; i<idString.length; i++)
	        					{
	        						fileApp.expNames.add(idString[i]);
	        					}	
	        				}
	        				else
	        				{
	        					fileApp.expNames.add(body);
	        				}
	        			}
		            };
		        });
			}
			
			child2 = child1.getChild("recId");
			if (child2 != null)
			{
				child2.setEndTextElementListener(new EndTextElementListener() {
		            public void end(String body) {
		            	// Same rule as photo: fileList is replaced with a fresh list even when the
		            	// text is empty.
		            	fileApp.fileList = new ArrayList<String>();
	        			if(body != null && !body.equals(""))
	        			{
	        				if(body.contains("|"))
	        				{
	        					String[] idString = body.split("\\|");
	        					for(int i=0; i<idString.length; i++)
	        					{
	        						fileApp.fileList.add(idString[i]);
	        					}	
	        				}
	        				else
	        				{
	        					fileApp.fileList.add(body);
	        				}
	        			}
		            };
		        });
			}
		}
		
		try
		{
			// A SAXException here (for example from a root other than Results) sends control to
			// the Errors pass. Listeners that already fired may have filled fileApp partly.
			Xml.parse(xml, root.getContentHandler()); 
		} 
		catch (SAXException ex)
		{
			// 解析错误信息
			RootElement root2 = new RootElement("Errors");
			Element elemTmp2 = root2.getChild("error");
			if(elemTmp2 != null)
			{
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
		            @Override
		            public void end(String body) {
		            	ERROR_MSG = body;
		            }
		        });
			}
			try 
			{
				// The second pass reads the same string. If it also fails, the trace is printed
				// and fileApp is still returned.
				Xml.parse(xml, root2.getContentHandler());
			} 
			catch (SAXException e) 
			{
				e.printStackTrace();
			}
		}
		return fileApp;
	}
}
