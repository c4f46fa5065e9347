/*
 * Turns a JsonNode tree back into JSON text: convertNode rebuilds plain maps, lists and scalar
 * values recursively, and the stringtree JSONWriter serialises that structure.
 */
package com.velneria.timapi.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stringtree.json.JSONWriter;

public class JsonWriter {
	
	public String writeJson(JsonNode node) {
		return new JSONWriter().write(convertNode(node)).toString();
	}

	protected Object convertNode(JsonNode node) {
		// A non-null value takes precedence over the dictionary flag and any children, so such a
		// node is always written as a scalar.
		if (node.getValue() != null) {
			return node.getValue();
		} else if (node.isDictionary()) {
			// A HashMap is used, so key order in the output need not follow child order.
			Map<String, Object> map = new HashMap<String, Object>();
			for (JsonNode child : node.getChildren()) {
				if (child.getName() != null) {
					map.put(child.getName(), convertNode(child));
				} else {
					throw new IllegalArgumentException();
				}
			}
			return map;
		} else {
			List<Object> list = new ArrayList<Object>();
			for (JsonNode child : node.getChildren()) {
				if (child.getName() == null) {
					list.add(convertNode(child));
				} else {
					throw new IllegalArgumentException();
				}
			}
			return list;
		}
	}
	
}
