/*
 * Reads a Results document into a FileApp that holds a list of expense names and a list of
 * attachment records. The expNames text is cut after a scanName marker and split on commas. Each
 * attachment element builds a FileInfo that its fileId and fileName children fill, and the
 * FileInfo is appended to fileList when the element closes; the fileInfo field carries the record
 * between these listeners. On a SAXException the text is parsed again for an Errors/error message,
 * and the stack trace is printed if that pass also fails.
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

public class ReimFileParser extends DefaultHandler {

    /**
     * Created once per parser instance and not replaced by parse, so a second call on the same
     * instance updates the same FileApp.
     */
    private FileApp fileApp = new FileApp();
    private FileApp.FileInfo fileInfo = null;
    public int RESULT_CODE = 601;
    public String ERROR_MSG = "";

    public FileApp parse(String xml) {
        /* <Results>xml根节点 */
        RootElement root = new RootElement("Results");
        /* xml根节点Results停止解析方法 */
        root.setEndElementListener(new EndElementListener() {
            public void end() {
                RESULT_CODE = 600;
            }
        });

        /* <expNames>元素节点 */
        Element elemBulletin = root.getChild("expNames");
    /* 节点上字符串结束方法 */
        if (elemBulletin != null) {
            elemBulletin.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // Text that is empty or contains no underscore leaves expNames as it was,
                    // without creating a new list.
                    if (body == null || body.equals("")||!body.contains("_")) {
                        return ;
                    }

                    fileApp.expNames = new ArrayList<String>();
                    if(body.contains(",")){
                        // The + 8 skips the eight characters of scanName; for example,
                        // scanNamea_1,b_2 is cut to a_1,b_2, which is then split into a_1 and b_2.
                        // If scanName is absent, indexOf returns -1 and the cut starts at index 7.
                        body = body.substring(body.indexOf("scanName")+8, body.length());
                        String[] exp_names = body.split(",");
                        if (exp_names == null) {
                            return ;
                        }
                        for(int i = 0;i< exp_names.length ;i++){
                            fileApp.expNames.add(exp_names[i]);
                        }
                    }else{
                        body = body.substring(body.indexOf("scanName")+8, body.length());
                        fileApp.expNames.add(body);
                    }
                }
            });
        }

        /* Results元素节点的子元素attachments */
        Element elemTmp = root.getChild("attachments");
        if (elemTmp != null) {
            elemTmp.setStartElementListener( new StartElementListener() {
                public void start(final Attributes attributes) {
                    // fileList is created when attachments opens, so the end listener of each
                    // attachment inside it has a list to append to.
                    fileApp.fileList = new ArrayList<FileApp.FileInfo>();
                }
            });
            /* attachments元素节点的子元素attachment */
            Element attachmentElem = elemTmp.getChild("attachment");
            attachmentElem.setStartElementListener( new StartElementListener() {
                public void start(final Attributes attributes) {
                    // A new FileInfo for each attachment, so values never carry over from the
                    // previous record; when fileId or fileName is absent, that field is simply not
                    // written.
                    fileInfo = new FileApp.FileInfo();
                }
            });
            attachmentElem.setEndElementListener(new EndElementListener() {
                public void end() {
                    fileApp.fileList.add(fileInfo);
                }
            });
            //fileId:有可能没有该标签
            /* attachment元素节点的子元素fileId */
            Element fileElem = attachmentElem.getChild("fileId");
            if (fileElem != null) {
                fileElem.setEndTextElementListener(new EndTextElementListener() {
                    public void end(final String body) {
                        fileInfo.fileId = body;
                    }
                });
            }
            /* attachment元素节点的子元素fileName */
            Element fileName = attachmentElem.getChild("fileName");
            if (fileName != null) {
                fileName.setEndTextElementListener(new EndTextElementListener() {
                    public void end(final String body) {
                        fileInfo.fileName = body;
                    }
                });
            }
        }

        // Bad markup, or a root element other than Results, raises SAXException; names and records
        // read before the failure stay in fileApp.
        try {
            //execute start the parse
            Xml.parse(xml, root.getContentHandler());
        } catch (final SAXException e) {
            /* 执行错误,解析错误 */
            RootElement errorRoot = new RootElement("Errors");
            Element elemError = errorRoot.getChild("error");
            /* 节点上字符串结束方法 */
            if (elemError != null) {
                elemError.setEndTextElementListener(new EndTextElementListener() {
                    public void end(final String body) {
                        ERROR_MSG = body;
                    }
                });
            }
            try {
                Xml.parse(xml, errorRoot.getContentHandler());
            } catch (SAXException e1) {
                e1.printStackTrace();
            }
        }
        return fileApp;
    }
}
