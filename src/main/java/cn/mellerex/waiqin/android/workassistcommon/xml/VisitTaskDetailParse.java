/*
 * Turns one visit-task XML response into a VisitTaskDetail. It registers android.sax listeners on
 * a tree of expected elements and then runs a single parse. The start listener on VisitCustomer
 * creates the detail object that every child listener writes to, so child values are stored only
 * after that element opens. Photo items work the same way through the shared photoPic field.
 * Reaching the end of the List root sets RESULT_CODE to 600. If parsing throws, the same text is
 * parsed again as an Errors document, whose error text becomes RESULT_MSG with code 609.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.AssessmentInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.VisitTaskDetail;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 标题:拜访任务清单结果解析器 <br>
 */
public class VisitTaskDetailParse extends DefaultHandler {
	/**
	 * Built when VisitCustomer opens and returned by parse. It stays null when the response has no
	 * VisitCustomer element. It is not cleared between calls, so a reused parser can return the
	 * object from an earlier call.
	 */
	private VisitTaskDetail detail;
	private AssessmentInfo.AssessorInfo assessInfo;
	/**
	 * Item under construction for the current VisitCustomerPhoto. It is created on the start tag,
	 * filled by the catg and URL listeners, and appended to detail.photoPics on the end tag.
	 */
	private PhotoPic photoPic;

	/**
	 * 返回的结果状态码，600表示成功，609表示出错
	 */
	public int RESULT_CODE = 605;
	/**
	 * Holds the text of an error element when the fallback Errors parse reaches one; otherwise it
	 * keeps its earlier value.
	 */
	public String RESULT_MSG = "";

