/*
 * Parses a reply rooted at result, copying four direct children as raw text into one
 * GetCostTotalInfo field object; the tag totalBubgetTitle feeds totalBudgetTitle. RESULT_CODE
 * moves from 605 to 600 only when the result root closes. If that parse throws, the string is
 * tried as an Errors document, where an errorCode element sets 607 without keeping its text. A
 * second failure is swallowed and the code stays 605.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.GetCostTotalInfo;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CostTotalparser extends DefaultHandler { 
	
	public int RESULT_CODE = 605;
	
	/**
	 * Created once per instance. A later reply that omits a tag leaves that field holding the
	 * value from the earlier call.
	 */
	private GetCostTotalInfo getCostTotalInfo = new GetCostTotalInfo();
	
	public GetCostTotalInfo parse(String xml)
	{

		RootElement root = new RootElement("result");
		
		/*解析xml的返回码*/
		root.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				RESULT_CODE=600;
			}
		});
		Element elemCount = root.getChild("totalBudget");
		if(elemCount !=null){
			elemCount.setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					// Stored untrimmed, so surrounding whitespace in the reply reaches the field.
					getCostTotalInfo.totalBudget=body;
				}
			});
		}
		
		Element elemCountName = root.getChild("costTitleName");
		if(elemCountName !=null){
			elemCountName.setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					getCostTotalInfo.costTitleName=body;
				}
			});
		}
		
		Element elemCountId = root.getChild("costTitleId");
		if(elemCountId !=null){
			elemCountId.setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					getCostTotalInfo.costTitleId=body;
				}
			});
		}
		
		Element elemCountBubgetTitle = root.getChild("totalBubgetTitle");
		if(elemCountBubgetTitle !=null){
			elemCountBubgetTitle.setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					getCostTotalInfo.totalBudgetTitle=body;
				}
			});
		}
		
		try
		{
			Xml.parse(xml, root.getContentHandler());
		}
		catch (SAXException e)
		{
			RootElement root2 = new RootElement("Errors");
			Element elemTmp2 = root2.getChild("errorCode");
			if (elemTmp2 != null)
			{
				elemTmp2.setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end(String body)
					{
						// Only the presence of errorCode matters; its text is ignored.
						RESULT_CODE = 607;
					}
				});
			}
			try
			{
				Xml.parse(xml, root2.getContentHandler());
			}
			catch (SAXException e2)
			{
			}
		}
		// Returned on every path, so the caller must check RESULT_CODE to tell a complete reply
		// from a partial or empty one.
		return getCostTotalInfo;
	}
	
	
}
