/*
 * Parses one leave-application detail XML string into a single LeaveApp, including its approval
 * log. Listeners on the children of info copy text into the leaveApp field. Under info/list, the
 * list start creates processList, and each logInfo start creates a fresh ProcessLog that its child
 * listeners fill with trimmed text. The logInfo end listener then appends that entry. RESULT_CODE
 * becomes 600 only when the closing info tag is reached, and a SAXException triggers a second
 * parse as an Errors document to fill ERROR_MSG.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.LeaveApp;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProcessLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 我的请假详细 解析类
 * 
 */
public class LeaveDetailsParser extends DefaultHandler {
	/**
	 * Created once per instance and returned by parse, so a second parse on the same instance
	 * overwrites fields of the same object.
	 */
	private LeaveApp leaveApp = new LeaveApp();
	/**
	 * Holds the log entry being filled; the initial object is replaced at every logInfo start,
	 * before any child text arrives.
	 */
	private ProcessLog processLog = new ProcessLog();
	public int RESULT_CODE = 601;
	public String ERROR_MSG = "";

	public LeaveApp parse(String xmlStr) {
		RootElement root = new RootElement("info");

		root.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});

		// 请假申请本地标识
		Element elemTask = root.getChild("id");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.id = body;
				}
			});
		}

		// 开始时间
		elemTask = root.getChild("beginTime");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.beginTime = body;
				}
			});
		}

		// 结束时间
		elemTask = root.getChild("endTime");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.endTime = body;
				}
			});
		}

		// 请假状态
		elemTask = root.getChild("state");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.state = body;
				}
			});
		}

		// 请假类型名称
		elemTask = root.getChild("holidayType");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.holidayType = body;
				}
			});
		}

		// 审批人名称
		elemTask = root.getChild("checker");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.checker = body;
				}
			});
		}

		// 当前审批人ID
		elemTask = root.getChild("curCheckerID");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.curCheckerID = body;
				}
			});
		}

		// 审批日期
		elemTask = root.getChild("checkDate");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.checkDate = body;
				}
			});
		}

		// 审批备注
		elemTask = root.getChild("remark");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.remark = body;
				}
			});
		}

		// 是否允许撤销
		elemTask = root.getChild("ifCancel");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// Boolean.parseBoolean yields true only for the text true in any letter case,
					// so TRUE gives true while 1 or yes gives false.
					leaveApp.isCancel = Boolean.parseBoolean(body);
				}
			});
		}

		// 原因
		elemTask = root.getChild("cause");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.cause = body;
				}
			});
		}

		// 是否为最后一步
		elemTask = root.getChild("ifLast");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					leaveApp.ifLast = Boolean.parseBoolean(body);
				}
			});
		}
		// 流程记录
		Element elepic = root.getChild("list");
		if (elepic != null) {
			elepic.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// processList is assigned only when a list element starts, so a document
					// without one leaves it at whatever LeaveApp holds by default.
					leaveApp.processList = new ArrayList<ProcessLog>();
				}
			});
			Element e4 = elepic.getChild("logInfo");
			if (e4 != null) {
				e4.setStartElementListener(new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						processLog = new ProcessLog();
					}
				});
				e4.setEndElementListener(new EndElementListener() {
					@Override
					public void end() {
						// Runs after every child of this logInfo has ended, so each appended entry
						// is complete, and entries keep document order.
						leaveApp.processList.add(processLog);
					}
				});
				// Only the log fields are trimmed; the info-level fields above keep surrounding
				// whitespace exactly as received.
				Element e3 = e4.getChild("isAgree");
				e3.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						processLog.approveState = body.trim();
					}
				});

				// This checkDate path lies under logInfo, so it is kept apart from the
				// info/checkDate listener that fills leaveApp.checkDate.
				e3 = e4.getChild("checkDate");
				e3.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						processLog.approveTime = body.trim();
					}
				});

				e3 = e4.getChild("checker");
				e3.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						processLog.approveUser = body.trim();
					}
				});

				e3 = e4.getChild("remark");
				e3.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						processLog.approveDescription = body.trim();
					}
				});

				e3 = e4.getChild("node");
				e3.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						processLog.node = body.trim();
					}
				});
			}
		}

		// If the root is not info, android.sax throws a SAXException here, and the string is
		// parsed again against an Errors root.
		try {
			Xml.parse(xmlStr, root.getContentHandler());
		} catch (SAXException e) {
			RootElement root2 = new RootElement("Errors");

			Element elemTmp2 = root2.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						ERROR_MSG = body;
					}
				});
			}
			try {
				// A failure of the fallback parse is ignored; the caller still gets leaveApp with
				// whatever the first pass filled, and ERROR_MSG stays empty.
				Xml.parse(xmlStr, root2.getContentHandler());
			} catch (SAXException ee) {
			}
		}
		return leaveApp;
	}
}