	/**
	 * Returns the filled detail, or null when no VisitCustomer element was seen. The caller must
	 * read RESULT_CODE to tell success from failure, because a detail partly filled before an
	 * exception is still returned.
	 */
	public VisitTaskDetail parse(String xml) {
		RootElement root = new RootElement("List");

		// 数据内容的根节点
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				// Fires only when the closing List tag is reached, so a document that stops
				// partway never gets 600.
				VisitTaskDetailParse.this.RESULT_CODE = 600;
			}
		});

		android.sax.Element taskElement = root.getChild("VisitCustomer");
		if (taskElement != null) {
			taskElement.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					// A new object is made for each VisitCustomer element. If the root holds
					// several, each start replaces the field, and only the last one is returned.
					detail = new VisitTaskDetail();
					detail.visitTaskId = attributes.getValue("id");
				}
			});

			Element ownerElement = taskElement.getChild("owner");
			if (ownerElement != null) {
				ownerElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.owner = body;
					}
				});
			}

			android.sax.Element elemTask = taskElement.getChild("Customer");
			if (elemTask != null) {
				elemTask.setStartElementListener(new StartElementListener() {

					@Override
					public void start(Attributes attr) {
						// The customer id comes from the attribute, and the text of its cusName
						// child fills cusName.
						detail.customerId = attr.getValue("id");
					}
				});

				android.sax.Element elemName = elemTask.getChild("cusName");
				if (elemName != null) {
					elemName.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							detail.cusName = body;
						}
					});
				}
			}

			android.sax.Element elemContacter = taskElement.getChild("Contacter");
			if (elemContacter != null) {
				elemContacter.setStartElementListener(new StartElementListener() {

					@Override
					public void start(Attributes attr) {
						// Same pattern as Customer: the id attribute gives contacterId and the
						// nested name text gives contacterName.
						detail.contacterId = attr.getValue("id");
					}
				});

				android.sax.Element elemNames = elemContacter.getChild("name");
				if (elemNames != null) {
					elemNames.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							detail.contacterName = body;
						}
					});
				}

			}

			Element timeElement = taskElement.getChild("visitTime");
			if (timeElement != null) {
				timeElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.visitTime = body;
					}
				});
			}
			
			Element endtimeElement = taskElement.getChild("visitEndTime");
			if (endtimeElement != null) {
				endtimeElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.visitEndTime = body;
					}
				});
			}
			
			Element taskRemarkElement = taskElement.getChild("remark");
			if (taskRemarkElement != null) {
				taskRemarkElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.taskRemark = body;
					}
				});
			}

			// Sign-in block: signInTime goes to inTime, and inLongitude, inLatitude, inPlace and
			// inRemark go to the fields of the same name. The text is stored untrimmed, unlike the
			// photo fields.
			Element inTimeElement = taskElement.getChild("signInTime");
			if (inTimeElement != null) {
				inTimeElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.inTime = body;
					}
				});
			}

			Element inLongitudeElement = taskElement.getChild("inLongitude");
			if (inLongitudeElement != null) {
				inLongitudeElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.inLongitude = body;
					}
				});
			}

			Element outTimeElement = taskElement.getChild("inLatitude");
			if (outTimeElement != null) {
				outTimeElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.inLatitude = body;
					}
				});
			}

			Element inRemarkElement = taskElement.getChild("inPlace");
			if (inRemarkElement != null) {
				inRemarkElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.inPlace = body;
					}
				});
			}

			inRemarkElement = taskElement.getChild("inRemark");
			if (inRemarkElement != null) {
				inRemarkElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.inRemark = body;
					}
				});
			}

			// Sign-out block mirrors sign-in. signOutTime goes to outTime, and outLongitude,
			// outLatitude, outPlace and outRemark go to their same-named fields. The mapping
			// follows the getChild argument, not the local variable's name.
			Element outRemarkElement = taskElement.getChild("signOutTime");
			if (outRemarkElement != null) {
				outRemarkElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.outTime = body;
					}
				});
			}

			Element inPlaceElement = taskElement.getChild("outLongitude");
			if (inPlaceElement != null) {
				inPlaceElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.outLongitude = body;
					}
				});
			}

			Element outPlaceElement = taskElement.getChild("outLatitude");
			if (outPlaceElement != null) {
				outPlaceElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.outLatitude = body;
					}
				});
			}

			outPlaceElement = taskElement.getChild("outPlace");
			if (outPlaceElement != null) {
				outPlaceElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.outPlace = body;
					}
				});
			}

			outPlaceElement = taskElement.getChild("outRemark");
			if (outPlaceElement != null) {
				outPlaceElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.outRemark = body;
					}
				});
			}

			android.sax.Element elemTmp = taskElement.getChild("VisitCustomerPhotos");
			if (elemTmp != null) {
				elemTmp.setStartElementListener(new StartElementListener() {

					public void start(Attributes attributes) {
						// The list is created only when the VisitCustomerPhotos wrapper opens, so
						// without a photo section detail.photoPics is left untouched. A
						// VisitCustomerPhoto outside that wrapper is not matched.
						detail.photoPics = new ArrayList<PhotoPic>();
					}
				});
				// ①item节点处理
				android.sax.Element photoElement = elemTmp.getChild("VisitCustomerPhoto");
				if (photoElement != null) {
					photoElement.setStartElementListener(new StartElementListener() { // item节点的id属性
								public void start(Attributes attributes) {
									photoPic = new PhotoPic();
									photoPic.photoid = attributes.getValue("id");
								}
							});

					// ②添加对象到list
					photoElement.setEndElementListener(new EndElementListener() {
						public void end() {
							// Adds the object the start listener created. Because a new PhotoPic
							// is made per item, each list entry is distinct, and entries follow
							// document order.
							detail.photoPics.add(photoPic);
						}
					});

					android.sax.Element photoChildElement = photoElement.getChild("catg");
					photoChildElement.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							// Photo texts are trimmed so surrounding whitespace and line breaks in
							// the XML do not reach the stored category and URLs.
							photoPic.catg = body.trim();
						}
					});
					// smallPhotoUrl feeds thumbPic, and photoUrl below feeds bigPic.
					photoChildElement = photoElement.getChild("smallPhotoUrl");
					photoChildElement.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							photoPic.thumbPic = body.trim();
						}
					});

					photoChildElement = photoElement.getChild("photoUrl");
					photoChildElement.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							photoPic.bigPic = body.trim();
						}
					});
				}
			}

			// The tag name tempConcacter must match the response exactly. It fills separate
			// tempContacterId and tempContactName fields. Reassigning elemContacter does not
			// affect the Contacter listeners already registered.
			elemContacter = taskElement.getChild("tempConcacter");
			if (elemContacter != null) {
				elemContacter.setStartElementListener(new StartElementListener() {

					@Override
					public void start(Attributes attr) {
						detail.tempContacterId = attr.getValue("id");
					}
				});

				android.sax.Element elemNames = elemContacter.getChild("name");
				if (elemNames != null) {
					elemNames.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							detail.tempContactName = body;
						}
					});
				}

			}
			Element VisitTitle = taskElement.getChild("VisitTitle");
			if (VisitTitle != null) {
			VisitTitle.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attr) {
					// The VisitTitle id attribute gives visittitleId, and its nested visitTitle
					// text gives visittitleName.
					detail.visittitleId = attr.getValue("id");
				}
			});

			Element elemNames = VisitTitle.getChild("visitTitle");
			if (elemNames != null) {
				elemNames.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						detail.visittitleName = body;
					}
				});
			}

		}
		}

		try {
			// Xml.parse drives the handler built from root, and the listeners above fire in
			// document order during this call.
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException ex) {
			// 解析失败时按错误报文重新解析
			root = new RootElement("Errors");

			// The fallback tree recognises only an Errors root with error children. Each error
			// text overwrites RESULT_MSG, so with several errors the last one is kept.
			android.sax.Element elemTmp = root.getChild("error");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						VisitTaskDetailParse.this.RESULT_CODE = 609;
						VisitTaskDetailParse.this.RESULT_MSG = body;
					}
				});
			}
			try {
				Xml.parse(xml, root.getContentHandler());
			} catch (SAXException ex1) {
				// Both parses failed, so the text is neither a task list nor an error document.
				// RESULT_MSG keeps whatever it held before.
				RESULT_CODE = 609;
			}
		}

		// Returned even after an error, so it may be null, partly filled, or left from an earlier
		// call.
		return detail;
	}
}
