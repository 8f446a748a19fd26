/*
 * Parses a reply rooted at xml into a list of CostTitles. The start of each costTitleInfo creates
 * an entry from its id attribute, its title child fills the title, and the element's end appends
 * the entry, so the costTitles field always points at the entry being built. RESULT_CODE goes from
 * 605 to 600 when the xml root closes. On SAXException the string is parsed again as Errors, where
 * an error element sets 609 and RESULT_MSG. The list, possibly partly filled, is returned either
 * way and keeps growing across calls on one instance.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.CostTitles;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CostTitleParse extends DefaultHandler
{
	private List<CostTitles> costTitlesList =new ArrayList<CostTitles>();
	/**
	 * Current entry shared by the start, title and end listeners of one costTitleInfo element.
	 */
	private CostTitles costTitles;

	/**
	 * Receives the raw costTitleCount text. It is stored only and not compared with the number of
	 * entries read.
	 */
	private String costTitlesCount = "";

	public int RESULT_CODE = 605;

	public String RESULT_MSG = "";

	public List<CostTitles> parse(String xml)
	{
		RootElement root = new RootElement("xml");

		root.setEndElementListener(new EndElementListener()
		{

			@Override
			public void end()
			{
				RESULT_CODE = 600;
			}
		});
		
		/***
		 * 
		 * 利用android解析
		 */
		Element elemCamplaignlist = root.getChild("costTitleList");
		if(elemCamplaignlist != null)
		{
			Element elemCount = elemCamplaignlist.getChild("costTitleCount");
			if(elemCount != null)
			{
				elemCount.setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end(String body)
					{
						costTitlesCount = body;
					}
				});
			}
			
			Element elemCampaign = elemCamplaignlist.getChild("costTitleInfo");
			if(elemCampaign != null)
			{
				elemCampaign.setStartElementListener(new StartElementListener()
				{
					@Override
					public void start(Attributes attributes)
					{
						// SAX delivers the parent start before the child text, so the entry exists
						// before the title listener writes into it.
						costTitles = new CostTitles();
						costTitles.setId(attributes.getValue("id"));
					}
				});
				
				elemCampaign.setEndElementListener(new EndElementListener()
				{
					@Override
					public void end()
					{
						// Appended at the end tag, after the title has been set. A costTitleInfo
						// without a title is still added, with only its id.
						costTitlesList.add(costTitles);
					}
				});
				
				Element elemTmp2 = elemCampaign.getChild("title");
				if (elemTmp2 != null)
				{
					elemTmp2.setEndTextElementListener(new EndTextElementListener()
					{
						@Override
						public void end(String body)
						{
							costTitles.setTitle(body);
						}
					});
				}
				
				
			}
		}
		
		try
		{
			Xml.parse(xml, root.getContentHandler());

		}
		catch (SAXException e)
		{
			// Fallback parse of the same string as an Errors document.
			RootElement root2 = new RootElement("Errors");
			Element elemTmp2 = root2.getChild("error");
			if (elemTmp2 != null)
			{
				elemTmp2.setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end(String body)
					{
						// Set only if an error element is found. An Errors document without one
						// leaves RESULT_CODE at 605.
						RESULT_CODE = 609;
						RESULT_MSG = body;
					}
				});
			}
			try
			{
				Xml.parse(xml, root2.getContentHandler());
			}
			catch (SAXException e2)
			{
				// A failing second pass also reports 609, with RESULT_MSG left empty.
				RESULT_CODE = 609;
			}
		}

		return costTitlesList;
	}

}
