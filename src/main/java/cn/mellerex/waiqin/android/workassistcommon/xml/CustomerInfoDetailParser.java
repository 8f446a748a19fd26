/*
 * Builds one Customer from a List-rooted reply by registering android.sax listeners on fixed
 * element paths and then running a single parse. Start listeners create objects from id
 * attributes: the customer, each photo, contact and visit task. Text listeners fill trimmed
 * fields. End listeners append finished children to lists that the container's start listener
 * created. The helper fields contacter, customerPhoto and visitTaskDetail point at the child
 * currently being filled. RESULT_CODE becomes 600 when List closes, and any failure leaves it at
 * 605.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Contacter;
import cn.mellerex.waiqin.android.workassistcommon.dto.Customer;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.VisitTaskDetail;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CustomerInfoDetailParser extends DefaultHandler
{
	/**
	 * Null until a Customer start tag is read. Each Customer start replaces it, so when several
	 * Customer elements appear only the last one is returned.
	 */
	private Customer customer;
	
	/**
	 * Working slots for the child element being read, shared by that element's start, text and end
	 * listeners. Nested elements of the same kind would overwrite each other here.
	 */
	private Contacter contacter;
	private PhotoPic customerPhoto;
	private VisitTaskDetail visitTaskDetail;
	/**
	 * 605 unless the List root is closed. The error path only ever writes 605 again.
	 */
	public int RESULT_CODE = 605;
	
	/**
	 * Returns null when the reply has no Customer element. Because the field is never cleared, a
	 * later call without a Customer element returns the customer from the earlier call.
	 */
	public Customer parse(String xml)
	{
		RootElement root = new RootElement("List");
		root.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});
		
		Element elemid = root.getChild("Customer");
		if(elemid != null)
		{
			elemid.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attr) {
					// Every later listener writes into customer. Their paths all lie under
					// List/Customer, so this start always fires before any of them.
					customer = new Customer();
					customer.id = attr.getValue("id");
				}
			});
			
			Element elemName = elemid.getChild("cusName");
			if(elemName != null)
			{
				elemName.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						// Each text field is trimmed; an empty element yields an empty string, not
						// null.
						customer.cusName = body.trim();
					}
				});
			}
			
			Element elemconnTel = elemid.getChild("cusConnTel");
			if(elemconnTel != null)
			{
				elemconnTel.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.cusConnTel = body.trim();
					}
				});
			}
			
			Element elemFax = elemid.getChild("fax");
			if(elemFax != null)
			{
				elemFax.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.fax = body.trim();
					}
				});
			}
			
			Element elemAdress = elemid.getChild("cusAddress");
			if(elemAdress != null)
			{
				elemAdress.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.cusAddress = body.trim();
					}
				});
			}
			
			Element elemPhone = elemid.getChild("postcode");
			if(elemPhone != null)
			{
				elemPhone.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.postcode = body.trim();
					}
				});
			}
			
			// The elemPhone variable is reused for several unrelated tags; only the name passed to
			// getChild decides which element a listener is bound to.
			elemPhone = elemid.getChild("remark");
			if(elemPhone != null)
			{
				elemPhone.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.remark = body.trim();
					}
				});
			}
			
			elemPhone = elemid.getChild("createDate");
			if(elemPhone != null)
			{
				elemPhone.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.createDate = body.trim();
					}
				});
			}
			
			elemPhone = elemid.getChild("longitude");
			if(elemPhone != null)
			{
				elemPhone.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.longitude = body.trim();
					}
				});
			}
			
			elemPhone = elemid.getChild("latitude");
			if(elemPhone != null)
			{
				elemPhone.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.latitude = body.trim();
					}
				});
			}
			
			elemPhone = elemid.getChild("address");
			if(elemPhone != null)
			{
				elemPhone.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.address = body.trim();
					}
				});
			}
			
			Element elemTmp = elemid.getChild("CustomerPhotos");
			if(elemTmp != null)
			{
				elemTmp.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attributes) {
						// Allocated when the container opens, so a second CustomerPhotos block in
						// the same Customer discards photos from the first. Without this element,
						// customerPhotos is not assigned here.
						customer.customerPhotos = new ArrayList<PhotoPic>();
					}
				});
				
				Element customerPhotoElem = elemTmp.getChild("CustomerPhoto");
				if(customerPhotoElem != null)
				{
					customerPhotoElem.setStartElementListener(new StartElementListener() {
						
						@Override
						public void start(Attributes attributes) {
							// A fresh PhotoPic per CustomerPhoto, keyed by its id attribute; the
							// URL listeners below write into this object.
							customerPhoto = new PhotoPic();
							customerPhoto.photoid = attributes.getValue("id");
						}
					});
					
					customerPhotoElem.setEndElementListener(new EndElementListener() {
						
						@Override
						public void end() {
							// Added at the end tag, after both URL listeners have run for this
							// photo. A photo with neither URL is still added, holding only its id.
							customer.customerPhotos.add(customerPhoto);
						}
					});
					
					// 缩略图
					Element urlElem = customerPhotoElem.getChild("smallPhotoUrl");
					urlElem.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							customerPhoto.thumbPic = body.trim();
						}
					});
					
					// 大图
					urlElem = customerPhotoElem.getChild("photoUrl");
					urlElem.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							customerPhoto.bigPic = body.trim();
						}
					});
				}	
			}
			
			Element contacters = elemid.getChild("Contacters");
			if(contacters != null)
			{
				contacters.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attributes) {
						// Same pattern as CustomerPhotos: the list exists only from the Contacters
						// start tag on, and each Contacter end adds to it.
						customer.contacterList = new ArrayList<Contacter>();
					}
				});
				
				Element contacterElem = contacters.getChild("Contacter");
				if(contacterElem != null)
				{
					contacterElem.setStartElementListener(new StartElementListener() {
						
						@Override
						public void start(Attributes attributes) {
							contacter = new Contacter();
							// The id comes from the attribute; name, tel, job, remark and
							// createDate come from child texts.
							contacter.id = attributes.getValue("id");
						}
					});
					
					contacterElem.setEndElementListener(new EndElementListener() {
						
						@Override
						public void end() {
							// Appended once all of the contact's child texts have been read.
							customer.contacterList.add(contacter);
						}
					});
					
					Element nameElem = contacterElem.getChild("name");
					nameElem.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							contacter.name = body.trim();
						}
					});
					
					Element tel = contacterElem.getChild("tel");
					tel.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							contacter.tel = body.trim();
						}
					});
					
					Element job = contacterElem.getChild("job");
					job.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							contacter.job = body.trim();
						}
					});
					
					Element remark = contacterElem.getChild("remark");
					remark.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							contacter.remark = body.trim();
						}
					});
					
					Element createDate = contacterElem.getChild("createDate");
					createDate.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							contacter.createDate = body.trim();
						}
					});
				}
				
			}
			
			Element elemVisit = elemid.getChild("VisitTasks");
			if(elemVisit != null)
			{
				elemVisit.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attributes) {
						// Created at the VisitTasks start; each VisitTask end below adds one
						// entry.
						customer.VisitTaskList = new ArrayList<VisitTaskDetail>();
					}
				});
				
				Element elemTask = elemVisit.getChild("VisitTask");
				if(elemTask != null)
				{
					elemTask.setStartElementListener(new StartElementListener() {
						
						@Override
						public void start(Attributes attributes) {
							visitTaskDetail = new VisitTaskDetail();
							// The start of each VisitTask creates a new detail; its nested contact
							// and time listeners fill this object.
							visitTaskDetail.visitTaskId = attributes.getValue("id");
						}
					});
					
					elemTask.setEndElementListener(new EndElementListener() {
						
						@Override
						public void end() {
							// Added when VisitTask closes, after its contact and both time texts
							// have been set.
							customer.VisitTaskList.add(visitTaskDetail);
						}
					});
					
					// 联系人
					Element elemContacter = elemTask.getChild("Contacter");
					// This Contacter path lies under VisitTask, apart from Contacters/Contacter,
					// so it fills the visit task's contact fields and never touches contacterList.
					if(elemContacter != null)
					{
						elemContacter.setStartElementListener(new StartElementListener() {
							
							@Override
							public void start(Attributes attributes) {
								// Only the id attribute and the name child of the visit's contact
								// are kept, directly on visitTaskDetail.
								visitTaskDetail.contacterId = attributes.getValue("id");
							}
						});
						
						Element elem1 = elemContacter.getChild("name");
						elem1.setEndTextElementListener(new EndTextElementListener() {
							
							@Override
							public void end(String body) {
								visitTaskDetail.contacterName = body.trim();
							}
						});
					}
					
					Element elem2 = elemTask.getChild("visitTime");
					elem2.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							visitTaskDetail.visitTime = body.trim();
						}
					});
					
					Element elem3  = elemTask.getChild("visitEndTime");
					elem3.setEndTextElementListener(new EndTextElementListener() {
						
						@Override
						public void end(String body) {
							visitTaskDetail.visitEndTime = body.trim();
						}
					});
				}
			}
			
			Element el = elemid.getChild("Owner");
			if(el != null)
			{
				el.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attr) {
						// Only the id attribute of Owner is kept; anything inside Owner is
						// ignored.
						customer.ownerid = attr.getValue("id");
					}
				});
			}
			
			elemPhone = elemid.getChild("hasData");
			if(elemPhone != null)
			{
				elemPhone.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.hasData = body.trim();
					}
				});
			}
			
			Element customerTitle = elemid.getChild("CustomerTitle");
			if(customerTitle != null)
			{
				customerTitle.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attributes) {
						// The title's id comes from the attribute, its name and code from the
						// child texts below.
						customer.customerTitleId = attributes.getValue("id");
					}
				});
				
				// Does nothing: the title values are written straight onto customer, so nothing
				// has to be committed at the end.
				customerTitle.setEndElementListener(new EndElementListener() {
					
					@Override
					public void end() {
					}
				});
				
				Element titleName = customerTitle.getChild("titleName");
				titleName.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.customerTitleName = body.trim();
					}
				});
				
				Element titleCode = customerTitle.getChild("titleCode");
				titleCode.setEndTextElementListener(new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						customer.customerTitleCode = body.trim();
					}
				});
			}
			
			// Runs only after every listener above has been registered. A listener added after
			// this call would not fire for this document.
			try 
			{
				Xml.parse(xml, root.getContentHandler());
			} 
			catch (SAXException e) 
			{
				// Fallback parse of the same string as an Errors document. Whether it finds an
				// error element or fails again, RESULT_CODE ends at 605, and any partly built
				// customer is still returned.
				RootElement root2 = new RootElement("Errors");
				Element elemTmp2 = root2.getChild("error");
				if (elemTmp2 != null)
				{
					elemTmp2.setEndTextElementListener(new EndTextElementListener() {
						@Override
						public void end(String body) {
							RESULT_CODE = 605;
						}
					});
				}
				try
				{
					Xml.parse(xml, root2.getContentHandler());
				} catch (SAXException e2) {
					RESULT_CODE = 605;
				}
			}
		}	
		
		// May be partly filled when the parse stopped early; RESULT_CODE tells whether List was
		// closed.
		return customer;
	};
}
