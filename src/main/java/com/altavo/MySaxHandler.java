/*
 * Reads records into tarifdata objects collected in tarifsfound. Elements whose names start with
 * "Cache" separate records. The first one only clears first, and each later one calls close(),
 * which copies currentTarif into the list and starts a new one. Every other element opens a fresh
 * text buffer, and endElement maps the buffered text onto the tarifdata field named by the tag,
 * parsing numbers and booleans where the field needs them. whatisdone keeps a running trace of tag
 * names and values for the current record.
 */
package com.altavo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MySaxHandler extends DefaultHandler {
	public MySaxHandler() {
	}

	/**
	 * Record being filled; it is replaced by a new object in startDocument and after every
	 * close().
	 */
	tarifdata currentTarif;
	/**
	 * Completed records, in the order their closing Cache element arrived.
	 */
	public ArrayList<tarifdata> tarifsfound = new ArrayList<tarifdata>();
	/**
	 * True until the first Cache element, so that element does not store the still-empty record.
	 */
	public boolean first = true;
	/**
	 * Reset to the tag name at each Cache start, then extended with each tag name and each handled
	 * value plus a space.
	 */
	public String whatisdone = "";
	
	/**
	 * Reset to a new empty buffer at every non-Cache start and after every handled end.
	 */
	private StringBuffer buffer = null;
	/**
	 * On between an element's start and its first end; characters only collects text while it is
	 * on.
	 */
	private boolean buffering = false;
	
	/**
	 * Creates the first record and buffer. A handler reused for a second document keeps its first
	 * flag and the tarifsfound entries from the earlier parse.
	 */
	public void startDocument() {
		buffer = new StringBuffer("");
		currentTarif = new tarifdata();
	}
	
	public void startElement(String namespaceURI, String localName, String tag, Attributes attributes) {
		// A Cache start closes the record built since the previous one. The record after the last
		// Cache start stays in currentTarif until close() is called again, which is public.
		if (tag.startsWith("Cache")) {
			whatisdone = tag;
			buffering = false;
			if (first) {
				first=false;
			} else {
				close();
			}
		} else {
			// Every non-Cache start discards earlier text, so for nested elements only the
			// innermost one's text survives.
			whatisdone= whatisdone+tag;
			buffer = new StringBuffer();
			buffering = true;
		}
	}

	public void close() 
	{
		tarifdata rettarif=null;
		try 
		{
			// taxis and vectices are cloned as new ArrayLists and put on the copy, so the stored
			// record keeps its own lists for these two after currentTarif is replaced.
			@SuppressWarnings("unchecked")
			ArrayList<String> tmptaxis = (ArrayList<String>)currentTarif.taxis.clone();
			@SuppressWarnings("unchecked")
			ArrayList<Double> tmpveciceis = (ArrayList<Double>)currentTarif.vectices.clone();
			rettarif = (tarifdata)currentTarif.clone();
			rettarif.taxis = tmptaxis;
			rettarif.vectices = tmpveciceis;
		} catch (CloneNotSupportedException e) {
		}
		// Every stored record gets rating -1 regardless of its data.
		rettarif.rating = -1;
		tarifsfound.add(rettarif);
		// The next record starts from a new tarifdata rather than the object just stored.
		currentTarif = new tarifdata();
	}
	
	/**
	 * Only the first end after a start is handled, because buffering is turned off at once. For
	 * <a><b>x</b></a>, the end of b assigns x and the end of a returns early.
	 */
	public void endElement(String namespaceURI, String localName, String tag) {
		if (!buffering) {
			return;
		}
		buffering = false;
		// The trace gets the value even when the tag matches no branch below.
		whatisdone= whatisdone+buffer.toString()+" ";
		// Text fields take the raw buffer, including any whitespace inside the element.
		if (tag.equals("logourl")) {
			currentTarif.logourl = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("companyname")) {
			currentTarif.companyname = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("urlgo")) {
			currentTarif.urlgo = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("urleot")) {
			currentTarif.urleot = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("screenshot")) {
			currentTarif.screenshot = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("emailaddress")) {
			currentTarif.emailaddress = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("tipping")) {
			currentTarif.tipping = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("loginmandatory")) {
			currentTarif.loginmandatory = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("payment")) {
			currentTarif.payment = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("taxicompanytel")) {
			currentTarif.taxicompanytel = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("confirmFare")) {
			// parseBoolean yields true only for "true" in any letter case; any other text gives
			// false and never throws.
			currentTarif.confirmFare = Boolean.parseBoolean(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.startsWith("taxi") ) {
			// This is a prefix test, so taxi1, taxi2 and so on each append in document order. It
			// must stay after the taxicompanytel check, which also starts with taxi and would
			// otherwise be appended here.
			currentTarif.taxis.add(buffer.toString());
			buffer = new StringBuffer();
		} else if(tag.startsWith("extras") ) {
			// Any tag starting with extras appends its text to the extras list, in document order.
			currentTarif.extras.add(buffer.toString());
			buffer = new StringBuffer();
		} else if(tag.startsWith("vectice")) {
			// Each vectice-prefixed value goes through parseDouble, which trims whitespace and
			// throws NumberFormatException on text like "abc" or an empty element, ending the
			// parse.
			currentTarif.vectices.add(Double.parseDouble(buffer.toString()));
			buffer = new StringBuffer();
		} else if(tag.equals("rome")) {
			// Integer.parseInt does not trim, so " 3" fails where parseDouble would accept " 3.0".
			currentTarif.rome = Integer.parseInt(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("timehex")) {
			// timehex and owntarifsbin are kept as text, not converted.
			currentTarif.timehex = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("owntarifsbin")) {
			currentTarif.owntarifsbin = buffer.toString();
			buffer = new StringBuffer();
		}

		else if (tag.equals("area_bigcar_surch")) {
			currentTarif.area_bigcar_surch = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("digits")) {
			// digits, roundamount and increment are numeric, so an empty element for any of them
			// throws NumberFormatException.
			currentTarif.digits = Integer.parseInt(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("rounddown")) {
			currentTarif.rounddown = Boolean.parseBoolean(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("roundup")) {
			currentTarif.roundup = Boolean.parseBoolean(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("roundamount")) {
			currentTarif.roundamount = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_ccy")) {
			currentTarif.area_ccy = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("increment")) {
			currentTarif.increment = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_centerpoint1")) {
			currentTarif.area_centerpoint1 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_centerpoint2")) {
			currentTarif.area_centerpoint2 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_complaint")) {
			currentTarif.area_complaint = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_country")) {
			currentTarif.area_country = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_desc")) {
			currentTarif.area_desc = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_feephone_amount")) {
			currentTarif.area_feephone_amount = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_feephone_type")) {
			currentTarif.area_feephone_type = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_feeWWW_amount")) {
			currentTarif.area_feeWWW_amount = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_feeWWW_type")) {
			currentTarif.area_feeWWW_type = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_gaz")) {
			currentTarif.area_gaz = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_lcd")) {
			currentTarif.area_lcd = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_level")) {
			currentTarif.area_level = Integer.parseInt(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_limit1")) {
			// Four limit tags, area_limit1 to area_limit4, are read, while prices, unit distances
			// and unit times each have five.
			currentTarif.area_limit1 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_limit2")) {
			currentTarif.area_limit2 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_limit3")) {
			currentTarif.area_limit3 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_limit4")) {
			currentTarif.area_limit4 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_loaded")) {
			// area_loaded, area_lugg_surch and area_pers_surch keep their raw text.
			currentTarif.area_loaded = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_lugg_surch")) {
			currentTarif.area_lugg_surch = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_meas_unit")) {
			currentTarif.area_meas_unit = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_mincharge")) {
			currentTarif.area_mincharge = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_maxcharge")) {
			currentTarif.area_maxcharge = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_owner")) {
			currentTarif.area_owner = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_pers_surch")) {
			currentTarif.area_pers_surch = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_pers_surch_start")) {
			// Unlike area_pers_surch, which is kept as text, the start value must be a plain
			// integer.
			currentTarif.area_pers_surch_start = Integer.parseInt(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_price1")) {
			currentTarif.area_price1 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_price2")) {
			currentTarif.area_price2 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_price3")) {
			currentTarif.area_price3 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_price4")) {
			currentTarif.area_price4 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_price5")) {
			currentTarif.area_price5 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_private")) {
			currentTarif.area_private = Integer.parseInt(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_ref")) {
			currentTarif.area_ref = Integer.parseInt(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_seq")) {
			currentTarif.area_seq = Integer.parseInt(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("accrueatend")) {
			// accrueatend follows the same parseBoolean rule, so anything but true gives false.
			currentTarif.accrueatend = Boolean.parseBoolean(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_slow_delay")) {
			currentTarif.area_slow_delay = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_slow_everytime")) {
			// area_slow_everytime stays text while the other slow values are numbers.
			// area_slow_speed must be an integer, so "30.5" throws.
			currentTarif.area_slow_everytime = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_slow_seconds")) {
			currentTarif.area_slow_seconds = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_slow_speed")) {
			currentTarif.area_slow_speed = Integer.parseInt(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_slow_surch")) {
			currentTarif.area_slow_surch = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_startingcharge")) {
			currentTarif.area_startingcharge = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_startingcharge_includes")) {
			currentTarif.area_startingcharge_includes = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_tarifownerdesc")) {
			currentTarif.area_tarifownerdesc = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_startingcharge_includes_type")) {
			// Parsed as a double, unlike the other *_type tags in this chain, which are kept as
			// text.
			currentTarif.area_startingcharge_includes_type = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_tarifinfo")) {
			currentTarif.area_tarifinfo = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_appspecialinstructions")) {
			currentTarif.area_appspecialinstructions = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_tarifuserdesc")) {
			currentTarif.area_tarifuserdesc = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_tax_amount")) {
			currentTarif.area_tax_amount = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_tax_type")) {
			currentTarif.area_tax_type = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_tip")) {
			currentTarif.area_tip = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_dist1")) {
			currentTarif.area_unit_dist1 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_dist2")) {
			currentTarif.area_unit_dist2 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_dist3")) {
			currentTarif.area_unit_dist3 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_dist4")) {
			currentTarif.area_unit_dist4 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_dist5")) {
			currentTarif.area_unit_dist5 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_limit_type1")) {
			// Four unit limit type tags are read, each stored as text.
			currentTarif.area_unit_limit_type1 = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_limit_type2")) {
			currentTarif.area_unit_limit_type2 = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_limit_type3")) {
			currentTarif.area_unit_limit_type3 = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_limit_type4")) {
			currentTarif.area_unit_limit_type4 = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_time1")) {
			currentTarif.area_unit_time1 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_time2")) {
			currentTarif.area_unit_time2 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_time3")) {
			currentTarif.area_unit_time3 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_time4")) {
			currentTarif.area_unit_time4 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_unit_time5")) {
			currentTarif.area_unit_time5 = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_validfrom")) {
			// Validity bounds are stored as raw text; no date parsing happens here.
			currentTarif.area_validfrom = buffer.toString();
			buffer = new StringBuffer();
		} else if (tag.equals("area_validto")) {
			currentTarif.area_validto = buffer.toString();

			buffer = new StringBuffer();
		} else if (tag.equals("area_wait_after")) {
			currentTarif.area_wait_after = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_wait_min")) {
			currentTarif.area_wait_min = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_wait_price")) {
			currentTarif.area_wait_price = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_wait_when_speed_lower")) {
			currentTarif.area_wait_when_speed_lower = Double.parseDouble(buffer.toString());
			buffer = new StringBuffer();
		} else if (tag.equals("area_WWW")) {
			// Tags that match no branch leave currentTarif unchanged; their text is only recorded
			// in whatisdone.
			currentTarif.area_WWW = buffer.toString();
			buffer = new StringBuffer();
		}
	}
	
	/**
	 * SAX may split one text node across several calls, so text is appended rather than assigned.
	 */
	public void characters(char[] ch, int start, int length) {
		if (buffering) {
			buffer = buffer.append(ch, start, length);
		}
	}
	
}
