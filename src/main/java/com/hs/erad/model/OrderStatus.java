/*
 * Lists the order statuses, each with a message key. A state name starts out as its key and
 * becomes the localized text once fillStateNames runs.
 */
package com.hs.erad.model;

import com.hs.erad.LocalizedHandler;

public enum OrderStatus {
	FINAL("IMTYPEST_FINAL"), PRELIM("IMTYPEST_PRELIM"), DICTATED("IMTYPEST_DICTATED"), READ("IMTYPEST_READ"),
	VIEWED("IMTYPEST_VIEWED"), UNVIEWED("IMTYPEST_UNVIEWED"), COMPLETED("IMTYPEST_COMPLETED"),
	IN_PROCESS("IMTYPEST_IN_PROCESS"), CHECKED_IN("IMTYPEST_CHECKED_IN"), SCHEDULED("IMTYPEST_SCHEDULED"),
	ORDERED("IMTYPEST_ORDERED"), CANCELLED("IMTYPEOS_CANCELLED"), CHECKED_OUT("IMTYPEOS_CHECKED_OUT");

	private final String m_key;
	private String m_stateName;

	OrderStatus(String key) {
		m_key = key;
		m_stateName = key;
	}

	/**
	 * The names are shared by all users of the enum. Calling this before LocalizedHandler.load
	 * keeps each key as its name.
	 */
	public static void fillStateNames() {
		for (OrderStatus status : values())
			status.m_stateName = LocalizedHandler.getSimpleMessage(status.m_key);
	}

	public String getStateName() {
		return m_stateName;
	}
}
