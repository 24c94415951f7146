/*
 * Loads the listed list types into DBModel one after another, while publishing a status text and a
 * percentage in volatile fields for another thread to poll. stopMeNow ends the loop between two
 * types. reschedule and viewOrder act on a single order, and reschedule caches the server's
 * answer.
 */
package com.hs.erad.client;

import com.hs.erad.LocalizedHandler;

import java.io.IOException;
import java.util.Map;

public class ScheduleModelUpdater {

	private static final String[] TYPES = { "facilities", "reasons", "modalities", "procedures", "exams", "formats", "orders" };

	private final Communicator m_comm;
	private final Dispatcher m_dispatcher;
	private volatile boolean m_bready;
	private volatile boolean m_bstop;
	/**
	 * This message is looked up at construction, so it only shows a text if LocalizedHandler.load
	 * ran earlier.
	 */
	private volatile String m_statusText = LocalizedHandler.getSimpleMessage("CALENDAR_START");
	private volatile int m_iprogress;

	public ScheduleModelUpdater(Communicator comm, Dispatcher dispatcher) {
		m_comm = comm;
		m_dispatcher = dispatcher;
	}

	/**
	 * Loads the lists into DBModel, or keeps its cached ones while it is initialized.
	 */
	public void doStartupRequest() {
		DBModel.setServerBase(m_comm.getServerBase());
		DBModel.setContext(m_dispatcher.getParameter("cContext"));
		try {
			// When the cache is used, the loop still steps through every type so status and
			// progress advance, but it sends no requests.
			boolean bcached = DBModel.isInitialized();
			for (int i = 0; i < TYPES.length && !m_bstop; i++) {
				m_statusText = LocalizedHandler.getSimpleMessage("CALENDAR_LOADING_" + TYPES[i].toUpperCase());
				// With 7 types, i=3 gives 42. The loop never reaches 100, which is set after it.
				m_iprogress = 100 * i / TYPES.length;
				if (!bcached)
					DBModel.setList(TYPES[i], m_comm.request("cType=" + TYPES[i]));
			}
			// After a stop or a failed request the flag stays false, so the next startup fetches
			// the lists again.
			if (!m_bstop)
				DBModel.setInitialized(true);
		}
		catch (IOException ioe) {
			Registry.registerException(ioe);
		}
		// Ready is set even after a failure or a stop, so whatever polls isReady stops waiting.
		m_iprogress = 100;
		m_bready = true;
	}

	public boolean isReady() {
		return m_bready;
	}

	public String getStatusText() {
		return m_statusText;
	}

	public int getStatusProgress() {
		return m_iprogress;
	}

	public void stopMeNow() {
		m_bstop = true;
	}

	/**
	 * Sends the order's new date (yyyy-MM-dd) to the server and caches its answer.
	 */
	public void reschedule(Map<String, String> order, String date) {
		try {
			// Each row of the answer replaces the cached order with the same ID, and DBModel then
			// notifies the calendar.
			for (Map<String, String> changed : m_comm.request("cType=reschedule&cOrderId=" + order.get("ID") + "&cDate=" + date))
				DBModel.updateOrder(changed);
		}
		catch (IOException ioe) {
			Registry.registerException(ioe);
		}
	}

	public void viewOrder(Map<String, String> order) {
		// Uses the server base that doStartupRequest stored in DBModel.
		m_dispatcher.redirectTo(DBModel.getServerBase() + "/scheduler/order.jsp?cOrderId=" + order.get("ID"));
	}
}
