/*
 * Builds one TaskDetailInfo from a taskInfo XML document by registering android.sax listeners for
 * each child path, then running a single Xml.parse over the string. Scalar children such as
 * taskId, title and status are copied straight into info. Repeated children (supervisor, photo,
 * photoBig, atta, thumbnailPhoto, originalPhoto) are appended to info's lists. schedule and
 * aUserSchedule elements are built through the curProcessTask and userSchedule cursor fields,
 * created at each start tag and appended at the end tag. RESULT_CODE and RESULT_MSG report the
 * outcome, with a second parse against an Errors root when the first throws.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.ProcessTask;
import cn.mellerex.waiqin.android.workassistcommon.dto.TaskDetailInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskDetailInfoParse {
	/**
	 * Created once per instance and returned by every parse call, so reusing one parser writes and
	 * appends into the same object and lists.
	 */
	public TaskDetailInfo info = new TaskDetailInfo();
	/**
	 * Ends as 600 after a complete taskInfo document and as 609 when the error fallback meets an
	 * error element or fails itself. Otherwise it stays 605.
	 */
	public int RESULT_CODE = 605; // 默认是XML解析失败的
	public String RESULT_MSG = ""; // 错误的信息
	/**
	 * Cursor for the schedule element being read. The time, record and note listeners write into
	 * whichever ProcessTask the latest schedule start tag created.
	 */
	public ProcessTask curProcessTask = null;
	public TaskDetailInfo.UserSchedule userSchedule;
	public TaskDetailInfo parse(String xml) {
		RootElement root = new RootElement("taskInfo");
		
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 600;
			}
		});
		
		Element element = root.getChild("taskId");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.taskId = body;
				}
			});
		}
		
		element = root.getChild("title");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.title = body;
				}
			});
		}
		
		element = root.getChild("taskType");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.taskType = body;
				}
			});
		}
		
		element = root.getChild("senderId");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.senderId = body;
				}
			});
		}
		
		element = root.getChild("sender");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.sender = body;
				}
			});
		}
		
		element = root.getChild("executorId");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.executorId = body;
				}
			});
		}
		
		element = root.getChild("executor");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.executor = body;
				}
			});
		}
		
		// Each supervisor text is appended, so a supervisorList with two supervisor entries adds
		// two strings in document order.
		Element elemTmps = root.getChild("supervisorList").getChild("supervisor");
		if(elemTmps != null){
			elemTmps.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.superviseors.add(body);
				}
			});
		}
		
		// Date and hour arrive as separate elements and are kept as separate strings; nothing here
		// combines them.
		element = root.getChild("fromTime");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.fromDate = body;
				}
			});
		}
		
		element = root.getChild("fromHour");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.fromHour = body;
				}
			});
		}
		
		element = root.getChild("toTime");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.toDate = body;
				}
			});
		}
		
		element = root.getChild("toHour");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.toHour = body;
				}
			});
		}
		
		element = root.getChild("desc");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.desc = body;
				}
			});
		}
		
		element = root.getChild("status");
		if(element != null){
			element.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.status = body;
				}
			});
		}
		
		//photoList
		element = root.getChild("photoList");
		// photo and photoBig are siblings under one photoList but fill two independent lists. The
		// code does not pair them, so each list's size follows the count of its own tag.
		Element photoChildElement = element.getChild("photo");
		if(photoChildElement != null){
			photoChildElement.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.photoList.add(body);
				}
			});
		}
		
		photoChildElement = element.getChild("photoBig");
		if(photoChildElement != null){
			photoChildElement.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.photoBigList.add(body);
				}
			});
		}
		
		//attalist
		Element atteurlElement = root.getChild("attaList").getChild("atta");
		if(atteurlElement != null){
			atteurlElement.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.attaList.add(body);
				}
			});
		}
		
		//scheduleList
		Element schElement = root.getChild("scheduleList").getChild("schedule");
		if(schElement != null){
			schElement.setStartElementListener(new StartElementListener() {
				public void start(Attributes attr) {
					curProcessTask = new ProcessTask();
				}
			});
			
			schElement.setEndElementListener(new EndElementListener() {
				public void end() {
					// Appends the cursor object. A schedule with no note child leaves note at the
					// ProcessTask default.
					info.processList.add(curProcessTask);
				}
			});
			
			Element elemTmp = schElement.getChild("time");
			if(elemTmp != null){
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curProcessTask.time = body;
					}
				});
			}
			
			elemTmp = schElement.getChild("record");
			if(elemTmp != null){
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curProcessTask.record = body;
					}
				});
			}
			
			elemTmp = schElement.getChild("note");
			if(elemTmp != null){
				elemTmp.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curProcessTask.note = body;
					}
				});
			}
		}
		
		//finishphotoList
		Element finishElem = root.getChild("finPhotoList").getChild("finPhoto");
		// Within each finPhoto, thumbnailPhoto text goes to finishPicList and originalPhoto text
		// to finishBigList, one entry per tag.
		if(finishElem != null){
			Element finishTempElem = finishElem.getChild("thumbnailPhoto");
			finishTempElem.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.finishPicList.add(body);
				}
			});
			finishTempElem = finishElem.getChild("originalPhoto");
			finishTempElem.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.finishBigList.add(body);
				}
			});
		}
		
		//userScheduleList
		element = root.getChild("userScheduleList");
		if(element != null){
			element.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// A fresh list replaces info.userSchedules at each userScheduleList start tag,
					// so only entries from the last such element survive. If the element is
					// absent, the field keeps whatever TaskDetailInfo gave it.
					info.userSchedules = new ArrayList<TaskDetailInfo.UserSchedule>();
				}
			});
			Element eleAUserS =  element.getChild("aUserSchedule");
			if(eleAUserS != null){
				eleAUserS.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attr) {
						userSchedule = new TaskDetailInfo.UserSchedule();
					}
				});
				eleAUserS.setEndElementListener(new EndElementListener() {
					
					@Override
					public void end() {
						// Relies on the list created by the enclosing userScheduleList start
						// listener, which fires before any child aUserSchedule.
						info.userSchedules.add(userSchedule);
					}
				});
				Element finishTempElem = eleAUserS.getChild("userId");
				finishTempElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						userSchedule.userId = body;
					}
				});
				finishTempElem = eleAUserS.getChild("userName");
				finishTempElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						userSchedule.userName = body;
					}
				});
				finishTempElem = eleAUserS.getChild("aSchedule");
				finishTempElem.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						userSchedule.aSchedule = body;
					}
				});
			}
		}
		
		
		try {
			// All listeners above fire during this call, in document order.
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// Reached when the taskInfo parse throws; the same text is reparsed expecting
			// Errors/error. An Errors document with an error element containing "no such task"
			// yields RESULT_CODE 609 and RESULT_MSG "no such task". One without an error child
			// leaves RESULT_CODE at 605.
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						RESULT_CODE = 609;
						RESULT_MSG = body;
					}
				});
			}
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {
				// Text that fits neither structure still ends as 609. RESULT_MSG keeps whatever
				// the error listener set, or stays empty if it never fired.
				RESULT_CODE = 609;
			}
		}
		// On failure, info still holds every field and list entry filled before the parse stopped.
		return info;
	}
}
