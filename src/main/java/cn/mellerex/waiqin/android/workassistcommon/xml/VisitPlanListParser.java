/*
 * Builds a List of VisitPlan summaries from an XML document rooted at list, one for each visiPlan
 * element, and stores the recordTotal count in total. A visiPlan start tag creates a plan, the
 * child texts fill id, planType, planDate, userId, userRealName, status, shopName and visitType,
 * and the end tag appends the plan to the list. RESULT_CODE becomes 600 when the list root closes.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.VisitPlan;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VisitPlanListParser extends DefaultHandler {
	/**
	 * Created once with the parser and only appended to, so two parse calls on one instance return
	 * a list holding plans from both documents.
	 */
	private List<VisitPlan> visitPlanList = new ArrayList<VisitPlan>();
	private VisitPlan visitPlan;
	public int RESULT_CODE = 605;
	public int total = 0;

	public List<VisitPlan> parse(String xml) {
		RootElement root = new RootElement("list");
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 600;
			}
		});
		Element elemTotal = root.getChild("recordTotal");
		if (elemTotal != null) {
			elemTotal.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					try {
						// Integer.parseInt does not trim, so text such as " 12", or an empty tag,
						// throws and is ignored, leaving total at 0 on a fresh parser.
						total = Integer.parseInt(body);
					} catch (Exception e) {

					}
				}
			});
		}
		Element elemCustomers = root.getChild("visiPlan");
		if (elemCustomers != null) {
			elemCustomers.setStartElementListener(new StartElementListener() {
				public void start(Attributes attr) {
					visitPlan = new VisitPlan();
				}
			});
			elemCustomers.setEndElementListener(new EndElementListener() {
				public void end() {
					visitPlanList.add(visitPlan);
				}
			});
			// Child texts are stored exactly as read, without the trim() the detail parser
			// applies.
			Element id = elemCustomers.getChild("id");
			if (id != null) {
				id.setEndTextElementListener(new EndTextElementListener() {
					public void end(String id) {
						visitPlan.id = id;
					}
				});
			}
			Element planType = elemCustomers.getChild("planType");
			if (planType != null) {
				planType.setEndTextElementListener(new EndTextElementListener() {
					public void end(String planType) {
						visitPlan.planType = planType;
					}
				});
			}
			Element planDate = elemCustomers.getChild("planDate");
			if (planDate != null) {
				planDate.setEndTextElementListener(new EndTextElementListener() {
					public void end(String planDate) {
						visitPlan.planDate = planDate;
					}
				});
			}
			Element userId = elemCustomers.getChild("userId");
			if (userId != null) {
				userId.setEndTextElementListener(new EndTextElementListener() {
					public void end(String userId) {
						visitPlan.userId = userId;
					}
				});
			}
			Element userRealName = elemCustomers.getChild("userRealName");
			if (userRealName != null) {
				userRealName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String userRealName) {
						visitPlan.userRealName = userRealName;
					}
				});
			}
			Element status = elemCustomers.getChild("status");
			if (status != null) {
				status.setEndTextElementListener(new EndTextElementListener() {
					public void end(String status) {
						visitPlan.status = status;
					}
				});
			}
			Element shopName = elemCustomers.getChild("shopName");
			if (shopName != null) {
				shopName.setEndTextElementListener(new EndTextElementListener() {
					public void end(String shopName) {
						visitPlan.shopName = shopName;
					}
				});
			}
			Element visitType = elemCustomers.getChild("visitType");
			if (visitType != null) {
				visitType.setEndTextElementListener(new EndTextElementListener() {
					public void end(String visitType) {
						visitPlan.visitType = visitType;
					}
				});
			}
		}
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// Malformed XML or a root other than list surfaces as an unchecked exception, and on a
			// fresh parser RESULT_CODE stays 605.
			throw new RuntimeException(e);
		}
		// The same list object the parser holds, so later parse calls on this instance change what
		// the caller received.
		return visitPlanList;
	}
}
