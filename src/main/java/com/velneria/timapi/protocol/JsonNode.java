/*
 * A mutable tree node for JSON: a name, a leaf value, and ordered children that count as an
 * object's members unless setIsDictionary(false) marks them as array items.
 */
package com.velneria.timapi.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * One value of a Saferpay JSON document: a named member (null name for a list item) holding
 * either a plain value or children, which form an object unless marked as a list.
 */
public class JsonNode {

	private String name;
	private Object value = null;
	/**
	 * True by default, so children count as object members until this is set to false.
	 */
	private boolean isDictionary = true;
	private final List<JsonNode> children = new ArrayList<JsonNode>();

	public JsonNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isDictionary() {
		return isDictionary;
	}

	public void setIsDictionary(boolean isDictionary) {
		this.isDictionary = isDictionary;
	}

	public List<JsonNode> getChildren() {
		return children;
	}

}
