/*
 * Turns a competitor-product detail XML with an "info" root into one CompetitionInfo, including a
 * list of photos, using android.sax listeners. The id tag's listener creates competitionInfo, and
 * every other field listener writes into that object, so id must come before the other fields and
 * photoList. Each photoList start creates a new list, each photo start creates photoPic, its id,
 * thumbnail and original children fill it with trimmed text, and each photo end appends it. A
 * SAXException triggers a second parse against an "Errors" root whose listener keeps no text.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.CompetitionInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 竞品详情解释类 
 *
 */
public class CompetitionDetailParser extends DefaultHandler {
	
	/**
	 * Stays 605 until the closing info tag sets 600.
	 */
	public int RESULT_CODE = 605;								// 返回码
	/**
	 * null until an id tag is seen, and parse returns it unchanged, so a document without id
	 * yields null.
	 */
	private CompetitionInfo competitionInfo;
	private PhotoPic photoPic;
	public CompetitionDetailParser() {
		super();
	}

	/**
	 * 解析
	 * @param xml
	 * @return
	 */
	public CompetitionInfo parse(String xml){
		// 根节点
		RootElement root = new RootElement("info");
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 600;
			}
		});
		// 竞品详情id
		Element elemName = root.getChild("id");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// A second id tag would replace the object and drop the fields already set.
					competitionInfo = new CompetitionInfo();
					competitionInfo.id = body;
				}
			});
		}
		// 竞品详情userName
		elemName = root.getChild("userName");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.username = body;
				}
			});
		}
		//竞品详情日期
		elemName = root.getChild("createDate");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.createDate = body;
				}
			});
		}
		//竞品Id
		elemName = root.getChild("compProductId");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.compProductId = body;
				}
			});
		}
		//竞品名字
		elemName = root.getChild("compProductName");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.compProductName = body;
				}
			});
		}
		//店铺ID
		elemName = root.getChild("shopId");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.shopId = body;
				}
			});
		}
		//店铺名字
		elemName = root.getChild("shopName");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.shopName = body;
				}
			});
		}
		//竞销主题Id
		elemName = root.getChild("compSalesTitleId");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.compSalesTitleId = body;
				}
			});
		}
		//竞销主题名字
		elemName = root.getChild("compSalesTitleName");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.compSalesTitleName = body;
				}
			});
		}
		//备注
		elemName = root.getChild("remark");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.remark = body;
				}
			});
		}
		//经度
		elemName = root.getChild("longitude");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.longitude = body;
				}
			});
		}
		//纬度
		elemName = root.getChild("latitude");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.latitude = body;
				}
			});
		}
		//地点
		elemName = root.getChild("place");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					competitionInfo.place = body;
				}
			});
		}
		// photo 节点
		Element elemTmp = root.getChild("photoList");
		if (elemTmp != null) {
			elemTmp.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {					
					// A fresh list at each photoList start, so a second photoList tag discards the
					// earlier photos.
					competitionInfo.photoList = new ArrayList<PhotoPic>();
				}
			});
			// photo 子节点
			Element photoElem = elemTmp.getChild("photo");
			if (photoElem != null) {
				photoElem.setStartElementListener(new StartElementListener() {
					public void start(Attributes attributes) {
						// A new PhotoPic for each photo keeps list entries separate.
						photoPic = new PhotoPic();
					}
				});			
				photoElem.setEndElementListener(new EndElementListener() {
					public void end() {
						// Appended at the end tag, after the id, thumbnail and original listeners
						// have run.
						competitionInfo.photoList.add(photoPic);
					}
				});		
				
				Element childElem = photoElem.getChild("id");				
				childElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						// trim strips the surrounding whitespace and line breaks, so "\n  p1 \n"
						// becomes "p1".
						photoPic.photoid = body.trim();
					}
				});	
				childElem = photoElem.getChild("thumbnail");				
				childElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						// thumbnail fills thumbPic, while original fills bigPic.
						photoPic.thumbPic = body.trim();
					}
				});	
				childElem = photoElem.getChild("original");				
				childElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						photoPic.bigPic = body.trim();
					}
				});
			}
	
		}
		
		try {
			// Example: <info><id>7</id><shopName>S</shopName><photoList><photo><id> p1
			// </id></photo></photoList></info> gives id "7", shopName "S", one photo with photoid
			// "p1", and RESULT_CODE 600.
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// The error text is read and discarded, so this second parse records nothing, and the
			// method returns whatever was filled before the failure.
			RootElement errorRoot = new RootElement("Errors");
			
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {

					public void end(String body) {
					}

				});
			}
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException err) {

			}
		}
		return  competitionInfo;
	}

	
}
