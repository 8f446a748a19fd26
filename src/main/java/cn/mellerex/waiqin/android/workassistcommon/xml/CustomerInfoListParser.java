/*
 * Turns an XML string rooted at List into Customer objects, using Android's android.sax path
 * listeners. parse registers callbacks on List, recordTotal and each Customer child, then runs a
 * single Xml.parse pass. The Customer start callback creates the object in the shared customerInfo
 * field, the child-text callbacks fill it, and its end callback appends it. RESULT_CODE and
 * totalSize are public fields the caller reads after parse returns.
 */
package cn.mellerex.waiqin.android.workassistcommon.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.waiqin.android.workassistcommon.dto.Customer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CustomerInfoListParser extends DefaultHandler{

	/**
	 * Customer currently being built, set by the Customer start callback, so every child callback
	 * assumes a Customer start tag was already seen.
	 */
	private Customer customerInfo;
	/**
	 * Created once per instance and returned by parse, so a second parse on the same object
	 * appends to the earlier results.
	 */
	private List<Customer> customerList;
	/**
	 * Starts at 605 and becomes 600 only when the closing List tag is reached.
	 */
	public int RESULT_CODE ;
	/**
	 * Count taken from recordTotal, not the list size; stays 0 if the element is absent.
	 */
	public int totalSize = 0;
	
	public CustomerInfoListParser(){
		customerList = new ArrayList<Customer>();	
		RESULT_CODE = 605;
	}
	
	public List<Customer> parse(String xml){
		// Listeners attach by element path below List; a document whose root has another name
		// makes RootElement's handler throw SAXException, which sends control to the catch block.
		RootElement root = new RootElement("List");
		root.setEndElementListener(new EndElementListener(){
			public void end(){
				RESULT_CODE = 600;
			}
		});
		Element eleListSize =root.getChild("recordTotal");
		if(eleListSize != null) {
			eleListSize.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					// Body must be a decimal integer; otherwise Integer.parseInt throws
					// NumberFormatException, which the SAXException handler below does not catch.
					totalSize = Integer.parseInt(body);
				}
			});
		}
		Element eleCustomer = root.getChild("Customer");
		if(eleCustomer != null){
			eleCustomer.setStartElementListener(new StartElementListener(){
				public void start(Attributes attr) {
					customerInfo = new Customer();
					// id comes from the attribute, e.g. <Customer id="7"> gives id "7"; getValue
					// yields null when the attribute is absent.
					customerInfo.id = attr.getValue("id");
				}
				
			});
			eleCustomer.setEndElementListener(new EndElementListener(){
				public void end(){
					// Adds the same object the child callbacks filled; a Customer with no children
					// is added with only id set.
					customerList.add(customerInfo);
				}
			});
			
			Element eleTmp = eleCustomer.getChild("cusName");
			if(eleTmp != null) {
				eleTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String p_Body) {
						customerInfo.cusName = p_Body;
					}
				});
			}

			eleTmp = eleCustomer.getChild("createDate");
			if(eleTmp != null) {
				eleTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String p_Body) {
						customerInfo.createDate = p_Body;
					}
				});
			}
			
			eleTmp = eleCustomer.getChild("cusConnTel");
			if(eleTmp != null) {
				eleTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String p_Body) {
						customerInfo.cusConnTel = p_Body;
					}
				});
			}
			
			Element eleOwner = eleCustomer.getChild("Owner");
			if (eleOwner != null) {
				eleOwner.setStartElementListener(new StartElementListener(){
					public void start(Attributes attr) {
						 // Owner carries its id as an attribute rather than as text, so a start
						 // listener is used here.
						 customerInfo.ownerid = attr.getValue("id");
					}
				});
			}
			
			eleTmp = eleCustomer.getChild("hasData");
			if(eleTmp != null) {
				eleTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String p_Body) {
						customerInfo.hasData = p_Body;
					}
				});
			}
			
			eleTmp = eleCustomer.getChild("isLabel");
			if(eleTmp != null) {
				eleTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String p_Body) {
						customerInfo.isLabel = p_Body;
					}
				});
			}
			
			eleTmp = eleCustomer.getChild("cusAddress");
			if(eleTmp != null) {
				eleTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String p_Body) {
						customerInfo.cusAddress = p_Body;
					}
				});
			}
			
			eleTmp = eleCustomer.getChild("contacterName");
			if(eleTmp != null) {
				eleTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String p_Body) {
						customerInfo.contacterName = p_Body;
					}
				});
			}
			
			eleTmp = eleCustomer.getChild("contacterTel");
			if(eleTmp != null) {
				eleTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String p_Body) {
						customerInfo.contacterTel = p_Body;
					}
				});
			}
			
		}

		try{
			// Callbacks fire in document order during this single pass, and Customers added before
			// a failure stay in the list.
			Xml.parse(xml, root.getContentHandler());
		}catch(SAXException e){
			
			// Second pass over the same text with an Errors root, reached only when the first pass
			// threw.
			RootElement erRoot = new RootElement("Errors");
			Element eTmp = erRoot.getChild("error");
			if(eTmp != null) {
				eTmp.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(final String p_Body) {
						// Any error body leaves the code at 605 rather than recording the text.
						RESULT_CODE = 605;
					}
				});
			}
			try {
				Xml.parse(xml, erRoot.getContentHandler());
			} catch (SAXException e2) {
				RESULT_CODE=605;
			}			
		}
		return customerList;
	}
}
