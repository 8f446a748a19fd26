/*
 * Builds one FileApp from a Results/success reply. The scanNames text becomes the expNames list,
 * and each attachments/attachment element becomes a FileInfo with a fileId and fileName. The
 * listeners share the fileApp and fileInfo fields, and each attachment start runs before that
 * attachment's children, so the children write into a fresh FileInfo. A SAXException from the main
 * pass triggers a second pass that stores the Errors/error text in ERROR_MSG. The same FileApp is
 * returned in every case, filled only as far as parsing got.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.FileApp;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TravelFileParser extends DefaultHandler {

	/**
	 * This object is created once per instance, so calling parse again on a reused instance writes
	 * into the same FileApp.
	 */
	private FileApp fileApp = new FileApp();

    private FileApp.FileInfo fileInfo = null;

	// 结果码
	public int RESULT_CODE = 601;

	/**
	 * RESULT_CODE goes from 601 to 600 only when the Results root closes. ERROR_MSG is set only by
	 * the fallback pass.
	 */
	public String ERROR_MSG = "";
	
	public FileApp parse(String xmlString) {
		RootElement root = new RootElement("Results");

		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 600;
			}
		});

		Element ele = root.getChild("success");
		if (ele != null) {

             Element elemBulletin = ele.getChild("scanNames");
             if (elemBulletin != null) {

                 elemBulletin.setEndTextElementListener(new EndTextElementListener() {
                     public void end(String body) {
                         // An empty scanNames, or one without an underscore, leaves expNames as it
                         // was. Otherwise a new list replaces any earlier one.
                         if (body == null || body.equals("")) {
                             return;
                         }
                         if (body.contains("_")) {
                             fileApp.expNames=new ArrayList<String>();
                         } else {
                             return;
                         }
                         // 取 "scanName" 之后的部分，多个名称以逗号分隔
                         if (body.contains(",")) {
                             // 8 is the length of "scanName", so the text after its first
                             // occurrence is kept. For example, "scanNamea_1,b_2" gives "a_1,b_2",
                             // which splits into "a_1" and "b_2". If "scanName" is absent, indexOf
                             // returns -1 and the cut starts at index 7.
                             String s = body.substring(body.indexOf("scanName") + 8, body.length());
                             String str[] = s.split(",");
                             if (str != null) {
                                 for (int i = 0; i < str.length; i++) {
                                     fileApp.expNames.add(str[i]);
                                 }
                             }
                         } else {
                             // Without a comma, the whole remainder becomes one entry, so
                             // "scanNamea_1" adds "a_1".
                             String s = body.substring(body.indexOf("scanName") + 8, body.length());
                             fileApp.expNames.add(s);
                         }
                     }
                 });
             }

			Element elemTmp = ele.getChild("attachments");
			if (elemTmp != null) {
				elemTmp.setStartElementListener(new StartElementListener() {
					public void start(Attributes attr) {
                        // fileList is created when attachments opens. Without an attachments
                        // element it keeps whatever FileApp sets by default.
                        fileApp.fileList=new ArrayList<FileApp.FileInfo>();
                    }
				});

				// attachment
				Element attachment = elemTmp.getChild("attachment");
				attachment.setStartElementListener(new StartElementListener() {
					public void start(Attributes attr) {
                        fileInfo=new FileApp.FileInfo();
					}
				});
				attachment.setEndElementListener(new EndElementListener() {
					public void end() {
                        fileApp.fileList.add(fileInfo);
					}
				});

				// fileId
				Element fieldElem = attachment.getChild("fileId");
				if (fieldElem != null) {
					fieldElem.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
                            fileInfo.fileId = body;
						}

					});
				}
                fieldElem = attachment.getChild("fileName");
                if (fieldElem != null) {
                    fieldElem.setEndTextElementListener(new EndTextElementListener() {
                        public void end(String body) {
                            fileInfo.fileName = body;
                        }

                    });
                }

			}
		}
		// 解析xml
		try {
			// Only SAXException is caught. A root other than Results, as in an Errors reply, fails
			// here and leads into the fallback.
			Xml.parse(xmlString, root.getContentHandler());
        } catch (SAXException e) {
            // 按错误格式重新解析
            RootElement errorRoot = new RootElement("Errors"); // 解析XML根元素
            Element elemTmp = errorRoot.getChild("error");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        ERROR_MSG = body;
                    }

                });
            }

            try {
                Xml.parse(xmlString, errorRoot.getContentHandler());
            } catch (SAXException e1) {
                // A failure of the fallback is only printed, and ERROR_MSG stays empty.
                e1.printStackTrace();
            };
        }
		return fileApp;
	}
}
