/*
 * Reads a Results reply into the single CostFileApp held by the parser: success text becomes
 * logId, and photo and recId each carry a pipe-separated list that is split into expNames and
 * fileList. On SAXException the text is parsed again as an Errors document to capture ERROR_MSG.
 * The same CostFileApp is returned either way, so RESULT_CODE, which becomes 600 only after the
 * Results closing tag, is what marks success.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.CostFileApp;

import java.util.ArrayList;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CostEditParser extends DefaultHandler
{

	/**
	 * Created once per parser instance, so a second parse call writes into and returns the same
	 * object.
	 */
	private CostFileApp fileApp = new CostFileApp();

	public int RESULT_CODE = 601;

	public String ERROR_MSG = "";

	public CostFileApp parse(String xml)
	{
		RootElement root = new RootElement("Results");
		root.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				RESULT_CODE = 600;
			}
		});

		Element e1 = root.getChild("success");
		if (e1 != null)
		{
			e1.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					fileApp.logId = body.trim();
				}
			});
		}

		Element photo = root.getChild("photo");
		if (photo != null)
		{
			photo.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					// Example: "a.jpg|b.jpg" gives [a.jpg, b.jpg]; "a|" gives [a] because split
					// drops trailing empty strings, while "|a" gives ["", a]; an empty body leaves
					// an empty list.
					fileApp.expNames = new ArrayList<String>();
					if (body != null && !body.equals(""))
					{
						if (body.contains("|"))
						{
							String[] str = body.split("\\|");
							for (int i = 0; i < str.length; i++)
							{
								fileApp.expNames.add(str[i]);
							}
						}
						else
						{
							fileApp.expNames.add(body);
						}
					}
				}
			});
		}

		Element recId = root.getChild("recId");
		if (recId != null)
		{
			recId.setEndTextElementListener(new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					// Same splitting as photo, into fileList; the list is recreated each time a
					// recId ends, so only the last recId element counts.
					fileApp.fileList = new ArrayList<String>();
					if (body != null && !body.equals(""))
					{
						if (body.contains("|"))
						{
							String[] str = body.split("\\|");
							for (int i = 0; i < str.length; i++)
							{
								fileApp.fileList.add(str[i]);
							}
						}
						else
						{
							fileApp.fileList.add(body);
						}
					}

				}
			});
		}
		// 定义Xml结构规则以后即可执行解析
		try
		{
			Xml.parse(xml, root.getContentHandler());
		}
		catch (SAXException e)
		{
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null)
			{
				elemTmp2.setEndTextElementListener(new EndTextElementListener()
				{
					public void end(String body)
					{
						// Stored untrimmed; if this second pass fails too, the stack trace is
						// printed and ERROR_MSG keeps its previous value.
						ERROR_MSG = body;
					}
				});
			}
			try
			{
				Xml.parse(xml, errorRoot.getContentHandler());
			}
			catch (SAXException e2)
			{
				e2.printStackTrace();
			}
		}
		return fileApp;
	}
}
