/*
 * Keeps an in-memory registry of monitored machines, keyed by agent key. add creates a monitor
 * with a sequential id and random UUID keys, then registers it. byAgentKey is a direct map lookup,
 * while bySessionKey and of scan every registered monitor. record and received build up, for each
 * label, the values an agent sent, in arrival order.
 */
package com.talrazo.plus.example;

import com.talrazo.plus.client.api.handler.SubAgentModuleServletHandler.SubAgentDBConfig;
import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.dto.PluginConfig;
import com.talrazo.plus.server.util.enums.SubAgentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * One monitored machine of the example deployment, kept in memory: its keys, the actions waiting
 * for its agent and what its agent sent.
 */
class Monitor {

	static final Map<String, Monitor> BY_AGENT_KEY = new ConcurrentHashMap<>();
	private static final AtomicLong IDS = new AtomicLong();

	/**
	 * Ids come from one counter shared by all instances, so the first monitor gets 1, the next 2,
	 * and so on.
	 */
	final Long id = IDS.incrementAndGet();
	final String agentKey = UUID.randomUUID().toString();
	final String sessionKey = UUID.randomUUID().toString();
	final String zKey = UUID.randomUUID().toString();
	final String sKey = UUID.randomUUID().toString();
	final List<JSONObject> pendingActions = Collections.synchronizedList(new ArrayList<>());
	final Map<String, PluginConfig> plugins = new ConcurrentHashMap<>();
	final Map<SubAgentType, SubAgentDBConfig> subAgents = new ConcurrentHashMap<>();
	private final Map<String, List<Object>> received = new ConcurrentHashMap<>();

	static Monitor add() {
		Monitor monitor = new Monitor();
		BY_AGENT_KEY.put(monitor.agentKey, monitor);
		return monitor;
	}

	/**
	 * The null check matters because ConcurrentHashMap.get throws NullPointerException for a null
	 * key.
	 */
	static Monitor byAgentKey(String agentKey) {
		return agentKey == null ? null : BY_AGENT_KEY.get(agentKey);
	}

	/**
	 * This is a linear scan. A null sessionKey matches nothing, since equals(null) is false.
	 */
	static Monitor bySessionKey(String sessionKey) {
		return BY_AGENT_KEY.values().stream().filter(m -> m.sessionKey.equals(sessionKey)).findFirst().orElse(null);
	}

	/**
	 * Long.equals compares by value, not boxed identity. Returns null when no monitor has the
	 * request's id.
	 */
	static Monitor of(AgentRequestObject requestObject) {
		return BY_AGENT_KEY.values().stream().filter(m -> m.id.equals(requestObject.getMonitorId())).findFirst().orElse(null);
	}

	/**
	 * CopyOnWriteArrayList lets a reader iterate a label's list while other threads keep appending
	 * to it.
	 */
	void record(String what, Object value) {
		received.computeIfAbsent(what, key -> new CopyOnWriteArrayList<>()).add(value);
	}

	/**
	 * A label that was never recorded yields an immutable empty list. Otherwise the live list is
	 * returned.
	 */
	List<Object> received(String what) {
		return received.getOrDefault(what, List.of());
	}
}
