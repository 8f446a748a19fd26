/*
 * Parses an XML reply rooted at list into one GroupContactMgr holding both contacts and groups,
 * which may appear as sibling contact and group elements in any order. Each contact or group start
 * tag creates a fresh object in its own cache field, its child elements fill fields with untrimmed
 * text, and the end tag hands the object to groupContactMgr through addContact or addGroup.
 * Reaching the closing list tag sets RESULT_CODE to 600. If the list parse fails, the string is
 * parsed again as an Errors document, which sets RESULT_CODE to 609 and RESULT_MSG to the error
 * text. The same manager object is returned in every case, so callers must check RESULT_CODE to
 * tell success from failure.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;
import cn.mellerex.waiqin.android.workassistcommon.dto.Group;
import cn.mellerex.waiqin.android.workassistcommon.dto.GroupContactMgr;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContactParser extends DefaultHandler {
    // 要获取的数据
    private GroupContactMgr groupContactMgr = new GroupContactMgr();

    // 缓存类
    private Contact currContact;
    /**
     * Kept apart from currContact so pending contact and group objects never overwrite each other;
     * each is replaced at its own element's start tag.
     */
    private Group currGroup;

    /**
     * Values used here: 605 before a complete list, 600 once the closing list tag is read, and 609
     * after a failed list parse that led to the error pass.
     */
    public int RESULT_CODE = 605;
    /**
     * Stays empty unless an error element inside an Errors document supplies text.
     */
    public String RESULT_MSG = "";

    public ContactParser() {
        super();
    }

    /**
     * Calling this again on the same instance adds to the same manager and starts from the
     * previous call's RESULT_CODE and RESULT_MSG.
     */
    public GroupContactMgr parse(String str) {

        RootElement root = new RootElement("list");
        root.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                RESULT_CODE = 600;
            }
        });

        /*---------------------解析联系人信息---------------------*/
        Element elemContact = root.getChild("contact");

        if (elemContact != null) {
            elemContact.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attr) {
                    currContact = new Contact();
                }
            });
            elemContact.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // The contact is handed over only at its end tag, after all of its child
                    // listeners have run; fields whose elements are absent are not set by this
                    // parser.
                    groupContactMgr.addContact(currContact);
                }
            });

            // 联系人 用户名
            Element elemTmp = elemContact.getChild("username");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currContact.userName = body;
                    }
                });
            }

            // 联系人 拼音
            elemTmp = elemContact.getChild("pinyin");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currContact.pinyin = body;
                    }
                });
            }
            // 联系人号码 邮件
            elemTmp = elemContact.getChild("email");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currContact.email = body;
                    }
                });
            }
            // 联系人号码 职位
            elemTmp = elemContact.getChild("position");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currContact.position = body;
                    }
                });
            }
            // 联系人号码 电话
            elemTmp = elemContact.getChild("mobileTel");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currContact.mobileTel = body;
                    }
                });
            }
            // 联系人号码 用户ID
            elemTmp = elemContact.getChild("userId");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currContact.userID = body;
                    }
                });
            }
            // 联系人号码 所在组ID
            elemTmp = elemContact.getChild("groupId");
            // This groupId is matched only under contact, records the contact's group, and is
            // distinct from the groupId under group below, because android.sax matches elements by
            // their full path.
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currContact.groupID = body;
                    }
                });
            }
        }

        /*---------------------解析联系人群组信息---------------------*/

        Element elemGroup = root.getChild("group");
        if (elemGroup != null) {
            elemGroup.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attr) {
                    currGroup = new Group();
                }
            });

            elemGroup.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // A group is added only once its end tag closes, so a group cut off by a
                    // failure is dropped.
                    groupContactMgr.addGroup(currGroup);
                }
            });

            Element elemTmp;

            // 群组信息 群组名称
            elemTmp = elemGroup.getChild("groupName");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currGroup.groupName = body;
                    }
                });
            }
            // 群组信息 群组ID
            elemTmp = elemGroup.getChild("groupId");
            // The same tag name under group fills the group's own ID rather than a contact's.
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currGroup.groupID = body;
                    }
                });
            }
            // 群组信息 群组父ID
            elemTmp = elemGroup.getChild("groupParent");
            if (elemTmp != null) {
                elemTmp.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        currGroup.groupParent = body ;
                    }
                });
            }
        }
        try {
            Xml.parse(str, root.getContentHandler());
        } catch (SAXException e) {
            // 解析错误信息
            RootElement errorRoot = new RootElement("Errors");
            // In the error pass, an error element with text X sets RESULT_CODE to 609 and
            // RESULT_MSG to X; contacts and groups added before the first failure stay in
            // groupContactMgr.
            Element elemTmp2 = errorRoot.getChild("error");
            if(elemTmp2 != null){
                elemTmp2.setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        RESULT_CODE = 609;
                        RESULT_MSG = body;

                    }
                });
            }
            try {
                Xml.parse(str, errorRoot.getContentHandler());
            } catch (SAXException e2) {
                // If the text is not a readable Errors document either, only the code changes to
                // 609 and RESULT_MSG keeps its earlier value.
                RESULT_CODE = 609;
            }

        }

        return groupContactMgr;
    }

}
