/*
 * Turns an assessment-list XML into one AssessmentInfo by registering android.sax listeners on a
 * "List" root, then running a single Xml.parse. avgScore and grade fill the summary fields. Each
 * Assessment start puts a new AssessorInfo in reportType, the child listeners fill it, and the
 * Assessment end adds it to assessorList. When parsing throws SAXException, the same text is
 * parsed again against an "Errors" root to capture the message.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.AssessmentInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 点评列表解释类 
 *
 */
public class AssessmentListParser extends DefaultHandler {
	
	/**
	 * Created once per parser and returned by parse, so a second parse call on the same instance
	 * appends to the same assessorList.
	 */
	private AssessmentInfo assessmentInfo = new AssessmentInfo();
	// 当前点评
    private AssessmentInfo.AssessorInfo reportType = null;
	
	/**
	 * Stays 601 unless the closing List tag is reached, where its listener sets 600; a SAX error
	 * before that point leaves 601.
	 */
	public int RESULT_CODE = 601; // 返回码
	/**
	 * Filled only from Errors/error text after the main parse fails; otherwise it stays empty.
	 */
	public String ERROR_MSG = ""; // 错误信息
	
	/**
	 * 解析
	 * @param xml
	 * @return
	 */
	public AssessmentInfo parse(String xml){
		// 根节点
		RootElement root = new RootElement("List");
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 600;
			}
		});

		// 平均评分
		Element elemName = root.getChild("avgScore");
		if (elemName != null) {
			elemName.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					assessmentInfo.avgScore = body;
				}
			});
		}
		
		//工作总评
		Element elemID = root.getChild("grade");
		if (elemID != null) {
			elemID.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					assessmentInfo.grade = body;
				}
			});
		}		
		
		//Assessment标签
		Element elemBulletin = root.getChild("Assessment");
		if (elemBulletin != null) {
			elemBulletin.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// A fresh object for each Assessment keeps the entries already in the list
					// from being overwritten.
					reportType = new AssessmentInfo.AssessorInfo();
					reportType.id = attributes.getValue("id");
				}
			});

			elemBulletin.setEndElementListener(new EndElementListener() {
				public void end() {
					// Added at the end tag, after all child listeners have filled it.
					assessmentInfo.assessorList.add(reportType);
				}
			});
		}
		//Assessor子标签
		Element assessor = elemBulletin.getChild("Assessor");
		if(assessor != null){
			assessor.setStartElementListener(new StartElementListener(){
				public void start(Attributes attributes){
					// Assessor's id attribute goes to assessorId, while Assessment's own id went
					// to id; both land on the current reportType, so Assessor must sit inside an
					// Assessment.
					reportType.assessorId = attributes.getValue("id");
				}
			});
		}
		//点评人名字
		Element elemTmp = assessor.getChild("assessorName");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					reportType.assessorName = body;
				}
			});
		}
		//点评人类型
		elemTmp = assessor.getChild("assessorGrade");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					reportType.assessorGrade = body;
				}
			});
		}
		//点评人类型名称
		elemTmp = assessor.getChild("assessorGradeName");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					reportType.assessorGradeName = body;
				}
			});
		}	
		//点评分数
		elemTmp = elemBulletin.getChild("score");
		// score, comment and recordId are read as direct children of Assessment, not of Assessor.
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					reportType.score = body;
				}
			});
		}		
		//点评内容
		elemTmp = elemBulletin.getChild("comment");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					reportType.comment = body;
				}
			});
		}	
		//记录ID
		elemTmp = elemBulletin.getChild("recordId");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					reportType.recordId = body;
				}
			});
		}
		
		try {
			// Example: <List><avgScore>4</avgScore><Assessment
			// id="a"><score>5</score></Assessment></List> gives avgScore "4", one entry with id
			// "a" and score "5", and RESULT_CODE 600.
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// The text is parsed again from the start with a separate root; fields filled before
			// the failure stay in the returned object.
			RootElement errorRoot = new RootElement("Errors");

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
			} catch (SAXException err) {
				err.printStackTrace();
			}
		}
		return assessmentInfo;
	}

	
}
