/*
 * Parses JSON text with the stringtree JSONReader and rebuilds the result as a JsonNode tree.
 * readJson parses once, then convertObject walks the returned maps, collections and scalar values
 * recursively, starting from an unnamed root.
 */
package com.velneria.timapi.protocol;

import java.util.Collection;
import java.util.Map;

import org.stringtree.json.JSONReader;

public class JsonReader {
	
	public JsonNode readJson(String text) {
		Object root = new JSONReader().read(text);
		return convertObject(null, root);
	}

	@SuppressWarnings("unchecked")
	private JsonNode convertObject(String name, Object value) {
		JsonNode node = new JsonNode(name);
		if (value instanceof Map) {
			node.setIsDictionary(true);
			Map<String, Object> elements = (Map<String, Object>) value;
			for (Map.Entry<String, Object> entry : elements.entrySet()) {
				node.getChildren().add(convertObject(entry.getKey(), entry.getValue()));
			}
		} else if (value instanceof Collection) {
			node.setIsDictionary(false);
			Collection<Object> elements = (Collection<Object>) value;
			for (Object element : elements) {
				// List elements get a null name, which JsonWriter relies on to tell list children
				// from dictionary entries.
				node.getChildren().add(convertObject(null, element));
			}
		} else {
			node.setValue(value);
		}
		return node;
	}
	
}
