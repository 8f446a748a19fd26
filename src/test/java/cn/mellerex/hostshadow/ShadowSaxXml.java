// Host part, not the app's: Robolectric's host lacks Expat, so android.util.Xml.parse is handed to the JDK's SAX parser.
package cn.mellerex.hostshadow;
import android.util.Xml;
import java.io.*;
import javax.xml.parsers.SAXParserFactory;
import org.robolectric.annotation.Implementation; import org.robolectric.annotation.Implements;
import org.xml.sax.*;
/**
 * Robolectric uses these static methods in place of android.util.Xml's parse overloads, and each
 * overload wraps its input in an InputSource for the package-private parse at the end.
 */
@Implements(Xml.class)
public class ShadowSaxXml {
  @Implementation protected static void parse(String xml, ContentHandler h) throws SAXException { parse(new InputSource(new StringReader(xml)), h); }
  @Implementation protected static void parse(Reader in, ContentHandler h) throws IOException, SAXException { parse(new InputSource(in), h); }
  @Implementation protected static void parse(InputStream in, Xml.Encoding enc, ContentHandler h) throws IOException, SAXException { InputSource s = new InputSource(in); s.setEncoding(enc.toString()); parse(s, h); }
  /**
   * Each call builds a new namespace-aware factory and reader, so handlers get namespace URIs and
   * local names. Configuration and I/O failures are rethrown wrapped in SAXException, the only
   * checked exception this overload declares.
   */
  static void parse(InputSource s, ContentHandler h) throws SAXException { try { SAXParserFactory f = SAXParserFactory.newInstance(); f.setNamespaceAware(true); XMLReader r = f.newSAXParser().getXMLReader(); r.setContentHandler(h); r.parse(s); } catch (javax.xml.parsers.ParserConfigurationException | IOException e) { throw new SAXException(e); } }
}
