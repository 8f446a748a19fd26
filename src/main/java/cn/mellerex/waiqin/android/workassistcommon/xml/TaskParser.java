/*
 * Reads a task-list document into Task objects. Each task element under the list root becomes a
 * Task whose id comes from the id attribute and whose title, executor, state, and start and end
 * times come from child text. A single Xml.parse drives all listeners; currTask is created at each
 * task start tag and appended at its end tag. RESULT_CODE moves from 601 to 600 only when the list
 * root closes, and the text of an Errors document's error element is captured in ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Task;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TaskParser extends DefaultHandler {

	/**
	 * Static, so the count from the latest parse is shared by every TaskParser instance and
	 * survives between calls. It changes only when a taskTotal element is present.
	 */
	public static int totalSize = 0;
	private List<Task> taskList = new ArrayList<Task>();
	private Task currTask = null;
	public int RESULT_CODE = 601;
	public String ERROR_MSG = "";

	public List<Task> parse(String xml) {
		RootElement root = new RootElement("list");

		// result code
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 600;
			}
		});

		// totalSize
		Element elemTask = root.getChild("taskTotal");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// parseInt needs a plain decimal body: "12" gives 12.
					totalSize = Integer.parseInt(body);
				}
			});
		}

		// task
		elemTask = root.getChild("task");
		if (elemTask != null) {
			// call when a <task> tag is encounted
			elemTask.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					currTask = new Task();
					// Attributes.getValue returns null when the task tag has no id attribute, so
					// such a Task keeps a null id.
					currTask.id = attributes.getValue("id");
				}
			});

			// treat </task> as an item separator:
			// store items in an array and start with a fresh one.
			elemTask.setEndElementListener(new EndElementListener() {
				public void end() {
					taskList.add(currTask);
				}
			});
		}

		// title
		Element elemTmp = elemTask.getChild("title");
		// Tag names differ from the Task fields: username fills executor, taskStatus fills state,
		// fromTime fills createTime and toTime fills finishedTime.
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currTask.title = body;
				}
			});
		}

		// executor
		elemTmp = elemTask.getChild("username");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currTask.executor = body;
				}
			});
		}

		// state
		elemTmp = elemTask.getChild("taskStatus");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currTask.state = body;
				}
			});
		}

		// createTime
		elemTmp = elemTask.getChild("fromTime");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currTask.createTime = body;
				}
			});
		}

		// endTime
		elemTmp = elemTask.getChild("toTime");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currTask.finishedTime = body;
				}
			});
		}

		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// 测试是否包含了错误代码
			RootElement errorRoot = new RootElement("Errors");
			// On failure RESULT_CODE stays 601 and taskList keeps the tasks completed before the
			// error. The reparse only fills ERROR_MSG from an Errors/error element.
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						ERROR_MSG = body;
					}
				});
			}
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {
			}
		}
		return taskList;
	}

}
