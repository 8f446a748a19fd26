/*
 * A SAX handler that collects each element's text. When a versionCode, downLoadUrl or isUpgrade
 * element closes, it stores the trimmed text in its CheckVersionInfo, which is read with getCvi
 * after parsing ends.
 */
package cn.mellerex.libupdater.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析版本信息：&lt;versionCode/&gt;、&lt;downLoadUrl/&gt;、&lt;isUpgrade/&gt;
 */
public class CheckVersionXmlParse extends DefaultHandler {

	private CheckVersionInfo cvi = new CheckVersionInfo();
	private StringBuilder text = new StringBuilder();

	public CheckVersionInfo getCvi() {
		return cvi;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing at each start keeps only the current element's own text.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The parser may deliver one element's text in several chunks, so they are appended rather
		// than assigned.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Without namespace awareness localName is usually empty and the tag name arrives in
		// qName.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		String value = text.toString().trim();
		// Other tags are ignored; if a tag repeats, its last value wins.
		if ("versionCode".equals(name)) {
			cvi.setVersionCode(value);
		} else if ("downLoadUrl".equals(name)) {
			cvi.setDownLoadUrl(value);
		} else if ("isUpgrade".equals(name)) {
			cvi.setIsUpgrade(value);
		}
		text.setLength(0);
	}
}
