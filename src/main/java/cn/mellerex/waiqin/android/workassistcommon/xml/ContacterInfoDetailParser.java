/*
 * Reads one contact's details from an XML reply rooted at List, with a capital L, into a single
 * Contacter. The Contacter start tag creates the object and takes its id attribute, and the
 * element's direct children fill its text fields after trimming. A nested Customer element
 * supplies customerId from its id attribute and cusName from its own child. Parse errors are
 * rethrown as RuntimeException rather than recorded as a result code.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Contacter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//联系人详细信息
public class ContacterInfoDetailParser extends DefaultHandler {
	//数据
 	private Contacter contacter ;

  	/**
  	 * Becomes 600 only when the closing List tag is read; a failed parse throws before it can
  	 * change.
  	 */
  	public int RESULT_CODE = 605;  	
	public ContacterInfoDetailParser(){
		super() ;
	}
 
 	/**
 	 * Returns null if no Contacter element appears, since the object is created only in that
 	 * element's start listener. When several appear, each start tag replaces the object and the
 	 * last one wins. The field persists, so a reused instance can return the previous call's
 	 * object.
 	 */
 	public Contacter parse(String str) {
   		
 		RootElement root = new RootElement("List");	
 		root.setEndElementListener(new EndElementListener(){
 			public void end() {
 				RESULT_CODE = 600;
			}
 		});
 		
 		Element elemid = root.getChild("Contacter");
 		if(elemid != null){
 			elemid.setStartElementListener(new StartElementListener() {
				public void start(Attributes attr) {
					contacter = new Contacter();
					contacter.id = attr.getValue("id") ;
				}
			});
 			//姓名
 			Element elemName = elemid.getChild("name");
 			if(elemName != null){
 				elemName.setEndTextElementListener(new EndTextElementListener(){
					public void end(String body) {
						// Trimming drops surrounding whitespace, so a body of "  abc \n" is stored
						// as "abc"; the other fields here are trimmed the same way.
						contacter.name =  body.trim();
					}
 				});
 			}
 			//电话
			Element elemTel = elemid.getChild("tel");
			if(elemTel != null){
				elemTel.setEndTextElementListener(new EndTextElementListener(){
 					public void end(String body) {
						contacter.tel =  body.trim();
					}
				});
			}
			//职位
			Element elemJob = elemid.getChild("job");
			if(elemJob != null){
				elemJob.setEndTextElementListener(new EndTextElementListener(){
					public void end(String body) {
						contacter.job = body.trim();
					}
 				});
			}
	 		//备注
 			Element elemRemark = elemid.getChild("remark");
 			if(elemRemark != null){
 				elemRemark.setEndTextElementListener(new EndTextElementListener(){
					public void end(String body) {
						contacter.remark = body.trim();
					}
 				});
 			}
 			//创建日期
 			Element elemCreateDate = elemid.getChild("createDate");
			if(elemCreateDate != null){
				elemCreateDate.setEndTextElementListener(new EndTextElementListener(){
					public void end(String body) {
						contacter.createDate = body.trim();
					}
 				});
			}
			
			//是否有数据
 			Element elemHasData = elemid.getChild("hasData");
 			if(elemHasData != null){
 				elemHasData.setEndTextElementListener(new EndTextElementListener(){
					public void end(String body) {
						contacter.hasData = body.trim();
					}
 				});
 			}
 			
 			Element elemTmp = elemid.getChild("Customer");
			if(elemTmp != null){
				elemTmp.setStartElementListener(new StartElementListener() {
		            public void start(Attributes attributes) {
		            	// Customer is nested inside Contacter, so its start listener runs after
		            	// the Contacter start listener has already created contacter.
		            	contacter.customerId = attributes.getValue("id");
		            }
				});
				elemName = elemTmp.getChild("cusName");
				if(elemName != null){
					elemName.setEndTextElementListener(new EndTextElementListener() {
		            	public void end(String body) {
		            		contacter.cusName=body.trim();
		                }
		            });
				}
			}
   		
 			// The parse call sits inside the Contacter null check, so it runs only when that
 			// element was obtained.
 			try {
				Xml.parse(str, root.getContentHandler());
				if (contacter != null) {
					// Prints the parsed name to standard output as a trace, only when a Contacter
					// was read.
					System.out.println("ContacterInfoDetail.name" + contacter.name);
				}

			} catch (SAXException e) {
				// A SAXException is wrapped as an unchecked exception, so callers get a
				// RuntimeException, RESULT_CODE stays 605 and no Contacter is returned.
				throw new RuntimeException(e);
			}
   		}
 
      	return contacter;
	}
}
