/*
 * Base for objects serialised to JSON: each subclass builds its own JsonNode in toJsonNode, using
 * these static helpers to look up children of a parsed node or to append named or unnamed
 * children. Named children become dictionary entries and unnamed ones become list elements,
 * matching what JsonWriter requires.
 */
package com.velneria.timapi.protocol;

import java.util.NoSuchElementException;

public abstract class SaferpayContainer {

	public SaferpayContainer() {
	}

	public SaferpayContainer(SaferpayContainer parent) {
	}

	protected static boolean jsonHasChild(JsonNode parent, String childName) {
		for (JsonNode child : parent.getChildren()) {
			if (child.getName().equals(childName)) {
				return true;
			}
		}
		return false;
	}

	protected static JsonNode jsonGetChild(JsonNode parent, String childName) {
		// Linear scan returning the first child with that name; a missing child throws
		// NoSuchElementException rather than returning null.
		for (JsonNode child : parent.getChildren()) {
			if (child.getName().equals(childName)) {
				return child;
			}
		}
		throw new NoSuchElementException();
	}

	protected static void jsonAddChild(JsonNode parent, String childName, Object childValue) {
		// Null values are skipped, so an unset optional field leaves no key in the output.
		if (childValue == null) {
			return;
		}
		JsonNode node = new JsonNode(childName);
		node.setValue(childValue);
		parent.getChildren().add(node);
	}

	protected static void jsonAddChild(JsonNode parent, String childName,
			SaferpayContainer container) {
		if (container == null) {
			return;
		}
		JsonNode node = container.toJsonNode();
		// The nested container's node is renamed so it appears under the key the parent chooses.
		node.setName(childName);
		parent.getChildren().add(node);
	}

	protected static void jsonAddListChild(JsonNode parent, Object childValue) {
		if (childValue == null) {
			return;
		}
		JsonNode node = new JsonNode(null);
		node.setValue(childValue);
		parent.getChildren().add(node);
	}

	protected static void jsonAddListChild(JsonNode parent, SaferpayContainer container) {
		if (container == null) {
			return;
		}
		JsonNode node = container.toJsonNode();
		node.setName(null);
		parent.getChildren().add(node);
	}

	public abstract JsonNode toJsonNode();

}
