/*
 * Parses a single patrol record from XML rooted at <info> into a PatrolInfo, with a nested
 * <photoList> whose <photo> entries become PhotoPic objects. Listeners on android.sax elements are
 * registered first and then fired by one Xml.parse call. They write into the shared patrolInfo and
 * photoPic fields as the current targets. The PatrolInfo is created when <id> ends, so <id> must
 * come before every other child, photoList included. RESULT_CODE goes from 605 to 600 only when
 * </info> closes, and the method returns null if no <id> was read on this instance.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.PatrolInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PatrolInfoParser extends DefaultHandler {
    /**
     * Replaced on every <id>, so a reused parser returns the previous record when new text lacks
     * <id>.
     */
    private PatrolInfo patrolInfo;
    private PhotoPic photoPic;
    /**
     * 605 marks an incomplete or mismatched document; a caller can check for 600 before relying on
     * the returned record.
     */
    public int RESULT_CODE = 605;

    public PatrolInfo parse(String text) {
        RootElement root = new RootElement("info");
        root.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                RESULT_CODE = 600;
            }
        });
        Element elemName = root.getChild("id");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    // Creation is tied to the end of <id> rather than the start of <info>, which
                    // fixes the required order: <shopId>, <place> and the rest write into this
                    // object and have none before <id>.
                    patrolInfo = new PatrolInfo();
                    patrolInfo.id = body;
                }
            });
        }
        elemName = root.getChild("shopId");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    // The XML tag is <shopId> but the field is shopid; a rename on either side
                    // must keep this pairing.
                    patrolInfo.shopid = body;
                }
            });
        }
        elemName = root.getChild("shopName");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    patrolInfo.shopName = body;
                }
            });
        }
        elemName = root.getChild("visitTypeId");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    patrolInfo.visitTypeId = body;
                }
            });
        }
        elemName = root.getChild("visitTypeName");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    patrolInfo.visitTypeName = body;
                }
            });
        }
        elemName = root.getChild("visitUser");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    patrolInfo.visitUser = body;
                }
            });
        }
        elemName = root.getChild("createDate");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    patrolInfo.createDate = body;
                }
            });
        }
        elemName = root.getChild("description");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    patrolInfo.description = body;
                }
            });
        }
        elemName = root.getChild("longitude");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    patrolInfo.longitude = body;
                }
            });
        }
        elemName = root.getChild("latitude");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    patrolInfo.latitude = body;
                }
            });
        }
        elemName = root.getChild("place");
        if (elemName != null) {
            elemName.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    patrolInfo.place = body;
                }
            });
        }
        Element elemTmp = root.getChild("photoList");
        if (elemTmp != null) {
            elemTmp.setStartElementListener(new StartElementListener() {
                public void start(Attributes attributes) {
                    // Each <photoList> start replaces the list, so only photos from the last
                    // <photoList> element are kept.
                    patrolInfo.photoList = new ArrayList<PhotoPic>();
                }
            });
            Element elemPhoto = elemTmp.getChild("photo");
            if (elemPhoto != null) {
                elemPhoto.setStartElementListener(new StartElementListener() {
                    public void start(Attributes attributes) {
                        // A new PhotoPic for each <photo> keeps entries independent; the id,
                        // thumbnail and original listeners below fill whichever one is current.
                        photoPic = new PhotoPic();
                    }
                });
                elemPhoto.setEndElementListener(new EndElementListener() {
                    public void end() {
                        // Adds the photo at the end of <photo> so the entry is complete. A <photo>
                        // with no children is still added, with none of its fields set here.
                        patrolInfo.photoList.add(photoPic);
                    }
                });
                Element elemPhotoField = elemPhoto.getChild("id");
                elemPhotoField.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        // Trimmed so that line breaks or spaces around the value inside the tag
                        // are dropped, for example " 42 " becomes "42".
                        photoPic.photoid = body.trim();
                    }
                });
                elemPhotoField = elemPhoto.getChild("thumbnail");
                elemPhotoField.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        photoPic.thumbPic = body.trim();
                    }
                });
                elemPhotoField = elemPhoto.getChild("original");
                elemPhotoField.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                        photoPic.bigPic = body.trim();
                    }
                });

            }
        }
        try {
            // A SAXException, from malformed text or a root other than <info>, moves to a second
            // parse against an <Errors> root. Fields set before the failure remain on patrolInfo.
            Xml.parse(text, root.getContentHandler());
        } catch (SAXException e) {
            RootElement errorRoot = new RootElement("Errors");
            Element elemTmp2 = errorRoot.getChild("error");
            if (elemTmp2 != null) {
                elemTmp2.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                    }
                });
            }
            try {
                Xml.parse(text, errorRoot.getContentHandler());
            } catch (SAXException e1) {

            }
        }
        // Null when this instance never saw an <id>, for example a fresh parser given an <Errors>
        // document.
        return patrolInfo;
    }
}
