package com.velneria.timapi.backends;

import com.velneria.timapi.TerminalSettingsImmutable;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.constants.sixml.FeatureType;
import com.velneria.timapi.protocol.constants.sixml.Function;
import com.velneria.timapi.protocol.constants.sixml.OptionType;
import com.velneria.timapi.protocol.sixml.ProtocolOption;

import java.util.Map;
import java.util.Set;

/**
 * Hacks to process incoming and outgoing messages.
 */
class SixmlMessageHacks {

	private final TerminalSettingsImmutable settings;

	private final boolean enableDpsenbi240;
	private final boolean enableDpsenbi257;
	private final boolean enableDpsenbi1306;
	private final boolean enableDpsenbi654;
	private final boolean enableDpsenbi763;

	public SixmlMessageHacks(TerminalSettingsImmutable settings) {
		this.settings = settings;

		// Each flag is set when its number is in the enabled hacks set. The flags are final, so
		// the chosen hacks stay fixed for the life of this instance.
		Set<Integer> enabledHacks = settings.getEnabledHacks();
		this.enableDpsenbi240 = enabledHacks.contains(240);
		this.enableDpsenbi257 = enabledHacks.contains(257);
		this.enableDpsenbi1306 = enabledHacks.contains(1306);
		this.enableDpsenbi654 = enabledHacks.contains(654);
		this.enableDpsenbi763 = enabledHacks.contains(763);
	}

	/**
	 * Edits the node in place and returns the same instance. dpsenbi257 runs before dpsenbi1306,
	 * so a response that dpsenbi257 rewrites already reports protocol level 3, and dpsenbi1306
	 * leaves it unchanged.
	 */
	XmlNode processReceivedMessage(XmlNode node) {
		if (enableDpsenbi240) {
			dpsenbi240(node);
		}
		if (enableDpsenbi257) {
			dpsenbi257(node);
		}
		if (enableDpsenbi1306) {
			dpsenbi1306(node);
		}
		return node;
	}

	/**
	 * If the card expiry date is empty, we fill in a dummy date.
	 */
	void dpsenbi240(XmlNode node) {
		// Check attributes
		for (Map.Entry<String,String> ent : node.getAttributes().entrySet()) {
			String key = ent.getKey();
			if (key.equals("CardExpiryDate")) {
				if (ent.getValue().isEmpty()) {
					// Only empty values get the fixed dummy. Other values and absent attributes
					// are left as they are, at every depth of the tree.
					ent.setValue("0418");
				}
			}
		}
		// Process children recursively
		for (XmlNode child : node.getChildren()) {
			dpsenbi240(child);
		}
	}

	/**
	 * Turns a failed feature request response into a successful one with a fixed
	 * set of features and the configured terminal id.
	 */
	void dpsenbi257(XmlNode node) {
		if (!node.getName().equals("sixml:Response")) return;

		String responseCode = node.getAttributes().get("ResultCode");
		if (responseCode.equals("0")) {
			// Ignore success messages
			return;
		}

		String functionCode = node.getAttributes().get("Function");
		if (!functionCode.equals(Function.FEATURE_REQUEST.value)) {
			// Ignore if forcing is not meant for this message
			return;
		}

		// Make this message to indicate success
		node.getAttributes().put("ResultCode", "0");

		// Clear children to reduce risk of conflict data
		node.getChildren().clear();

		// Construct features
		XmlNode featureRequestResponse = new XmlNode("sixml:Features");
		// Feature values are written as decimal text, e.g. 0x107 becomes "263" and 0x07 becomes
		// "7".
		addContentNode(featureRequestResponse, "sixml:Feature", Integer.toString(3), "FeatureType", FeatureType.SIXML_PROTOCOL_LEVEL.value);
		addContentNode(featureRequestResponse, "sixml:Feature", Integer.toString(1), "FeatureType", FeatureType.SIXML_GUIDES.value);
		addContentNode(featureRequestResponse, "sixml:Feature", Integer.toString(1), "FeatureType", FeatureType.SIXML_STATUS_FUNCTIONS.value);
		addContentNode(featureRequestResponse, "sixml:Feature", Integer.toString(0x107), "FeatureType", FeatureType.SIXML_ADMIN_FUNCTIONS.value);
		addContentNode(featureRequestResponse, "sixml:Feature", Integer.toString(0x07), "FeatureType", FeatureType.SIXML_FINANCIAL_TRANSACTIONS.value);
		addContentNode(featureRequestResponse, "sixml:Feature", Integer.toString(1), "FeatureType", FeatureType.SIXML_NON_FINANCIAL_TRANSACTIONS.value);
		addContentNode(featureRequestResponse, "sixml:Feature", Integer.toString(1), "FeatureType", FeatureType.EP2_AVAILABLE.value);
		addContentNode(featureRequestResponse, "sixml:Feature", Integer.toString(1), "FeatureType", FeatureType.HARDWARE_DISPLAY_CARDHOLDER_INSTALLED.value);

		node.getChildren().add(featureRequestResponse);
		// Appended after Features, so TerminalId ends up as the last child.
		addContentNode(node, "sixml:TerminalId", settings.getTerminalId());
	}

