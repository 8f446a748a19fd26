/*
 * Collects contact summaries from an XML reply rooted at List into contacterList, together with
 * the recordTotal count. Each Contacter start tag creates an entry holding its id attribute, the
 * name and createDate text fill it untrimmed, and the end tag appends it. The closing List tag
 * sets RESULT_CODE to 600, and any SAXException is rethrown as RuntimeException.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Contacter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//联系人信息列表的解析类  带有分页功能
public class ContacterInfoListParser extends DefaultHandler{
	//要获取的数据
	private List<Contacter> contacterList = new ArrayList<Contacter>();
	
	//缓存类
	private Contacter contacterInfo;
	
  	public int RESULT_CODE = 605;
  	/**
  	 * Stays 0 without recordTotal; text "25" sets it to 25, while non-numeric text throws
  	 * NumberFormatException out of parse.
  	 */
  	public int totalSize = 0;
  	public ContacterInfoListParser(){
		super() ;
	}
 	public List<Contacter> parse(String str) {
  		
 		RootElement root = new RootElement("List");
 		root.setEndElementListener(new EndElementListener(){
 			public void end() {
 				RESULT_CODE = 600;
			}
 		});
 		
 		Element elemTmp;
 		elemTmp = root.getChild("recordTotal");
 		if(elemTmp != null){
 			elemTmp.setEndTextElementListener(new EndTextElementListener(){
				public void end(String body) {
					totalSize = Integer.parseInt(body);
				}
 			});
 		}
 		
 		Element elemCustomers = root.getChild("Contacter");
 		if(elemCustomers != null){
 			elemCustomers.setStartElementListener(new StartElementListener() {
				public void start(Attributes attr) {
						contacterInfo = new Contacter();
						// Attributes.getValue gives null when the Contacter element has no id
						// attribute.
						contacterInfo.id = attr.getValue("id");
					}
			});
 			
 			elemCustomers.setEndElementListener(new EndElementListener(){
 				public void end() {
 					// An entry is appended only at its end tag, so the list order follows the
 					// document order.
 					contacterList.add(contacterInfo);	
				}
 			});
 			
 			Element elemName = elemCustomers.getChild("name");
 			if(elemName != null){
 				elemName.setEndTextElementListener(new EndTextElementListener(){
					public void end(String body) {
						contacterInfo.name = body;
					}
 				});
 			}
 			elemName = elemCustomers.getChild("createDate");
 			if(elemName != null){
 				elemName.setEndTextElementListener(new EndTextElementListener(){
 					public void end(String body) {
 						contacterInfo.createDate = body;
 					}
 				});
 			}
   		}
   		
 		try {
			Xml.parse(str, root.getContentHandler());
		} catch (SAXException e) {
			// The exception replaces the return value, so the caller never receives the entries
			// collected before the failure.
			throw new RuntimeException(e);
		}
 
      	return contacterList;
	}
}
