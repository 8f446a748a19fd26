/*
 * Builds one GetCostDetailInfo from a detail response whose root is Info, using android.sax
 * listeners that are wired up first and fired afterwards by Xml.parse. The root start creates the
 * object in the getCostDetailInfo field and every other listener writes into it, which works
 * because SAX delivers the root start before any child text. Flat children fill scalar fields,
 * while the list, photoList, photos, attachList and attaches sections each create their collection
 * on their own start and fill it from nested items held in the processLog, cphotoPic and attach
 * fields. The object is returned only when the whole parse succeeds. On SAXException an Errors
 * document is parsed instead to fill ERROR_MSG, setting RESULT_CODE to 609 when an error element
 * is found, and null is returned.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.AttachmentFile;
import cn.mellerex.waiqin.android.workassistcommon.dto.GetCostDetailInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProcessLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * 解析费用申请详细信息
 */
public class CostDetailInfoParser extends DefaultHandler
{

	/**
	 * Created afresh by each Info start, so repeated parse calls on one instance don't share a
	 * result object.
	 */
	private GetCostDetailInfo getCostDetailInfo = null;
	/**
	 * Attachment being assembled; used by both the attachList and the attaches sections.
	 */
	private AttachmentFile attach;
	/**
	 * Photo entry currently open inside an aPhoto element.
	 */
	private PhotoPic cphotoPic;
	/**
	 * 601 until the Info closing tag is seen (600), or 609 when an error document supplies a
	 * message.
	 */
	public int RESULT_CODE = 601;
	public String ERROR_MSG = "";
	/**
	 * Replaced on every logInfo start, so the object created here is never the one added to
	 * processList.
	 */
	private ProcessLog processLog = new ProcessLog();

