/*
 * Turns an XML document rooted at <list> into a list of Patrol records using Android's android.sax
 * element listeners. parse first registers a listener for each expected element and then runs one
 * parse over the string. Each <visitRecord> start creates a Patrol, its child elements fill the
 * fields, and its end appends the record to the list. If that parse throws, the same string is
 * re-read as an <Errors> document to capture a message.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Patrol;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PatrolRecordsInfoListParser extends DefaultHandler {
	/**
	 * parse never clears this list, so a second call on the same instance appends to the records
	 * from the first call.
	 */
	private List<Patrol> patrolList = new ArrayList<Patrol>();
	/**
	 * Holds the record being filled. The child-text listeners write into whatever this holds, so
	 * they rely on the <visitRecord> start listener having run first.
	 */
	private Patrol patrol = null;
	/**
	 * Stays 601 unless the closing </list> tag is reached, which sets it to 600. Callers can use
	 * this value to tell a complete parse from a failed one.
	 */
	public int RESULT_CODE = 601;
	public String ERROR_MSG = "";
	/**
	 * Static, so it is shared by every instance and keeps the last value parsed. parse does not
	 * reset it.
	 */
	public static int totalSize=0;
	public List<Patrol> parse(String xml) {
		RootElement root = new RootElement("list");
		root.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				RESULT_CODE = 600;
			}
		});
		Element elemTask= root.getChild("visitRecordTotal");
		if (elemTask != null) {
			elemTask.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
				    // Expects a decimal integer body; for example
				    // <visitRecordTotal>25</visitRecordTotal> sets totalSize to 25.
				    totalSize=Integer.parseInt(body);
				}
			});
		}
		Element elemBulletin = root.getChild("visitRecord");
		if (elemBulletin != null) {
			elemBulletin.setStartElementListener(new StartElementListener(){
				@Override
				public void start(Attributes attributes) {
					patrol = new Patrol();
				}
			});
			elemBulletin.setEndElementListener(new EndElementListener(){
				@Override
				public void end() {
						patrolList.add(patrol);
				}
			});
		}
		Element elemTmp = elemBulletin.getChild("id");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					patrol.id = body;
				}
			});
		}
		elemTmp = elemBulletin.getChild("shopId");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					patrol.shopId = body;
				}
			});
		}
		
		elemTmp = elemBulletin.getChild("shopName");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					patrol.shopName = body;
				}
			});
		}
		
		elemTmp = elemBulletin.getChild("visitTypeId");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					patrol.visitTypeId = body;
				}
			});
		}
		
		// The element read here is named visiTypeName, and its text goes into the visitTypeName
		// field.
		elemTmp = elemBulletin.getChild("visiTypeName");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					patrol.visitTypeName = body;
					Log.i("visitTypeName---------->", body+"");
				}
			});
		}
		
		elemTmp = elemBulletin.getChild("createDate");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					patrol.createDate = body;
				}
			});
		}
		
		try {
			// All listeners fire during this call, so records are appended in document order.
			Xml.parse(xml,root.getContentHandler());
		} catch (SAXException e) {
			// Second pass over the same string. When the first parse fails, for example because
			// the root is not <list>, the text is checked for an
			// <Errors><error>message</error></Errors> reply, and that message lands in ERROR_MSG.
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						ERROR_MSG = body;
					}
				});
			}
			// If the text is not an error document either, the exception is dropped and ERROR_MSG
			// stays empty.
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e1) {
			}
		}
		// Returns whatever was collected before any failure, which may be an empty list;
		// RESULT_CODE tells whether the list is complete.
		return patrolList;
	}
}
