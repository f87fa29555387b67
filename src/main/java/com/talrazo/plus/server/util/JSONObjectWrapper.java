/*
 * Pairs a Jackson ObjectNode with the mapper that converts plain values into nodes, either the one
 * passed in or a shared default. Values go in through put and come back as text through getString.
 * Nested wrappers are linked by their node, not copied, so later changes to them show here.
 */
package com.talrazo.plus.server.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * A JSON object kept as a Jackson ObjectNode, with the ObjectMapper that made it.
 */
public class JSONObjectWrapper {

	private static final ObjectMapper DEFAULT_MAPPER = new ObjectMapper();

	private final ObjectMapper objectMapper;
	private final ObjectNode objectNode;

	public JSONObjectWrapper() {
		this(DEFAULT_MAPPER);
	}

	public JSONObjectWrapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
		this.objectNode = objectMapper.createObjectNode();
	}

	public JSONObjectWrapper(String json, ObjectMapper objectMapper) throws JsonProcessingException {
		this.objectMapper = objectMapper;
		// readTree accepts any JSON, so text that is not an object, such as [1], fails this cast
		// with ClassCastException.
		this.objectNode = (ObjectNode) objectMapper.readTree(json);
	}

	public static JSONObjectWrapper fromObject(Map<String, Object> values, ObjectMapper objectMapper) {
		JSONObjectWrapper wrapper = new JSONObjectWrapper(objectMapper);
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			wrapper.put(entry.getKey(), entry.getValue());
		}
		return wrapper;
	}

	public void put(String key, Object value) {
		if (value instanceof JSONObjectWrapper) {
			objectNode.set(key, ((JSONObjectWrapper) value).objectNode);
		} else if (value instanceof JSONArrayWrapper) {
			objectNode.set(key, ((JSONArrayWrapper) value).arrayNode);
		} else {
			// Any other value, such as a String, number, Map or Set, is converted by this
			// wrapper's mapper, so a Set becomes a JSON array.
			objectNode.set(key, objectMapper.valueToTree(value));
		}
	}

	public String getString(String key) {
		JsonNode value = objectNode.get(key);
		return value == null ? null : value.asText();
	}

	public boolean isEmpty() {
		return objectNode.isEmpty();
	}

	public ObjectNode getObjectNode() {
		return objectNode;
	}

	@Override
	public String toString() {
		return objectNode.toString();
	}
}
