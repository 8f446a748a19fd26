/*
 * Reads one outlet's details from XML rooted at <shopInfo> into a single OutletsInfo, including a
 * nested <photoList> of <shopPhoto> entries that become PhotoPic objects. All handling is done by
 * android.sax listeners attached before one Xml.parse call, and they share the outletsInfo and
 * photoPic fields as the current targets. The OutletsInfo is only created when <id> ends, so every
 * other field listener depends on <id> having been seen first. RESULT_CODE changes from 605 to 600
 * when </shopInfo> closes.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.OutletsInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 网点详情解析xml
 */
public class OutltesDetailParser extends DefaultHandler {
	/**
	 * Holds the single result and is reassigned only when an <id> ends, so on a reused instance it
	 * keeps the previous call's object until a new <id> arrives.
	 */
	private OutletsInfo outletsInfo;
	/**
	 * The photo currently being filled; it is set at each <shopPhoto> start and appended at its
	 * end.
	 */
	private PhotoPic photoPic;
	public int RESULT_CODE = 605;

	public OutletsInfo parse(String text) {
		RootElement root = new RootElement("shopInfo");
		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// 600 is set only at </shopInfo>, so a caller seeing 605 knows the text did not
				// complete as a <shopInfo> document.
				RESULT_CODE = 600;
			}
		});
		Element elemName = root.getChild("id");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// Creating the object here, rather than at the root start, means text elements
					// placed before <id> would find outletsInfo null or still holding a previous
					// call's object.
					outletsInfo = new OutletsInfo();
					outletsInfo.Id = body;
				}
			});
		}
		elemName = root.getChild("shopName");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.shopName = body;
				}
			});
		}
		elemName = root.getChild("shopTypeId");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.shopTypeId = body;
				}
			});
		}
		elemName = root.getChild("shopType");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.shopType = body;
				}
			});
		}
		elemName = root.getChild("serialNum");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.serialNum = body;
				}
			});
		}
		elemName = root.getChild("address");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.address = body;
				}
			});
		}
		elemName = root.getChild("contacter");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.contacter = body;
				}
			});
		}
		elemName = root.getChild("telNum");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.telNum = body;
				}
			});
		}
		elemName = root.getChild("longitude");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.longitude = body;
				}
			});
		}
		elemName = root.getChild("latitude");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.latitude = body;
				}
			});
		}
		elemName = root.getChild("place");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.place = body;
				}
			});
		}
		elemName = root.getChild("area");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.area = body;
				}
			});
		}
		elemName = root.getChild("remark");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.remark = body;
				}
			});
		}
		elemName = root.getChild("customerId");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.customerId = body;
				}
			});
		}
		elemName = root.getChild("customer");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.customer = body;
				}
			});
		}
		elemName = root.getChild("isOwer");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					outletsInfo.isOwer = body;
				}
			});
		}
		Element elemTmp = root.getChild("photoList");
		if (elemTmp != null) {
			elemTmp.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// Requires outletsInfo to exist already, so <id> must come before <photoList>.
					// Each <shopPhoto> below is added to this list.
					outletsInfo.photoList = new ArrayList<PhotoPic>();
				}
			});
			Element elemPhoto = elemTmp.getChild("shopPhoto");
			if (elemPhoto != null) {
				elemPhoto.setStartElementListener(new StartElementListener() {
					public void start(Attributes attributes) {
						photoPic = new PhotoPic();
					}
				});
				elemPhoto.setEndElementListener(new EndElementListener() {
					public void end() {
						outletsInfo.photoList.add(photoPic);
					}
				});
				Element elemPhotoField = elemPhoto.getChild("id");
				elemPhotoField.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						// Photo fields are trimmed, unlike the outlet fields above, so whitespace
						// around the id and image values is dropped.
						photoPic.photoid = body.trim();
					}
				});
				elemPhotoField = elemPhoto.getChild("thumbnail");
				elemPhotoField.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						photoPic.thumbPic = body.trim();
					}
				});
				elemPhotoField = elemPhoto.getChild("original");
				elemPhotoField.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						photoPic.bigPic = body.trim();
					}
				});

			}
		}
		try {
			// A SAXException here, for example from a root other than <shopInfo>, leads to a
			// second parse of the same text against an <Errors> root. Whatever fields were set
			// before the failure stay on the returned object.
			Xml.parse(text, root.getContentHandler());
		} catch (SAXException e) {
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
					}
				});
			}
			try {
				Xml.parse(text, errorRoot.getContentHandler());
			} catch (SAXException e1) {

			}
		}
		// Null when this instance never parsed an <id>, for example a fresh parser given an
		// <Errors> document.
		return outletsInfo;
	}
}
