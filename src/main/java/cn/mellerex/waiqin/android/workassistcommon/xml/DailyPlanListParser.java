/*
 * Turns an XML response rooted at List into a list of DailyPlan objects, one per VisitTask, plus
 * the recordTotal count. The dailyPlan field holds the plan being filled: a VisitTask start
 * creates it, and the nested listeners for Customer, visitTime, visitEndTime and User set its
 * fields. The VisitTask end appends it to the list. RESULT_CODE becomes 600 only when the closing
 * List tag is reached.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.DailyPlan;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DailyPlanListParser extends DefaultHandler {
	/**
	 * Never cleared, and the same list object is returned each time. Reparsing with one instance
	 * therefore appends to earlier results.
	 */
	private List<DailyPlan> dailyPlanList = new ArrayList<DailyPlan>();
	private DailyPlan dailyPlan;
	public int RESULT_CODE=605;
	/**
	 * Keeps its last value if a later response has no recordTotal.
	 */
	public int total=0;
	public List<DailyPlan> parse(String xml){
		
		RootElement root=new RootElement("List");
		
		root.setEndElementListener(new EndElementListener(){

			@Override
			public void end() {
				RESULT_CODE=600;
			} 
			
		});
		Element elemTotal=root.getChild("recordTotal");
		if(elemTotal!=null){
				elemTotal.setEndTextElementListener(new EndTextElementListener(){

					@Override
					public void end(String body) {
						// The text is taken as is: 25 gives 25, while a body of " 25" or an empty
						// body throws NumberFormatException, which the SAXException catch below
						// does not handle.
						total=Integer.parseInt(body);
					}
				});
			}
		
		Element elemCustomers=root.getChild("VisitTask");
		
		if(elemCustomers!=null){
			elemCustomers.setStartElementListener(new StartElementListener(){

				@Override
				public void start(Attributes attr) {
					// A fresh plan per VisitTask start. Together with the end listener, this gives
					// one entry per VisitTask in document order.
					dailyPlan=new DailyPlan();
					dailyPlan.id=attr.getValue("id");
				}
			});
			
			elemCustomers.setEndElementListener(new EndElementListener(){

				@Override
				public void end() {
					dailyPlanList.add(dailyPlan);
				}
				
			});
			
			
			Element elemTask=elemCustomers.getChild("Customer");
			if(elemTask!=null){
				elemTask.setStartElementListener(new StartElementListener(){
					@Override
					public void start(Attributes attr) {
						// Customer sits inside VisitTask, so the plan created above already exists
						// here. Its id attribute becomes customerId.
						dailyPlan.customerId=attr.getValue("id");
					}
					
				});
				Element elemName=elemTask.getChild("cusName");
				if(elemName!=null){
				elemName.setEndTextElementListener(new EndTextElementListener(){

					@Override
					public void end(String body) {
						dailyPlan.cusName=body;
					} 
					
				});
			}
			}
			// visitTime and visitEndTime are stored as raw, untrimmed text.
			Element elemTime=elemCustomers.getChild("visitTime");
			if(elemTime!=null){
				elemTime.setEndTextElementListener(new EndTextElementListener(){

					@Override
					public void end(String body) {
						dailyPlan.visitTime=body;
					}
				});
			}
			Element elemEndTime=elemCustomers.getChild("visitEndTime");
			if(elemEndTime!=null){
				elemEndTime.setEndTextElementListener(new EndTextElementListener(){

					@Override
					public void end(String body) {
						dailyPlan.visitEndTime=body;
					}
				});
			}
			Element user=elemCustomers.getChild("User");
			if(user!=null){
				user.setStartElementListener(new StartElementListener(){
					@Override
					public void start(Attributes attr) {
						// The User id attribute fills userid, and the text of User/userRealName
						// fills userRealName.
						dailyPlan.userid=attr.getValue("id");
					}
					
				});
			
			Element userRealName=user.getChild("userRealName");
			if(userRealName!=null){
				userRealName.setEndTextElementListener(new EndTextElementListener(){

					@Override
					public void end(String body) {
						dailyPlan.userRealName=body;
					}
				});
			}
			}
		}
		try{
			// A SAXException is rethrown unchecked. Plans appended before the failure stay in the
			// list for later calls.
			Xml.parse(xml,root.getContentHandler());
		}catch(SAXException e){
			throw new RuntimeException(e);
		}
		return dailyPlanList;
	}

}
