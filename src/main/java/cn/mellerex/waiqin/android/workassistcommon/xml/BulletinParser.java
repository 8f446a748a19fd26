/*
 * Turns a notification-list XML into a List of Bulletin objects using android.sax listeners on a
 * "list" root. notificationTotal fills totalsize. Each notification start creates currBulletin,
 * its child tags fill string fields, and its end appends it to bulletinList. After a SAXException
 * the text is parsed again against an "Errors" root to fill ERROR_MSG. Results live in instance
 * fields, so RESULT_CODE, totalsize and ERROR_MSG must be read from the instance that ran parse.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Bulletin;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 公告解释类 
 */
public class BulletinParser extends DefaultHandler {
	// 公告列表
	private List<Bulletin> bulletinList = new ArrayList<Bulletin>();
	// 当前公告
	private Bulletin currBulletin = null;
	
	/**
	 * Stays 601 until the closing list tag fires its listener and sets 600.
	 */
	public int RESULT_CODE = 601; // 返回码
	public String ERROR_MSG = ""; // 错误信息
	
	/**
	 * Taken from the notificationTotal tag and separate from how many notification elements are
	 * parsed; stays 0 when the tag is absent.
	 */
	public int totalsize = 0;

	/**
	 * 解析
	 * @param xml
	 * @return
	 */
	public List<Bulletin> parse(String xml){
		// 根节点
		RootElement root = new RootElement("list");
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 600;
			}
		});
		
		Element totalTmp = root.getChild("notificationTotal");
		if(totalTmp != null){
			totalTmp.setEndTextElementListener(new EndTextElementListener(){
				public void end(String body) {
					// parseInt accepts only plain integer text: "12" gives 12, but " 12" or ""
					// throws NumberFormatException, which is not a SAXException.
					totalsize = Integer.parseInt(body.toString());					
				}
			});
		}			
		Element elemBulletin = root.getChild("notification");
		if (elemBulletin != null) {
			elemBulletin.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// A new Bulletin for each notification keeps list entries separate; id comes
					// from the attribute, while notificationId comes from a child tag.
					currBulletin = new Bulletin();
					currBulletin.id = attributes.getValue("id");
				}
			});

			elemBulletin.setEndElementListener(new EndElementListener() {
				public void end() {
					// Added at the end tag, after the child listeners have set its fields.
					bulletinList.add(currBulletin);
				}
			});
		}

		// tag： notificationId
		Element elemTmp = elemBulletin.getChild("notificationId");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.notificationId = body;
				}
			});
		}

		// tag： 标题
		elemTmp = elemBulletin.getChild("title");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.title = body;
				}
			});
		}

		// tag： 公告类型
		elemTmp = elemBulletin.getChild("type");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.type = body;
				}
			});
		}

		// tag： 公告是否置于顶部
		elemTmp = elemBulletin.getChild("top");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.top = body;
				}
			});
		}
		
		// tag： 公告创建时间
		elemTmp = elemBulletin.getChild("createTime");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.createTime = body;
				}
			});
		}

		// tag： content
		elemTmp = elemBulletin.getChild("content");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.content = body;
				}
			});
		}
		
		// tag： 是否已读
		elemTmp = elemBulletin.getChild("isRead");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.isRead = body;
				}
			});
		}
		// tag： 是否归档
		elemTmp = elemBulletin.getChild("isStore");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.isStore = body;
				}
			});
		}
		
		// tag： 连接
		elemTmp = elemBulletin.getChild("url");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.url = body;
				}
			});
		}
		
		// tag： 是否支持转发手机
		elemTmp = elemBulletin.getChild("isSend");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currBulletin.isSend = body;
				}
			});
		}

		
		try {
			// Example: <list><notificationTotal>3</notificationTotal><notification
			// id="n1"><title>T</title></notification></list> gives totalsize 3, one Bulletin with
			// id "n1" and title "T", and RESULT_CODE 600.
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			RootElement errorRoot = new RootElement("Errors");

			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {

					public void end(String body) {
						ERROR_MSG = body;
					}

				});
			}
			try {
				// If this second parse also fails, ERROR_MSG stays empty and RESULT_CODE stays
				// 601.
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException err) {

			}
		}
		// Returned even after a failure, holding every bulletin whose end tag was reached before
		// the error.
		return bulletinList;
	}

	
}