	/**
	 * Raises the protocol level feature reported by the terminal to at least 3.
	 */
	void dpsenbi1306(XmlNode node) {
		if (!node.getName().equals("sixml:Response")) return;

		String functionCode = node.getAttributes().get("Function");
		if (!functionCode.equals(Function.FEATURE_REQUEST.value)) {
			// Ignore if forcing is not meant for this message
			return;
		}

		// Only the first Features child is examined.
		XmlNode featureList = null;
		for (XmlNode child : node.getChildren()) {
			if (child.getName().equals("sixml:Features")) {
				featureList = child;
				break;
			}
		}
		if (featureList == null) {
			// Return if no feature list
			return;
		}

		for (XmlNode feature : featureList.getChildren()) {
			if (!feature.getName().equals("sixml:Feature")) {
				continue;
			}
			if (!feature.getAttributes().containsKey("FeatureType")) {
				continue;
			}
			if (!feature.getAttributes().get("FeatureType").equals(FeatureType.SIXML_PROTOCOL_LEVEL.value)) {
				continue;
			}
			int protocolLevel;
			// Empty text counts as level 0. Other non-numeric text throws NumberFormatException.
			if (feature.getTextContent().isEmpty()) {
				protocolLevel = 0;
			} else {
				protocolLevel = Integer.parseInt(feature.getTextContent());
			}
			// Only the first protocol-level entry below 3 is raised. Entries at 3 or more are left
			// alone and the scan goes on.
			if (protocolLevel < 3) {
				feature.setTextContent(Integer.toString(3));
				break;
			}
		}
	}

	XmlNode processSendMessage(XmlNode node) {
		if (enableDpsenbi654) {
			dpsenbi654(node);
		}
		if (enableDpsenbi763) {
			dpsenbi763(node);
		}
		return node;
	}

	/**
	 * Replaces non-ASCII characters in AdditionalMerchantData elements with their
	 * hex codes xml-style (&#xxxx;).
	 */
	void dpsenbi654(XmlNode node) {
		if (!node.getName().equals("sixml:Request")) return;
		// Only the first MerchantOptionList is processed. Requests without one pass through
		// unchanged.
		XmlNode optionList = findChild(node, "sixml:MerchantOptionList");

		if (optionList == null) {
			return;
		}

		for (XmlNode child : optionList.getChildren()) {
			if (!child.getAttributes().containsKey("MerchantOptionType")) {
				continue;
			}

			if (!child.getAttributes().get("MerchantOptionType").equals("AdditionalMerchantData")) {
				continue;
			}

			String data = child.getTextContent();
			StringBuilder sb = new StringBuilder();
			
			// Stepping by code point keeps surrogate pairs together, so a character outside the
			// BMP yields one escape, e.g. U+1F600 gives "&#1F600;".
			for (int i = 0, len = data.length(); i < len;) {
				int codePoint = data.codePointAt(i);
				i += Character.charCount(codePoint);
				// Code points up to 127 are copied as is. %04X pads to at least four uppercase hex
				// digits, so é (0xE9) becomes "&#00E9;".
				if (codePoint > 127) {
					// Replace non-ASCII character with xml-escape.
					sb.append(String.format("&#%04X;", codePoint));
				} else {
					sb.append((char) codePoint);
				}
			}
			child.setTextContent(sb.toString());
		}
	}

	/**
	 * Adds the AutoCommit option to the ProtocolOptionList of a login request if missing.
	 */
	void dpsenbi763(XmlNode node) {
		if (!node.getName().equals("sixml:Request")) return;
		if (!node.getAttributes().get("FunctionGroup").equals("Admin")) return;
		if (!node.getAttributes().get("Function").equals("Login")) return;
		
		// Only the first ProtocolOptionList is checked and extended.
		XmlNode poList = findChild(node, "sixml:ProtocolOptionList");
		if (poList == null) {
			return;
		}
		boolean alreadyDefined = false;
		for (XmlNode child : poList.getChildren()) {
			String optionType = child.getAttributes().get("OptionType");
			if (optionType.equals(OptionType.SIXML_AUTO_COMMIT.value)) {
				alreadyDefined = true;
				break;
			}
		}
		if (alreadyDefined) {
			return;
		}
		
		// Appended at the end of the list with value "1". An existing AutoCommit entry is kept
		// whatever its value.
		ProtocolOption option = new ProtocolOption();
		option.setOptionType(OptionType.SIXML_AUTO_COMMIT.value);
		option.setValue("1");
		poList.getChildren().add(option.toXmlNode());
	}

	private void addContentNode(XmlNode parent, String name, String text) {
		XmlNode node = new XmlNode(name);
		node.setTextContent(text);
		parent.getChildren().add(node);
	}

	private void addContentNode(XmlNode parent, String name, String text, String attr, String attrVal) {
		XmlNode node = new XmlNode(name);
		node.setTextContent(text);
		node.getAttributes().put(attr, attrVal);
		parent.getChildren().add(node);
	}

	/**
	 * Returns the first direct child with that name, or null. Grandchildren are not searched.
	 */
	private XmlNode findChild(XmlNode parent, String name) {
		for (XmlNode child : parent.getChildren()) {
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

}
