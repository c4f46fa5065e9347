/*
 * Collects one string per record into tarifsCompany, using the same Cache-element record
 * separation as MySaxHandler. Within a record, the text of a tag starting with dbref becomes
 * currentCompany. Each Cache start after the first stores that value and resets it to an empty
 * string.
 */
package com.altavo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MySaxHandlerCompany extends DefaultHandler {
	public MySaxHandlerCompany() {		      
	}

	String currentCompany;

	public ArrayList<String> tarifsCompany = new ArrayList<String>();
	public boolean first = true;
	public String whatisdone = "";
	
	private StringBuffer buffer = null;
	private boolean buffering = false;
	
	public void startDocument() {
		buffer = new StringBuffer("");
		currentCompany=new String();
	}
	
	public void startElement(String namespaceURI, String localName, String tag, Attributes attributes) {
		if (tag.startsWith("Cache")) {
			whatisdone = tag;
			buffering = false;
			if (first) {
				first=false;
			} else {
				close();
			}
		} else {
			whatisdone= whatisdone+tag;
			buffer = new StringBuffer();
			buffering = true;
		}
	}

	/**
	 * A record with no dbref tag adds an empty string. With several dbref tags, only the last
	 * one's text is kept.
	 */
	public void close() {
		String rettarif = currentCompany;
		tarifsCompany.add(rettarif);
		currentCompany = new String();
	}
	
	public void endElement(String namespaceURI, String localName, String tag) {
		if (!buffering) {
			return;
		}
		buffering = false;
		whatisdone= whatisdone+buffer.toString()+" ";
		if (tag.startsWith("dbref")) {
			currentCompany = buffer.toString();
			buffer = new StringBuffer();
		} 
	}
	
	public void characters(char[] ch, int start, int length) {
		if (buffering) {
			buffer = buffer.append(ch, start, length);
		}
	}
	
}
