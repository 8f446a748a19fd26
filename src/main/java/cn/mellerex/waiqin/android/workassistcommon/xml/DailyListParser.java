/*
 * Turns a document rooted at list into DailyInfo summaries with android.sax listeners. Each report
 * start creates an object with its id attribute in the shared daily field, child text callbacks
 * fill its title, submitter, date, status, type and content fields, and the report's end appends
 * it. reporstTotalCount feeds the static totalSize. When the pass throws SAXException, the text is
 * reparsed as an Errors document to fill ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.DailyInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DailyListParser extends DefaultHandler{

	private DailyInfo daily;
	/**
	 * Static, so one value is shared by every instance; a parse whose document lacks
	 * reporstTotalCount leaves the previous value in place.
	 */
	public static int totalSize = 0;
	/**
	 * Returned by parse itself, so repeated parse calls on one instance accumulate reports.
	 */
	private List<DailyInfo> dailyList;
	/**
	 * 601 until the closing list tag sets 600.
	 */
	public int RESULT_CODE;
	public String ERROR_MSG;
	public DailyListParser(){
		dailyList = new ArrayList<DailyInfo>();	
		daily = null;
		RESULT_CODE = 601;
		ERROR_MSG = "";
	}
	
	public List<DailyInfo> parse(String xml){
		RootElement root = new RootElement("list");
		root.setEndElementListener(new EndElementListener(){
			public void end(){
				RESULT_CODE = 600;
			}
		});
		Element eleTask = root.getChild("reporstTotalCount");
		if(eleTask != null){
			eleTask.setEndTextElementListener(new EndTextElementListener(){
				@Override
				public void end(String body) {
					// Body must be a decimal integer; otherwise Integer.parseInt throws
					// NumberFormatException, which the SAXException handler below does not catch.
					totalSize = Integer.parseInt(body);
				}		
			});
		}
		
		Element eleBulletin = root.getChild("report");
		if(eleBulletin != null){
			eleBulletin.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					// A new object per report; the child callbacks below write into whichever
					// object this start last created.
					daily = new DailyInfo();
					daily.id = attributes.getValue("id");
				}
				
			});
			eleBulletin.setEndElementListener(new EndElementListener(){
				public void end(){
					dailyList.add(daily);
				}
			});
		}
		
		// Paths are list/report/..., so these elements count only inside a report.
		Element eleTmp = eleBulletin.getChild("title");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					daily.title = body; 
				}
			});
		}	
		eleTmp = eleBulletin.getChild("submitter");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					daily.submitter = body;
				}
			});
		}
		// Read from createDate, whereas the detail document uses createTime for the same DailyInfo
		// field.
		eleTmp = eleBulletin.getChild("createDate");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					daily.createDate = body;
				}
			});
		}
		eleTmp = eleBulletin.getChild("status");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					daily.status = body;
				}
			});
		}
		eleTmp = eleBulletin.getChild("typeId");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					daily.typeId = body;
				}
			});
		}
		eleTmp = eleBulletin.getChild("typeName");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					daily.typeName = body;
				}
			});
		}
		eleTmp = eleBulletin.getChild("content");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					daily.content= body;
				}
			});
		}
		eleTmp = eleBulletin.getChild("isNeedMsg");
		if(eleTmp != null) {
			eleTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					daily.isNeedMsg= body;
				}
			});
		}

		
		try{
			Xml.parse(xml, root.getContentHandler());
		}catch(SAXException e){
			// Fallback pass with an Errors root; reports collected before the failure remain in
			// dailyList.
			RootElement erRoot = new RootElement("Errors");
			Element eTmp = erRoot.getChild("error");
			if(eTmp != null) {
				eTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String body) {
						ERROR_MSG = body;
					}
				});
			}
			try {
				Xml.parse(xml, erRoot.getContentHandler());
			} catch (SAXException e2) {
			}			
		}
		// Empty when no report element was parsed, for example when the input was an Errors
		// document.
		return dailyList;
	}
}
