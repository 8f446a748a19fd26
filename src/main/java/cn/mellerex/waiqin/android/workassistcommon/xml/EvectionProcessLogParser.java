/*
 * Turns an XML response rooted at info into one TravelProcessLog. The ifLast and ifCancel flags
 * are read as booleans, logCount as trimmed text, and each logInfo entry under list becomes a
 * ProcessLog. A logInfo start makes a new ProcessLog, its child listeners fill it with trimmed
 * text, and its end appends it to processList. On a SAXException, the same text is reparsed as an
 * Errors document into ERROR_MSG, and the log object is returned either way.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.ProcessLog;
import cn.mellerex.waiqin.android.workassistcommon.dto.TravelProcessLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EvectionProcessLogParser  extends DefaultHandler {

	/**
	 * Created once per instance and returned by every call, so repeated calls fill and return the
	 * same object.
	 */
	private TravelProcessLog travelProcessLog = new TravelProcessLog();
	/**
	 * The ProcessLog being filled. It is replaced at each logInfo start.
	 */
	private ProcessLog processLog = new ProcessLog();
	public int RESULT_CODE=601;
	public String ERROR_MSG="";
	public TravelProcessLog parse(String xml){
		
		RootElement root=new RootElement("info");
		
		root.setEndElementListener(new EndElementListener(){

			@Override
			public void end() {
				RESULT_CODE=600;
			} 
			
		});
		
					
			Element elemTask=root.getChild("ifLast");
			if(elemTask!=null){
				elemTask.setEndTextElementListener(new EndTextElementListener(){

					@Override
					public void end(String body) {
						// Boolean.parseBoolean gives true only for "true" in any letter case.
						// Values such as "1", "yes" or " true" with spaces all give false.
						boolean b1=Boolean.parseBoolean(body);
						travelProcessLog.ifLast = b1;
					}
				});
				
				}
		
				elemTask = root.getChild("ifCancel");
				if(elemTask!=null){
					elemTask.setEndTextElementListener(new EndTextElementListener(){

						@Override
						public void end(String body) {
							boolean b2=Boolean.parseBoolean(body);
							travelProcessLog.isCancel = b2;
						}
					});
					
					}
				
				elemTask=root.getChild("list");
				
				if(elemTask!=null){
					
					elemTask.setStartElementListener(new StartElementListener(){

						@Override
						public void start(Attributes attributes) {
							// Replaced at each list start. Because logInfo lives inside list, the
							// list exists before any entry is added. Without a list element,
							// processList is not set by this parser.
							travelProcessLog.processList = new ArrayList<ProcessLog>();
						}
					
					});
					
				
					Element e4 = elemTask.getChild("logCount");
					if( e4!=null){
						e4.setEndTextElementListener(new EndTextElementListener(){

							@Override
							public void end(String body) {
								// Kept as trimmed text, not converted to a number.
								travelProcessLog.logCount = body.trim();
							}
							
						});
					}
					
					e4= elemTask.getChild("logInfo");
					if( e4!=null){
						e4.setStartElementListener(new StartElementListener(){

							@Override
							public void start(Attributes attributes) {
								processLog = new ProcessLog();
							}
						});
						
						e4.setEndElementListener(	new EndElementListener(){
							public void end(){
								// Appending at the end of logInfo keeps one ProcessLog per
								// logInfo, in document order.
								travelProcessLog.processList.add(processLog);
								
							}
						});
											
						Element e3 = e4.getChild("isAgree");
						e3.setEndTextElementListener(new EndTextElementListener(){
										
									@Override
							public void end(String body) {	
										// isAgree, checkDate, checker, remark and node are trimmed
										// before storing, unlike the raw text kept by the other
										// parsers.
										processLog.approveState=body.trim();
									}
									});
						
						e3 = e4.getChild("checkDate");
						e3.setEndTextElementListener(new EndTextElementListener(){
											
						@Override
								public void end(String body) {	
											processLog.approveTime= body.trim();
										}
										});
									
						e3 = e4.getChild("checker");
						e3.setEndTextElementListener(new EndTextElementListener(){
												
									@Override
								public void end(String body) {	
												processLog.approveUser=body.trim();
											}
												});
					
						e3 = e4.getChild("remark");
						e3.setEndTextElementListener(new EndTextElementListener(){
														
									@Override
									public void end(String body) {	
													processLog.approveDescription=body.trim();
												}
													});
					
						e3 = e4.getChild("node");
						e3.setEndTextElementListener(new EndTextElementListener(){
																
									@Override
									public void end(String body) {	
																processLog.node=body.trim();
															}
																});
					
					}
					
				}
				
		try{
			Xml.parse(xml,root.getContentHandler());
		}catch(SAXException e){
			
				// Fallback pass: the error text under an Errors root becomes ERROR_MSG, and the
				// last error element wins.
				RootElement errorRoot=new RootElement("Errors");
				Element elemTmp=errorRoot.getChild("error");
				if(elemTmp!=null){
					elemTmp.setEndTextElementListener(new EndTextElementListener(){
						@Override
						public void end(String body) {
							ERROR_MSG=body;
						}
					});
				}try{
					// Failure of this pass is ignored, leaving ERROR_MSG empty and RESULT_CODE at
					// 601.
					Xml.parse(xml,errorRoot.getContentHandler());
				}catch(SAXException e1){
					
				}
			}
		// Returned even when parsing failed. It then holds whatever fields were set before the
		// error.
		return travelProcessLog;
	}

}
