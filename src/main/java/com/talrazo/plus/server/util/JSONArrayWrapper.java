/*
 * Builds a JSON array from object wrappers. add stores each wrapper's own node rather than a copy,
 * and the package-private field lets JSONObjectWrapper.put nest the array directly.
 */
package com.talrazo.plus.server.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * A JSON array kept as a Jackson ArrayNode.
 */
public class JSONArrayWrapper {

	final ArrayNode arrayNode;

	public JSONArrayWrapper(ObjectMapper objectMapper) {
		this.arrayNode = objectMapper.createArrayNode();
	}

	public void add(JSONObjectWrapper value) {
		arrayNode.add(value.getObjectNode());
	}

	public int size() {
		return arrayNode.size();
	}

	@Override
	public String toString() {
		return arrayNode.toString();
	}
}
