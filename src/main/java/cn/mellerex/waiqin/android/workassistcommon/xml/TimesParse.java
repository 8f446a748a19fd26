/*
 * Reads an attendance-record list rooted at xml into TimeInfo objects, plus a record count kept in
 * the static totalSize. Listeners on xml/attendRecords/attendRecord build one TimeInfo per record.
 * The record's start creates the object and takes its id attribute, its text children fill string
 * fields, and its photos/attendancePhoto children fill two picture-path lists. The record's end
 * appends the object. Any exception in the main pass leads to a reparse of the string as an Errors
 * document to obtain ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.TimeInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TimesParse extends DefaultHandler {

	/**
	 * This field is static, so every TimesParse instance shares it and it holds the last count
	 * parsed by any of them. Nothing here resets it.
	 */
	public static int totalSize = 0;

	/**
	 * The list is never cleared, so it grows across parse calls on the same instance.
	 */
	private List<TimeInfo> times = new ArrayList<TimeInfo>();

	private TimeInfo timeInfo = null;

	// 结果码
	public int RESULT_CODE = 601;

	/**
	 * RESULT_CODE moves from 601 to 600 only when the xml root closes. ERROR_MSG is written only
	 * by the fallback pass.
	 */
	public String ERROR_MSG = "";

	// 解析
	public List<TimeInfo> parse(String xmlString) {

		RootElement root = new RootElement("xml"); // 解析XML根元素

		if (root != null) {

			// 设置根节点的事件处理
			root.setEndElementListener(new EndElementListener() {
				public void end() {
					RESULT_CODE = 600;
				}
			});

			Element elemTask = root.getChild("attendRecordsTotal");
			if (elemTask != null) {
				// totalSize
				elemTask.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						// The count text must be a plain integer. For example, "12" gives 12,
						// while "12a" throws NumberFormatException, which the catch (Exception)
						// below turns into the error-format reparse.
						totalSize = Integer.parseInt(body);
					}

				});
			}

			// 添加考勤记录元素
			Element elemTmp = root.getChild("attendRecords");
			if (elemTmp != null) {
				elemTmp.setStartElementListener(new StartElementListener() {
					public void start(Attributes attr) {
					}
				});

				// record

				Element record = elemTmp.getChild("attendRecord");
				record.setStartElementListener(new StartElementListener() {
					public void start(Attributes attr) {
						timeInfo = new TimeInfo();
						// getValue returns null when the record has no id attribute, so id can be
						// null.
						timeInfo.id = attr.getValue("id");
					}
				});
				record.setEndElementListener(new EndElementListener() {
					public void end() {
						times.add(timeInfo);
					}
				});

				// uploadTime
				Element fieldElem = record.getChild("uploadTime");
				fieldElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						timeInfo.uploadTime = body;
					}

				});
				// latitude
				fieldElem = record.getChild("latitude");
				fieldElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						timeInfo.latitude = body;
					}

				});

				// longitude
				fieldElem = record.getChild("longitude");
				fieldElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						timeInfo.longitude = body;
					}

				});

				// locationType
				fieldElem = record.getChild("locationType");
				fieldElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						timeInfo.locationType = body;
					}

				});

				// userAttConfig
				fieldElem = record.getChild("userAttConfig");
				fieldElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						timeInfo.userAttConfig = body;
					}

				});

				// editLocation
				fieldElem = record.getChild("editLocation");
				fieldElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						timeInfo.editLocation = body;
					}

				});

				// user
				fieldElem = record.getChild("user");
				fieldElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						timeInfo.user = body;
					}

				});

				// place
				fieldElem = record.getChild("place");
				fieldElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						timeInfo.place = body;
					}

				});
				// attendancePhoto

				Element attendancePhoto = record.getChild("photos");
				if (attendancePhoto != null) {
					attendancePhoto.setStartElementListener(new StartElementListener() {
						public void start(Attributes attr) {
							// Each photos element starts two fresh lists. A second photos block in
							// the same record therefore replaces the paths gathered by the first.
							timeInfo.pathNames = new ArrayList<String>();
							timeInfo.bigPathNames = new ArrayList<String>();
						}
					});

					Element attendancePhotoTmp = attendancePhoto.getChild("attendancePhoto");
					if (attendancePhotoTmp != null) {

						attendancePhotoTmp.setStartElementListener(new StartElementListener() {
							public void start(Attributes attr) {
							}
						});

						Element attendancePhotoPathName = attendancePhotoTmp.getChild("pathName");
						attendancePhotoPathName.setEndTextElementListener(new EndTextElementListener() {
							public void end(String body) {
								// pathName and bigPathName go to separate lists in document order.
								// An attendancePhoto that has only one of them leaves the lists
								// with different lengths, so the same index need not refer to the
								// same photo in both.
								timeInfo.pathNames.add(body);
							}
						});

						attendancePhotoPathName = attendancePhotoTmp.getChild("bigPathName");
						attendancePhotoPathName.setEndTextElementListener(new EndTextElementListener() {
							public void end(String body) {
								timeInfo.bigPathNames.add(body);
							}
						});
					}
				}
			}
		}

		// 解析xml
		try {
			// The catch below receives an exception thrown by any listener, and also the failure
			// caused by a root other than xml. Records appended before that point remain in the
			// list.
			Xml.parse(xmlString, root.getContentHandler());
		} catch (Exception e) {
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
				// A failure here is swallowed, leaving ERROR_MSG empty.
				Xml.parse(xmlString, errorRoot.getContentHandler());
			} catch (Exception e2) {
			}
		}
		Log.d("WorkAssist", times.toString());
		return times;
	}

}
