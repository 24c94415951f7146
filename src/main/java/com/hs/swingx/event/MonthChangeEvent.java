package com.hs.swingx.event;

import javax.swing.event.ChangeEvent;

/**
 * Change event carrying the year and month now shown. The month counts from 0: rolling back from
 * January 2026 reports 2025/11.
 */
public class MonthChangeEvent extends ChangeEvent {
	private static final long serialVersionUID = 1L;

	private final int m_iyear;
	private final int m_imonth;

	public MonthChangeEvent(Object source, int year, int month) {
		super(source);
		m_iyear = year;
		m_imonth = month;
	}

	public int getYear() {
		return m_iyear;
	}

	public int getMonth() {
		return m_imonth;
	}
}
