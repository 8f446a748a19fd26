/*
 * Parses a notice detail XML string into one NoticeDetailInfo. Listeners on the children of the
 * Info root copy text into info and convert the three recipient counts with Integer.parseInt. Each
 * photo, photoBig and atte entry is appended to its own list in document order. RESULT_CODE starts
 * at 605 and becomes 600 when the closing Info tag is reached. It becomes 609 on the error path,
 * where the string is reparsed as an Errors document and the error text is kept in RESULT_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.NoticeDetailInfo;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NoticeDetailParse extends DefaultHandler {

	/**
	 * Single result object returned by parse; its list fields receive appended entries, so parsing
	 * twice with one instance adds to the same lists.
	 */
	private NoticeDetailInfo info = new NoticeDetailInfo();
	public int RESULT_CODE = 605;
	public String RESULT_MSG = "";

	public NoticeDetailInfo parse(String xmlStr) {
		RootElement root = new RootElement("Info");

		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});

		// 获取信息创建人
		Element elemTmp = root.getChild("createUser");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {

					info.issuer = body;
				}
			});
		}

		/**
		 * 收件总人数
		 */
		elemTmp = root.getChild("totalUser");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {

					// The count text must be a plain decimal integer, so 25 gives 25; the same
					// holds for readUser and unReadUser.
					info.totaluser = Integer.parseInt(body);
				}
			});

		}

		/**
		 * 已签收人数
		 */
		elemTmp = root.getChild("readUser");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {

					info.readuser = Integer.parseInt(body);
				}
			});
		}

		/**
		 * 未签收人数
		 */
		elemTmp = root.getChild("unReadUser");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {

					info.unreadluser = Integer.parseInt(body);
				}
			});
		}

		// 获取信息标题
		elemTmp = root.getChild("title");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					info.title = body;
				}
			});
		}
		// 获取信息内容
		elemTmp = root.getChild("content");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					info.content = body;
				}
			});
		}
		// 获取公告类型
		elemTmp = root.getChild("type");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					info.type = body;
				}
			});
		}
		// 获取创建日期
		elemTmp = root.getChild("createTime");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					info.createTime = body;
				}
			});
		}
		// 获取重要程度
		elemTmp = root.getChild("level");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					info.level = body;
				}
			});
		}

		// 获取图片路径列表
		Element ListelemTmp = root.getChild("photoList");
		Element photourlElement = ListelemTmp.getChild("photo");
		if (photourlElement != null) {
			photourlElement.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// Each Info/photoList/photo element adds one entry, so three photo tags give
					// three entries in the order they appear.
					info.photoList.add(body);
				}
			});
		}
		// Large-image paths go to photoBigList, separate from photoList, though both are children
		// of the same photoList element.
		photourlElement = ListelemTmp.getChild("photoBig");
		if (photourlElement != null) {
			photourlElement.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					info.photoBigList.add(body);
				}
			});
		}

		// 获取附件路径列表
		Element atteurlElement = root.getChild("atteList").getChild("atte");
		if (atteurlElement != null) {
			atteurlElement.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					info.attList.add(body);
				}
			});
		}

		try {
			Xml.parse(xmlStr, root.getContentHandler());
		} catch (SAXException e) {
			RootElement root2 = new RootElement("Errors");

			Element elemTmp2 = root2.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						// 609 is set only when an error element is actually found; an Errors
						// document without one leaves RESULT_CODE at its earlier value.
						RESULT_CODE = 609;
						RESULT_MSG = body;
					}
				});
			}
			try {
				Xml.parse(xmlStr, root2.getContentHandler());
			} catch (SAXException ee) {
				// Text that parses neither as Info nor as Errors also ends with 609, but
				// RESULT_MSG stays empty.
				RESULT_CODE = 609;
			}
		}

		return info;
	}
}
