/*
 * Turns one XML response into a single DailyPlan. It wires android.sax listeners onto a tree
 * rooted at List and then runs one parse over the text. A VisitTask start creates the plan and
 * stores its id attribute. The listeners nested under VisitTask fill that same plan from the id
 * attributes of Customer, Contacter and VisitTitle, from the text of their named children, and
 * from visitTime, visitEndTime and remark. The plan and RESULT_CODE are fields, so the listeners
 * and the caller share them.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.DailyPlan;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DailyPlanDetailParser extends DefaultHandler {

	/**
	 * Every listener writes into this field. It is null until a VisitTask starts, so a response
	 * with no VisitTask yields null. It is never reset, so a second call on the same instance
	 * whose text has no VisitTask returns the previous call's plan.
	 */
	private DailyPlan dailyPlan;
	/**
	 * Stays 605 unless the closing List tag is reached, where the root end listener sets 600. Once
	 * set, it stays 600 for later calls on the same instance.
	 */
	public int RESULT_CODE=605;
	public DailyPlan parse(String xml){
		
		RootElement root=new RootElement("List");
		
		root.setEndElementListener(new EndElementListener(){

			@Override
			public void end() {
				RESULT_CODE=600;
			} 
			
		});
		
		Element elemCustomers=root.getChild("VisitTask");
		
		if(elemCustomers!=null){
			elemCustomers.setStartElementListener(new StartElementListener(){

				@Override
				public void start(Attributes attr) {
					// Each VisitTask start replaces the plan, so with several VisitTask elements
					// only the last one is returned.
					dailyPlan=new DailyPlan();
					dailyPlan.id=attr.getValue("id");
				}
			});
			
			Element elemTask=elemCustomers.getChild("Customer");
			if(elemTask!=null){
				elemTask.setStartElementListener(new StartElementListener(){
					@Override
					public void start(Attributes attr) {
						// Customer is nested in VisitTask, so its start always comes after the
						// plan is created.
						dailyPlan.customerId=attr.getValue("id");
					}
					
				});
				
				Element elemName=elemTask.getChild("cusName");
				if(elemName!=null){
					elemName.setEndTextElementListener(new EndTextElementListener(){

						@Override
						public void end(String body) {
							// Only a cusName directly under Customer matches. The body is stored
							// as is, with no trimming.
							dailyPlan.cusName=body;
						} 
						
					});
				}
			}
			Element elemContacter = elemCustomers.getChild("Contacter");
			if(elemContacter != null){
				elemContacter.setStartElementListener(new StartElementListener(){					
					@Override
					public void start(Attributes attr) {
						dailyPlan.contacterId = attr.getValue("id");
					}					
				});
				
				// This name is the one under Contacter. A name element anywhere else is not bound.
				Element elemNames = elemContacter.getChild("name");
				if(elemNames != null){
					elemNames.setEndTextElementListener(new EndTextElementListener(){
						@Override
						public void end(String body) {
							dailyPlan.contacterName = body;
						}					
					});
				}
			}
			
			// visitTime, visitEndTime and remark are direct children of VisitTask and are kept as
			// raw text, not parsed as times.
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
			
			Element elemremark = elemCustomers.getChild("remark");
			if(elemremark != null){
				elemremark.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						dailyPlan.remark = body;
					}
				});
			}
			
			Element VisitTitle = elemCustomers.getChild("VisitTitle");
			if(VisitTitle != null){
				VisitTitle.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attr) {
						dailyPlan.visittitleId = attr.getValue("id");
					}
				});
				// visitTitleName is read only inside VisitTitle, whose id attribute fills
				// visittitleId.
				Element elemNames = VisitTitle.getChild("visitTitleName");
				if(elemNames != null){
					elemNames.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							dailyPlan.visitTitleName = body;
						}
					});
				}
			}
		}
		try{
			// All listeners fire during this single call, in document order. A SAXException is
			// rethrown unchecked, so the caller gets no partial plan.
			Xml.parse(xml,root.getContentHandler());
		}catch(SAXException e){
			throw new RuntimeException(e);
		}
		return dailyPlan;
	}

}
