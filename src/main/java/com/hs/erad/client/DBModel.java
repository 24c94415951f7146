/*
 * Holds the client state that the loading thread and the event thread share: the initialized flag,
 * the server base, the context, each list by type and the change listeners. Loading stores whole
 * lists through setList, while the calendar reads them through getList on every paint. updateOrder
 * replaces one order in the cached "orders" list and then notifies every listener.
 */
package com.hs.erad.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The client's cache of the server's lists, kept across inits of the applet in one JVM.
 */
public class DBModel {

	/**
	 * These fields are volatile because they are written by the loading thread and read from
	 * others.
	 */
	private static volatile boolean m_binitialized;
	private static volatile String m_serverBase;
	private static volatile String m_context;
	private static final Map<String, List<Map<String, String>>> m_lists = new ConcurrentHashMap<>();
	private static final List<ChangeListener> m_listeners = new CopyOnWriteArrayList<>();

	public static boolean isInitialized() {
		return m_binitialized;
	}

	public static void setInitialized(boolean initialized) {
		m_binitialized = initialized;
	}

	public static String getServerBase() {
		return m_serverBase;
	}

	public static void setServerBase(String serverBase) {
		m_serverBase = serverBase;
	}

	public static String getContext() {
		return m_context;
	}

	public static void setContext(String context) {
		m_context = context;
	}

	public static List<Map<String, String>> getList(String type) {
		// An unknown type gets a new empty list that is not stored, so anything added to it is
		// lost.
		return m_lists.getOrDefault(type, new ArrayList<>());
	}

	public static void setList(String type, List<Map<String, String>> list) {
		// The list is copied into a CopyOnWriteArrayList so that a paint iterating it keeps its
		// snapshot while updateOrder sets an element.
		m_lists.put(type, new CopyOnWriteArrayList<>(list));
	}

	public static void addListener(ChangeListener listener) {
		m_listeners.add(listener);
	}

	/**
	 * Drops every listener at once, including those of panels from an earlier init.
	 */
	public static void removeListeners() {
		m_listeners.clear();
	}

	/**
	 * Replaces the cached order with the same ID and notifies the listeners.
	 */
	public static void updateOrder(Map<String, String> order) {
		List<Map<String, String>> orders = getList("orders");
		// Every cached order with a matching ID is replaced. An unknown ID changes nothing, but
		// listeners are still notified.
		for (int i = 0; i < orders.size(); i++)
			if (orders.get(i).get("ID").equals(order.get("ID")))
				orders.set(i, order);
		// Listeners run on the calling thread, one after another.
		for (ChangeListener listener : m_listeners)
			listener.stateChanged(new ChangeEvent(DBModel.class));
	}
}
