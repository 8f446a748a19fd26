/*
 * Builds a single VisitPlan from an XML document whose root is info, using android.sax listeners
 * that fire as the parse reaches each tag. parse first attaches one listener per expected child,
 * then runs Xml.parse once. The callbacks write into the instance fields (visitPlan and the three
 * current-photo fields), so the result is built as a side effect of the parse. Each photo list
 * follows the same cycle: the list's start tag makes an empty ArrayList, each photo start tag
 * makes a PhotoPic, the id, smallPhoto and bigPhoto texts fill it, and the photo end tag appends
 * it.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.VisitPlan;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VisitPlanDetailParser extends DefaultHandler {
	/**
	 * Created only when the id element ends, and every other field listener writes into that
	 * object, so an id tag must come before the other fields in the document.
	 */
	private VisitPlan visitPlan;
	/**
	 * The photo being filled in each list, one field per list, so an open visit photo never shares
	 * state with a sign-in or sign-out photo.
	 */
	private PhotoPic visitPhoto;
	private PhotoPic signInPhoto;
	private PhotoPic signOutPhoto;
	/**
	 * Starts at 605 and becomes 600 only when the info root ends; parse never resets it, so a
	 * reused instance keeps an earlier 600.
	 */
	public int RESULT_CODE = 605;

	public VisitPlan parse(String xml) {
		// The root name must match the document element; any other root, such as Errors, makes
		// android.sax throw SAXException, which the catch block below handles.
		RootElement root = new RootElement("info");
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 600;
			}
		});
		Element id = root.getChild("id");
		if (id != null) {
			id.setEndTextElementListener(new EndTextElementListener() {
				// The id is stored untrimmed, unlike every other field here; a second id element
				// would start a fresh plan and drop the fields read before it.
				public void end(String id) {
					visitPlan = new VisitPlan();
					visitPlan.id = id;
				}
			});
		}
		Element planType = root.getChild("planType");
		if (planType != null) {
			planType.setEndTextElementListener(new EndTextElementListener() {
				public void end(String planType) {
					// Trimming copes with indented XML: for <planType>\n  A\n</planType> the
					// stored value is "A".
					visitPlan.planType = planType.trim();
				}
			});
		}
		Element planDate = root.getChild("planDate");
		if (planDate != null) {
			planDate.setEndTextElementListener(new EndTextElementListener() {
				public void end(String planDate) {
					visitPlan.planDate = planDate.trim();
				}
			});
		}
		Element userId = root.getChild("userId");
		if (userId != null) {
			userId.setEndTextElementListener(new EndTextElementListener() {
				public void end(String userId) {
					visitPlan.userId = userId.trim();
				}
			});
		}
		Element userRealName = root.getChild("userRealName");
		if (userRealName != null) {
			userRealName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String userRealName) {
					visitPlan.userRealName = userRealName.trim();
				}
			});
		}
		Element status = root.getChild("status");
		if (status != null) {
			status.setEndTextElementListener(new EndTextElementListener() {
				public void end(String status) {
					visitPlan.status = status.trim();
				}
			});
		}

		Element shopName = root.getChild("shopName");
		if (shopName != null) {
			shopName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String shopName) {
					visitPlan.shopName = shopName.trim();
				}
			});
		}
		Element visitType = root.getChild("visitType");
		if (visitType != null) {
			visitType.setEndTextElementListener(new EndTextElementListener() {
				public void end(String visitType) {
					visitPlan.visitType = visitType.trim();
				}
			});
		}
		Element visitInfo = root.getChild("visitInfo");
		if (visitInfo != null) {
			visitInfo.setEndTextElementListener(new EndTextElementListener() {
				public void end(String visitInfo) {
					visitPlan.visitInfo = visitInfo.trim();
				}
			});
		}
		Element signInInfo = root.getChild("signInInfo");
		if (signInInfo != null) {
			signInInfo.setEndTextElementListener(new EndTextElementListener() {
				public void end(String signInInfo) {
					visitPlan.signInInfo = signInInfo.trim();
				}
			});
		}
		Element signOutInfo = root.getChild("signOutInfo");
		if (signOutInfo != null) {
			signOutInfo.setEndTextElementListener(new EndTextElementListener() {
				public void end(String signOutInfo) {
					visitPlan.signOutInfo = signOutInfo.trim();
				}
			});
		}
		Element place = root.getChild("place");
		if (place != null) {
			place.setEndTextElementListener(new EndTextElementListener() {
				public void end(String place) {
					visitPlan.place = place.trim();
				}
			});
		}
		Element visitDate = root.getChild("visitDate");
		if (visitDate != null) {
			visitDate.setEndTextElementListener(new EndTextElementListener() {
				public void end(String visitDate) {
					visitPlan.visitDate = visitDate.trim();
				}
			});
		}
		Element signInDate = root.getChild("signInDate");
		if (signInDate != null) {
			signInDate.setEndTextElementListener(new EndTextElementListener() {
				public void end(String signInDate) {
					visitPlan.signInDate = signInDate.trim();
				}
			});
		}
		Element place1Element = root.getChild("place1");
		if (place1Element != null) {
			place1Element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String place1) {
					visitPlan.place1 = place1.trim();
				}
			});
		}
		Element signOutDate = root.getChild("signOutDate");
		if (signOutDate != null) {
			signOutDate.setEndTextElementListener(new EndTextElementListener() {
				public void end(String signOutDate) {
					visitPlan.signOutDate = signOutDate.trim();
				}
			});
		}
		Element visitPhotoListElement = root.getChild("visitPhotoList");
		if (visitPhotoListElement != null) {
			// Fires at the opening tag, before any photo, so the list exists when the first
			// photo's end tag appends to it; without a visitPhotoList element this field is left
			// untouched.
			visitPhotoListElement.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					visitPlan.visitPhotoList = new ArrayList<PhotoPic>();
				}
			});
			Element photoElement = visitPhotoListElement.getChild("photo");
			if (photoElement != null) {
				// A new PhotoPic for each photo tag, so each appended entry is a distinct object
				// rather than one shared instance holding the last photo's values.
				photoElement.setStartElementListener(new StartElementListener() {
					public void start(Attributes attributes) {
						visitPhoto = new PhotoPic();
					}
				});
				// Appends only at the closing tag, after the id, smallPhoto and bigPhoto listeners
				// have filled the object.
				photoElement.setEndElementListener(new EndElementListener() {
					public void end() {
						visitPlan.visitPhotoList.add(visitPhoto);
					}
				});
				// This id is scoped under photo, so it fills photoid and never triggers the
				// plan-level id listener; smallPhoto maps to thumbPic and bigPhoto to bigPic.
				Element childElement = photoElement.getChild("id");
				childElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String id) {
						visitPhoto.photoid = id.trim();
					}
				});
				childElement = photoElement.getChild("smallPhoto");
				childElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String smallPhoto) {
						visitPhoto.thumbPic = smallPhoto.trim();
					}
				});
				childElement = photoElement.getChild("bigPhoto");
				childElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String bigPhoto) {
						visitPhoto.bigPic = bigPhoto.trim();
					}
				});
			}
		}
		// Same start, fill and append cycle as the visit photos, writing into signInPhotoList
		// through the separate signInPhoto field.
		Element signInPhotoList = root.getChild("signInPhotoList");
		if (signInPhotoList != null) {
			signInPhotoList.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					visitPlan.signInPhotoList = new ArrayList<PhotoPic>();
				}
			});
			Element photoElement = signInPhotoList.getChild("photo");
			if (photoElement != null) {
				photoElement.setStartElementListener(new StartElementListener() {
					public void start(Attributes attributes) {
						signInPhoto = new PhotoPic();
					}
				});
				photoElement.setEndElementListener(new EndElementListener() {
					public void end() {
						visitPlan.signInPhotoList.add(signInPhoto);
					}
				});
				Element childElement = photoElement.getChild("id");
				childElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String id) {
						signInPhoto.photoid = id.trim();
					}
				});
				childElement = photoElement.getChild("smallPhoto");
				childElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String smallPhoto) {
						signInPhoto.thumbPic = smallPhoto.trim();
					}
				});
				childElement = photoElement.getChild("bigPhoto");
				childElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String bigPhoto) {
						signInPhoto.bigPic = bigPhoto.trim();
					}
				});
			}
		}
		// Same cycle again for signOutPhotoList, using signOutPhoto.
		Element signOutPhotoList = root.getChild("signOutPhotoList");
		if (signOutPhotoList != null) {
			signOutPhotoList.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					visitPlan.signOutPhotoList = new ArrayList<PhotoPic>();
				}
			});
			Element photoElement = signOutPhotoList.getChild("photo");
			if (photoElement != null) {
				photoElement.setStartElementListener(new StartElementListener() {
					public void start(Attributes attributes) {
						signOutPhoto = new PhotoPic();
					}
				});
				photoElement.setEndElementListener(new EndElementListener() {
					public void end() {
						visitPlan.signOutPhotoList.add(signOutPhoto);
					}
				});
				Element childElement = photoElement.getChild("id");
				childElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String id) {
						signOutPhoto.photoid = id.trim();
					}
				});
				childElement = photoElement.getChild("smallPhoto");
				childElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String smallPhoto) {
						signOutPhoto.thumbPic = smallPhoto.trim();
					}
				});
				childElement = photoElement.getChild("bigPhoto");
				childElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String bigPhoto) {
						signOutPhoto.bigPic = bigPhoto.trim();
					}
				});
			}
		}
		try {
			// The listeners run synchronously inside this call, so visitPlan is complete, or
			// partly filled if parsing stopped early, once it returns.
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// On failure the same string is parsed again as an error document rooted at Errors;
			// the error text is discarded, and both an error child and a failed second parse leave
			// RESULT_CODE at 605.
			RootElement errorRoot = new RootElement("Errors");
			Element errorElement = errorRoot.getChild("error");
			if (errorElement != null) {
				errorElement.setEndTextElementListener(new EndTextElementListener() {
					public void end(String error) {
						RESULT_CODE = 605;
					}
				});
			}
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {
				RESULT_CODE = 605;
			}
		}
		// Returned on the error path too, so callers must check RESULT_CODE rather than treat a
		// non-null plan as success; on a fresh instance it is null when no id element was read.
		return visitPlan;
	}
}
