/*
 * Turns a list response into CostApp objects with android.sax: parse registers listeners on a list
 * root, one for each expected child element, and then feeds the XML through the root's content
 * handler. A CostApp element's start creates a fresh object in the costApp field, its children's
 * text listeners fill that same object, and its end appends it to costAppList, so the three kinds
 * of listener rely on SAX's start, children, end order. recordTotal goes into the static
 * totalSize, and RESULT_CODE becomes 600 only once the closing list tag is reached. If that parse
 * throws SAXException, the same text is parsed again as an Errors document to capture the server's
 * message in ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.CostApp;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CostAppParser extends DefaultHandler
{
	/**
	 * Static, so the value is shared by every parser instance and holds the last recordTotal read
	 * by any of them; a document without recordTotal leaves the previous value in place.
	 */
	public static int totalSize = 0;
	
	/**
	 * Never cleared by parse, so calling parse twice on one instance returns a list holding the
	 * records of both calls.
	 */
	private List<CostApp> costAppList = new ArrayList<CostApp>();

	/**
	 * The record currently open; it is only meaningful between a CostApp start and its end.
	 */
	private CostApp costApp = null;

	/**
	 * 601 means the list closing tag was never reached; the root end listener changes it to 600.
	 */
	public int RESULT_CODE = 601;
	public String ERROR_MSG = "";

	public List<CostApp> parse(String xml)
	{
		RootElement root = new RootElement("list");
		root.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				RESULT_CODE = 600;
			}
		});

		Element elemTask = root.getChild("recordTotal");
		if (elemTask != null)
			elemTask.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					// Integer.parseInt throws NumberFormatException for blank or non-numeric text,
					// e.g. " 12" with a leading space; that is not a SAXException, so it escapes
					// parse instead of taking the error path.
					totalSize = Integer.parseInt(body);
				}
			});

		Element elemBulletin = root.getChild("CostApp");
		if (elemBulletin != null)
		{
			elemBulletin.setStartElementListener(new StartElementListener()
			{
				public void start(Attributes attributes)
				{
					// A new object for each record, so later records don't overwrite records
					// already in the list; the id comes from the element's attribute rather than a
					// child, and is null when the attribute is absent.
					costApp = new CostApp();
					costApp.id = attributes.getValue("id");
				}
			});
			elemBulletin.setEndElementListener(new EndElementListener()
			{
				public void end()
				{
					// Added only at the closing tag, after every child text listener for this
					// record has run.
					costAppList.add(costApp);
				}
			});
		}

		// Each field listener below writes to whichever CostApp the start listener created last; a
		// child missing from a record leaves that field as CostApp initialises it.
		Element elemTmp = elemBulletin.getChild("proposerName");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.proposerName = body;
					Log.i("url------------->", costApp.proposerName);
				}
			});
		elemTmp = elemBulletin.getChild("applyDate");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.applyDate = body;
				}
			});
		elemTmp = elemBulletin.getChild("approveDate");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.approveDate = body;
				}
			});
		elemTmp = elemBulletin.getChild("approver");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.approver = body;
				}
			});
		elemTmp = elemBulletin.getChild("mobile");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.mobile = body;
				}
			});
		
		elemTmp = elemBulletin.getChild("title");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.title = body;
				}
			});
		elemTmp = elemBulletin.getChild("costTitle");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.costTitle = body;
				}
			});
		elemTmp = elemBulletin.getChild("costTitleId");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.costTitleId = body;
				}
			});
		elemTmp = elemBulletin.getChild("zone");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.zone = body;
				}
			});
		elemTmp = elemBulletin.getChild("place");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.place = body;
				}
			});
		elemTmp = elemBulletin.getChild("budget");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.budget = body;
				}
			});
		elemTmp = elemBulletin.getChild("budgetRemark");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.budgetRemark = body;
				}
			});
		elemTmp = elemBulletin.getChild("actualCostRemark");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.actualCostRemark = body;
				}
			});
		elemTmp = elemBulletin.getChild("feedback");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.feedback = body;
				}
			});
		elemTmp = elemBulletin.getChild("actualCost");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.actualCost = body;
				}
			});
		elemTmp = elemBulletin.getChild("status");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.status = body;
				}
			});
		elemTmp = elemBulletin.getChild("reason");
		if (elemTmp != null)
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					costApp.reason = body;
				}
			});

		try
		{
			// Runs synchronously, so every listener above has fired on this thread before the call
			// returns.
			Xml.parse(xml, root.getContentHandler());
		}
		catch (SAXException e)
		{
			// Second pass over the same string, expecting an Errors root with an error child whose
			// text becomes ERROR_MSG; RESULT_CODE is not changed here.
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null)
				elemTmp2.setEndTextElementListener(new EndTextElementListener()
				{
					public void end(String body)
					{
						ERROR_MSG = body;
					}
				});
			try
			{
				Xml.parse(xml, errorRoot.getContentHandler());
			}
			catch (SAXException e1)
			{
			}
		}
		// Returned even after an error, holding the records completed before the failure, so
		// callers must check RESULT_CODE to tell success from failure.
		return costAppList;
	}
}