	public GetCostDetailInfo parse(String xml)
	{
		// Stays null unless Xml.parse completes without SAXException, which is how callers tell
		// failure apart from success.
		GetCostDetailInfo info = null;
		RootElement root = new RootElement("Info");
		if (root != null)
		{
			root.setStartElementListener(new StartElementListener()
			{
				public void start(Attributes attributes)
				{
					getCostDetailInfo = new GetCostDetailInfo();
					// id is an attribute of the Info root, not a child element; null when the
					// attribute is absent.
					getCostDetailInfo.id = attributes.getValue("id");
				}
			});

			root.setEndElementListener(new EndElementListener()
			{
				public void end()
				{
					RESULT_CODE = 600;
				}
			});
			// Each scalar child below copies its raw, untrimmed text into the matching field;
			// proposer is also written to the log.
			Element element = root.getChild("proposer");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					getCostDetailInfo.proposer = body;
					Log.i("------------->", getCostDetailInfo.proposer);
				}
			});
			element = root.getChild("applyDate");
			element.setEndTextElementListener(new EndTextElementListener()
			{

				@Override
				public void end(String body)
				{
					getCostDetailInfo.applyDate = body;
				}
			});
			element = root.getChild("approver");
			element.setEndTextElementListener(new EndTextElementListener()
			{

				@Override
				public void end(String body)
				{
					getCostDetailInfo.approver = body;
				}
			});
			element = root.getChild("title");
			element.setEndTextElementListener(new EndTextElementListener()
			{

				@Override
				public void end(String body)
				{
					getCostDetailInfo.title = body;
				}
			});
			element = root.getChild("costTitle");
			element.setEndTextElementListener(new EndTextElementListener()
			{

				@Override
				public void end(String body)
				{
					getCostDetailInfo.costTitle = body;
				}
			});
			element = root.getChild("costTitleId");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.costTitleId = body;
				}

			});
			element = root.getChild("zone");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.zone = body;
				}
			});
			element = root.getChild("place");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.place = body;
				}
			});
			element = root.getChild("budget");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.budget = body;
				}
			});
			element = root.getChild("budgetRemark");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.budgetRemark = body;
				}
			});
			element = root.getChild("actualCostRemark");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.actualCostRemark = body;
				}
			});
			element = root.getChild("feedback");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.feedback = body;
				}
			});
			element = root.getChild("actualCost");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.actualCost = body;
				}
			});
			element = root.getChild("status");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.status = body;
				}
			});
			element = root.getChild("reason");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.reason = body;
				}
			});
			element = root.getChild("isSms");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.isSms = body;
				}
			});
			element = root.getChild("planTime");
			element.setEndTextElementListener(new EndTextElementListener()
			{

				@Override
				public void end(String body)
				{
					getCostDetailInfo.planTime = body;
				}
			});
			element = root.getChild("ifLast");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					// Boolean.parseBoolean yields true only for "true" in any letter case; "1",
					// "yes" or text with surrounding spaces gives false.
					getCostDetailInfo.ifLast = Boolean.parseBoolean(body);
				}
			});
			element = root.getChild("ifEdit");
			element.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					getCostDetailInfo.ifEdit = Boolean.parseBoolean(body);
				}
			});

			Element elelog = root.getChild("list");
			if (elelog != null)
			{
				elelog.setStartElementListener(new StartElementListener()
				{
					public void start(Attributes attributes)
					{
						// A fresh list at each list start, so a second list element in the same
						// document discards the entries of the first.
						getCostDetailInfo.processList = new ArrayList<ProcessLog>();
					}
				});
				Element itemElement = elelog.getChild("logInfo");
				if (itemElement != null)
				{
					itemElement.setStartElementListener(new StartElementListener()
					{
						public void start(Attributes attributes)
						{
							// A new ProcessLog per logInfo keeps each appended entry distinct; the
							// end listener adds it after its child text has been set.
							processLog = new ProcessLog();
						}
					});
					itemElement.setEndElementListener(new EndElementListener()
					{
						public void end()
						{
							getCostDetailInfo.processList.add(processLog);
						}
					});
					// XML names map to differently named fields: isAgree to approveState,
					// checkDate to approveTime, checker to approveUser and remark to
					// approveDescription; all of these values are trimmed, unlike the top-level
					// fields.
					Element fieldElement = itemElement.getChild("isAgree");
					fieldElement.setEndTextElementListener(new EndTextElementListener()
					{
						public void end(String body)
						{
							processLog.approveState = body.trim();
						}
					});
					fieldElement = itemElement.getChild("checkDate");
					fieldElement.setEndTextElementListener(new EndTextElementListener()
					{
						public void end(String body)
						{
							processLog.approveTime = body.trim();
						}
					});
					fieldElement = itemElement.getChild("checker");
					fieldElement.setEndTextElementListener(new EndTextElementListener()
					{
						public void end(String body)
						{
							processLog.approveUser = body.trim();
						}
					});
					fieldElement = itemElement.getChild("remark");
					fieldElement.setEndTextElementListener(new EndTextElementListener()
					{
						public void end(String body)
						{
							processLog.approveDescription = body.trim();
						}
					});
					fieldElement = itemElement.getChild("node");
					fieldElement.setEndTextElementListener(new EndTextElementListener()
					{
						public void end(String body)
						{
							processLog.node = body.trim();
						}
					});
				}
			}

			element = root.getChild("photoList");
			if (element != null)
			{
				element.setStartElementListener(new StartElementListener()
				{
					@Override
					public void start(Attributes attributes)
					{
						// thumbPics is created here, and each photo child appends its trimmed text
						// in document order.
						getCostDetailInfo.thumbPics = new ArrayList<String>();
					}
				});
				Element childElement = element.getChild("photo");
				childElement.setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end(String body)
					{
						getCostDetailInfo.thumbPics.add(body.trim());
					}
				});
				childElement = element.getChild("photoBig");
				childElement.setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end(String body)
					{
						getCostDetailInfo.bigPics.add(body.trim());
					}
				});
			}

			Element elepic = root.getChild("photos");
			if (elepic != null)
			{
				elepic.setStartElementListener(new StartElementListener()
				{
					@Override
					public void start(Attributes attributes)
					{
						// A second photo layout: each aPhoto carries its own id, thumbnail and
						// original as photoId, photoTh and photoOr, and is appended at its end
						// tag.
						getCostDetailInfo.photoPics = new ArrayList<PhotoPic>();
					}
				});
				Element itemElement = elepic.getChild("aPhoto");
				if (itemElement != null)
				{
					itemElement.setStartElementListener(new StartElementListener()
					{
						@Override
						public void start(Attributes attributes)
						{
							cphotoPic = new PhotoPic();
						}
					});
					itemElement.setEndElementListener(new EndElementListener()
					{
						@Override
						public void end()
						{
							getCostDetailInfo.photoPics.add(cphotoPic);
						}
					});
					Element fieldElement = itemElement.getChild("photoId");
					fieldElement.setEndTextElementListener(new EndTextElementListener()
					{
						@Override
						public void end(String body)
						{
							cphotoPic.photoid = body.trim();
						}
					});
					fieldElement = itemElement.getChild("photoTh");
					fieldElement.setEndTextElementListener(new EndTextElementListener()
					{
						@Override
						public void end(String body)
						{
							cphotoPic.thumbPic = body.trim();
						}
					});
					fieldElement = itemElement.getChild("photoOr");
					fieldElement.setEndTextElementListener(new EndTextElementListener()
					{
						@Override
						public void end(String body)
						{
							cphotoPic.bigPic = body.trim();
						}
					});
				}
			}

			element = root.getChild("attachList");
			if (element != null)
			{

				element.setStartElementListener(new StartElementListener()
				{
					@Override
					public void start(Attributes attributes)
					{
						// In this layout an attachList element is itself one attachment: its id
						// attribute becomes attachId, its attach child sets fileAddr, and its end
						// adds exactly that entry; because each start replaces the list, only the
						// last attachList element's entry remains.
						getCostDetailInfo.attachList = new ArrayList<AttachmentFile>();
						attach = new AttachmentFile();
						attach.attachId = attributes.getValue("id");
					}
				});

				element.setEndElementListener(new EndElementListener()
				{
					@Override
					public void end()
					{
						getCostDetailInfo.attachList.add(attach);
					}
				});

				Element childElement = element.getChild("attach");
				childElement.setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end(String body)
					{
						attach.fileAddr = body.trim();
					}
				});

			}
			
			
			Element elemTmp = root.getChild("attaches");
			if (elemTmp != null)
			{
				elemTmp.setStartElementListener(new StartElementListener()
				{
					public void start(Attributes attributes)
					{
						// attaches writes to the same attachList field, so when a document holds
						// both attachList and attaches, whichever starts later replaces the
						// entries of the other.
						getCostDetailInfo.attachList = new ArrayList<AttachmentFile>();
					}
				});
				Element ele1 = elemTmp.getChild("aAttach");
				if (ele1 != null)
				{
					ele1.setStartElementListener(new StartElementListener()
					{
						public void start(Attributes attributes)
						{
							// One AttachmentFile per aAttach; its attachId and attach children
							// fill it untrimmed, and the end listener appends it.
							attach = new AttachmentFile();
						}
					});
					ele1.setEndElementListener(new EndElementListener()
					{
						public void end()
						{
							getCostDetailInfo.attachList.add(attach);
						}
					});
					Element ele11 = ele1.getChild("attachId");
					ele11.setEndTextElementListener(new EndTextElementListener()
					{
						public void end(String body)
						{
							attach.attachId = body;
						}
					});
					ele11 = ele1.getChild("attach");
					ele11.setEndTextElementListener(new EndTextElementListener()
					{
						public void end(String body)
						{
							attach.fileAddr = body;
						}
					});
				}
			}

			// 定义Xml结构规则以后即可执行解析
			try
			{
				// Listeners fire synchronously here, so reaching the next line means the whole
				// document was read without SAXException.
				Xml.parse(xml, root.getContentHandler());
				info = getCostDetailInfo;
			}
			catch (SAXException e)
			{
				// Fallback pass: the same text is read as an Errors document whose error child
				// carries the message.
				RootElement errorRoot = new RootElement("Errors");
				Element elemTmp2 = errorRoot.getChild("error");
				if (elemTmp2 != null)
				{
					elemTmp2.setEndTextElementListener(new EndTextElementListener()
					{
						public void end(String body)
						{
							// RESULT_CODE becomes 609 only when an error element is actually
							// present; otherwise it stays 601.
							RESULT_CODE = 609;
							ERROR_MSG = body.trim();
						}
					});
				}
				try
				{
					Xml.parse(xml, errorRoot.getContentHandler());
				}
				catch (SAXException e1)
				{
					e1.printStackTrace();
					// Set to null rather than left at the empty default, so callers can tell that
					// neither layout could be read.
					ERROR_MSG = null;
				}
			}
		}

		// Null after any failure; on success, collections for sections the document omitted are
		// left as GetCostDetailInfo initialises them.
		return info;
	}
}
