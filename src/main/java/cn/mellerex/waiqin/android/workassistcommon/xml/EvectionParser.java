/*
 * Turns an XML response rooted at list into Travel records, one per travelApp, and reads
 * recordTotal into a static count. A travelApp start creates the current travel, the nested
 * listeners set its text fields and fill its picture and attachment lists, and its end appends it
 * to travelList. If the parse throws a SAXException, the same text is parsed a second time as an
 * Errors document to capture an error message. The list is returned either way, and RESULT_CODE
 * and ERROR_MSG tell the caller which path ran.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Travel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EvectionParser extends DefaultHandler {
	/**
	 * Static, so all instances share one value and the most recently parsed recordTotal wins
	 * across them.
	 */
	public static int totalSize = 0;// 信息总条数
	private List<Travel> travelList = new ArrayList<Travel>();
	private Travel travel = null;
	/**
	 * 601 until the closing list tag is reached. A response that fails the first parse leaves it
	 * at 601.
	 */
	public int RESULT_CODE = 601;

	/**
	 * Stays empty unless the fallback parse finds an error element.
	 */
	public String ERROR_MSG = "";

	public List<Travel> parse(String xml) {

		// 出差列表根节点
		RootElement root = new RootElement("list");
		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});
		// 信息总条数
		Element elemTask = root.getChild("recordTotal");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// Integer.parseInt takes the body untrimmed. A value such as " 12" throws
					// NumberFormatException, which escapes parse uncaught.
					totalSize = Integer.parseInt(body);
				}
			});
		}

		// 每条信息的子节点
		Element elemBulletin = root.getChild("travelApp");

		if (elemBulletin != null) {
			// 每条信息的父节点
			elemBulletin.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// A new Travel per travelApp, appended by the end listener, so the list
					// follows document order.
					travel = new Travel();
					travel.id = attributes.getValue("id");
				}
			});

			elemBulletin.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					travelList.add(travel);
				}
			});

			// 申请日期
			Element elemTmp = elemBulletin.getChild("applyDate");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.applyDate = body;
					}
				});
			}

			// 审核日期
			elemTmp = elemBulletin.getChild("approveDate");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.approveDate = body;
					}
				});
			}

			// 审批人
			elemTmp = elemBulletin.getChild("approver");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.approver = body;
					}
				});
			}
			// 申请人
			elemTmp = elemBulletin.getChild("proposer");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.proposer = body;
					}
				});
			}

			// startDate, backDate, startPoint, destination, cause and feedback are copied as raw
			// text, with no trimming or date parsing.
			elemTmp = elemBulletin.getChild("startDate");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.startDate = body;
					}
				});
			}

			elemTmp = elemBulletin.getChild("backDate");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.backDate = body;
					}
				});
			}

			elemTmp = elemBulletin.getChild("startPoint");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.startPoint = body;
					}
				});
			}

			elemTmp = elemBulletin.getChild("destination");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.destination = body;
					}
				});
			}

			elemTmp = elemBulletin.getChild("cause");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.cause = body;
					}
				});
			}

			elemTmp = elemBulletin.getChild("feedback");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.feedback = body;
					}
				});
			}

			// 状态
			elemTmp = elemBulletin.getChild("status");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.status = body;
					}
				});
			}
			// 手机号码
			elemTmp = elemBulletin.getChild("mobile");
			if (elemTmp != null) {
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						travel.mobile = body;
					}
				});
			}

			// 图片地址列表
			elemTmp = elemBulletin.getChild("pics");
			if (elemTmp != null) {
				elemTmp.setStartElementListener(new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						// Both lists are created fresh at each pics start, so pictures never carry
						// over from the previous travel. A travel with no pics element gets no
						// lists here.
						travel.photoList = new ArrayList<String>();
						travel.fileAddr = new ArrayList<String>();
					}
				});
				final Element e4 = elemTmp.getChild("aPic");
				if (e4 != null) {
					// The aPic start does nothing. The data comes from its two children below.
					e4.setStartElementListener(new StartElementListener() {

						@Override
						public void start(Attributes attributes) {
						}
					});

					// Each aPic adds its thumbFileAddr to photoList and its fileAddr to fileAddr.
					// Index i of the two lists refers to the same picture only while every aPic
					// has both children.
					Element e3 = e4.getChild("thumbFileAddr");
					e3.setEndTextElementListener(new EndTextElementListener() {
						@Override
						public void end(String body) {
							travel.photoList.add(body);
						}
					});

					e3 = e4.getChild("fileAddr");

					e3.setEndTextElementListener(new EndTextElementListener() {
						@Override
						public void end(String body) {
							travel.fileAddr.add(body);
						}
					});
				}
			}
			// 多文件
			Element elementatt = elemBulletin.getChild("attachments")
					.getChild("anAttachment").getChild("fileAddr");

			// Matches only fileAddr under attachments/anAttachment, which is a path separate from
			// the one under pics/aPic. Every such fileAddr, across all attachments, is appended to
			// attList in document order.
			if (elementatt != null) {
				elementatt
						.setEndTextElementListener(new EndTextElementListener() {
							@Override
							public void end(String body) {
								travel.attList.add(body);
							}

						});
			}

		}
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// The same text is parsed again, expecting an Errors root. The body of its error child
			// becomes ERROR_MSG, and with several error elements the last one wins.
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						ERROR_MSG = body;
					}
				});
			}
			try {
				// A failure here is ignored, so ERROR_MSG may stay empty while RESULT_CODE stays
				// 601.
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {
			}
		}
		// Returned even after a failed parse, holding the travels whose travelApp end was reached
		// before the failure. The list is never cleared, so one instance accumulates across calls.
		return travelList;
	}
}
