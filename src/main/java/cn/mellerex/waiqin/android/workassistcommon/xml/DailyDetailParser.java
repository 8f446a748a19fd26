/*
 * Reads one report from an XML document rooted at info into a DailyInfo, using android.sax
 * listeners registered by element path before a single Xml.parse pass. The root start creates the
 * DailyInfo, and every other callback writes into it. Container elements (approvers, photos,
 * attachments, replyInfoList, photoList) create their list on start, and their item elements add
 * to it, with attach, dPhoto and drInfo holding the item in progress. If parsing throws
 * SAXException, the text is reparsed as an Errors document to capture ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.AttachmentFile;
import cn.mellerex.waiqin.android.workassistcommon.dto.DailyInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DailyDetailParser extends DefaultHandler{

	/**
	 * Stays null until an info start tag is seen, so parse returns null for an Errors document or
	 * for input whose root is not info.
	 */
	private DailyInfo dailyInfo = null;
	private PhotoPic dPhoto;
	private AttachmentFile attach;
	/**
	 * Reply in progress, package-private unlike the other working fields; each replyInfo start
	 * replaces it.
	 */
	DailyInfo.ReplyInfo drInfo;
	/**
	 * 601 until the closing info tag sets 600.
	 */
	public int RESULT_CODE;
	public String ERROR_MSG;
	public DailyDetailParser(){
		RESULT_CODE = 601;
		ERROR_MSG = "";
	}
	
	public DailyInfo parse(String xml){
		RootElement root = new RootElement("info");
		if(root != null){
			// Every listener below dereferences dailyInfo, so this start callback must run first;
			// it does, because info is the outermost element.
			root.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					dailyInfo = new DailyInfo();
					dailyInfo.id = attributes.getValue("id");
				}
				
			});
			root.setEndElementListener(new EndElementListener(){
				public void end(){
					RESULT_CODE = 600;
				}
			});
		}
		Element elemTmp;
		elemTmp  = root.getChild("title");
		if(elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.title = body; 
				}
			});
		}	
		elemTmp  = root.getChild("typeId");
		if(elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.typeId = body;
				}
			});
		}
		elemTmp  = root.getChild("typeName");
		if(elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.typeName = body;
				}
			});
		}
		elemTmp  = root.getChild("submitter");
		if(elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.submitter = body;
				}
			});
		}
		elemTmp  = root.getChild("createTime");
		if(elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.createDate = body;
				}
			});
		}
		Element ele2 ;
		elemTmp  = root.getChild("approvers");
		if(elemTmp != null) {
			// The start callback replaces the list, so each approvers element begins a fresh list,
			// and approver texts are appended in document order.
			elemTmp.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					dailyInfo.approvers = new ArrayList<String>();
				}
			});
			ele2 = elemTmp.getChild("approver");
			if (ele2 != null) {
				ele2.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String body) {
						dailyInfo.approvers.add(body);
					}
				});
			}
		}
		elemTmp  = root.getChild("status");
		if(elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.status = body;
				}
			});
		}		
		elemTmp  = root.getChild("content");
		if(elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.content = body;
				}
			});
		}	
		elemTmp  = root.getChild("isNeedMsg");
		if(elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.isNeedMsg = body;
				}
			});
		}	
		elemTmp  = root.getChild("photos");//重复元素列表也是一个节点
		if(elemTmp != null) {
			// photos and photoBig are separate lists filled in document order, e.g.
			// <photo>a</photo><photoBig>A</photoBig><photo>b</photo> gives photos [a, b] and
			// photoBig [A]; entries pair up only by position.
			elemTmp.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					dailyInfo.photos = new ArrayList<String>();
					dailyInfo.photoBig = new ArrayList<String>();
				}
			});
			ele2 = elemTmp.getChild("photo");//列表中的每个元素
			ele2.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.photos.add(body);
				}
			});
			ele2 = elemTmp.getChild("photoBig");//列表中的每个元素
			ele2.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					dailyInfo.photoBig.add(body);
				}
			});
		}
		elemTmp  = root.getChild("attachments");//重复元素列表也是一个节点
		if(elemTmp != null) {
			elemTmp.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					dailyInfo.attachments = new ArrayList<AttachmentFile>();
				}
			});
			ele2 = elemTmp.getChild("anAttachment");//列表中的每个元素
			if (ele2 != null) {
				ele2.setStartElementListener(new StartElementListener(){
					public void start(Attributes attributes) {
						// id comes from the anAttachment attribute; the fileAddr text fills the
						// same object before the end callback adds it.
						attach = new AttachmentFile();
						attach.attachId = attributes.getValue("id");
					}
				});
				ele2.setEndElementListener(new EndElementListener(){
					public void end(){
						dailyInfo.attachments.add(attach);
					}
				});
				Element e3 = ele2.getChild("fileAddr");
				e3.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String body) {
						attach.fileAddr = body;
					}
				});
			}
		}	
		elemTmp  = root.getChild("replyInfoList");//重复元素列表也是一个节点
		if(elemTmp != null) {
			elemTmp.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					dailyInfo.rInfoList = new ArrayList<DailyInfo.ReplyInfo>();
				}
			});
			// Children are matched by full path, so replyInfoList/replyInfo/content sets
			// drInfo.content while info/content above sets dailyInfo.content.
			ele2 = elemTmp.getChild("replyInfo");//列表中的每个元素
			ele2.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					// A fresh ReplyInfo per element keeps replies from sharing fields; replyTime,
					// person and content write into it until its end callback adds it.
					drInfo = new DailyInfo.ReplyInfo();
				}
			});
			ele2.setEndElementListener(new EndElementListener(){
				public void end(){
					dailyInfo.rInfoList.add(drInfo);
				}
			});
			Element e2 = ele2.getChild("replyTime");
			e2.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					drInfo.replyTime = body;
				}
			});
			e2 = ele2.getChild("person");
			e2.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					drInfo.person = body;
				}
			});
			e2 = ele2.getChild("content");
			e2.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					drInfo.content = body;
				}
			});
		}	
	
		// 多图
		Element elepic = root.getChild("photoList");
		if (elepic != null) {
			elepic.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes) {
					// photoPics is separate from photos and photoBig; each aPhoto becomes one
					// PhotoPic carrying both a thumbnail and an original.
					dailyInfo.photoPics = new ArrayList<PhotoPic>();
				}
			});
			ele2 = elepic.getChild("aPhoto");
			if (ele2 != null) {
				ele2.setStartElementListener(new StartElementListener(){
					public void start(Attributes attributes) {
						dPhoto = new PhotoPic();
						dPhoto.photoid = attributes.getValue("id");
					}
				});
				ele2.setEndElementListener(new EndElementListener(){
					public void end(){
						dailyInfo.photoPics.add(dPhoto);
					}
				});
				Element e3 = ele2.getChild("photoTh");
				e3.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String body) {
						// Trimmed, unlike the other text fields, so whitespace or line breaks
						// around the element text are dropped.
						dPhoto.thumbPic = body.trim();
					}
				});
				e3 = ele2.getChild("photoOr");
				e3.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String body) {
						dPhoto.bigPic = body.trim();
					}
				});
			}
		}
		try{
			// A failure after the info start leaves a partly filled dailyInfo, which is still
			// returned.
			Xml.parse(xml, root.getContentHandler());
		}catch(SAXException e){
			
			RootElement erRoot = new RootElement("Errors");
			Element eTmp = erRoot.getChild("error");
			if(eTmp != null) {
				eTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String body) {
						// Reached only through the fallback pass; the last error body wins.
						ERROR_MSG = body;
					}
				});
			}
			try {
				Xml.parse(xml, erRoot.getContentHandler());
			} catch (SAXException e2) {
			}			
		}
		// Null when no info start tag was seen.
		return dailyInfo;
	}
}
