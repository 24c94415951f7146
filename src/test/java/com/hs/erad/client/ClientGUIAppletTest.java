/*
 * Runs the whole applet in a frame through AppletViewer against a SchedulerServer on a free port.
 * Each test first waits for the calendar panel to replace the loading screen. Mouse input is
 * dispatched on the event thread with invokeAndWait, so listeners have finished before any
 * assertion. The tests check DBModel's cache, the server's data read back over HTTP and the
 * documents the applet asked to show.
 */
package com.hs.erad.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hs.erad.Helper;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.AppletViewer;
import stubs.SchedulerServer;

public class ClientGUIAppletTest {

	private SchedulerServer m_server;
	private AppletViewer m_viewer;
	private ClientGUIPanel m_panel;
	private String m_base;

	@Before
	public void start() throws Exception {
		// DBModel is static and outlives a test in the same JVM, so it is reset to make this
		// test's applet load from this test's server.
		DBModel.setInitialized(false);
		m_server = SchedulerServer.start(0);
		m_base = "http://localhost:" + m_server.getPort();
		m_viewer = new AppletViewer(m_server.getPort(), "cContext=demo");
		m_panel = awaitPanel(null);
	}

	@After
	public void stop() {
		m_viewer.m_frame.dispose();
		m_server.stop();
	}

	/** Waits for a laid out calendar panel, newer than previous, in place of the loading screen. */
	private ClientGUIPanel awaitPanel(ClientGUIPanel previous) throws Exception {
		// Up to 200 tries, 50 ms apart, so about 10 seconds.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			Component[] children = m_viewer.m_applet.getContentPane().getComponents();
			Component last = children[children.length - 1];
			// A width above 0 means the grid is laid out, so boundsOf works with real sizes.
			if (last instanceof ClientGUIPanel && last != previous && ((ClientGUIPanel) last).m_grid.getWidth() > 0)
				return (ClientGUIPanel) last;
		}
		throw new AssertionError("no calendar panel");
	}

	private static Map<String, String> order(String id) {
		for (Map<String, String> order : DBModel.getList("orders"))
			if (order.get("ID").equals(id))
				return order;
		return null;
	}

	private void roll(int months) throws Exception {
		SwingUtilities.invokeAndWait(() -> m_panel.m_picker.roll(months));
	}

	private void showDecember2026() throws Exception {
		// Computes the month offset to December 2026: from March 2025 (month 2) it is 1*12 + 11 -
		// 2 = 21 months forward.
		roll((2026 - m_panel.m_picker.getYear()) * 12 + Calendar.DECEMBER - m_panel.m_picker.getMonth());
	}

	private Point blockOf(String id) {
		Rectangle r = m_panel.m_grid.boundsOf(order(id));
		return new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	private void mouse(int id, Point p, int clicks) throws Exception {
		SwingUtilities.invokeAndWait(() -> m_panel.m_grid.dispatchEvent(
				new MouseEvent(m_panel.m_grid, id, 0, MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, clicks, false, MouseEvent.BUTTON1)));
	}

	private URL lastShown() {
		List<URL> shown = m_viewer.m_shownDocuments;
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	@Test
	public void startShowsPanelWithTheServersOrders() throws Exception {
		assertFalse(m_viewer.m_applet.statusLabel.isVisible());
		// The stub file's header line is not an order, hence the minus one.
		assertEquals(Files.readAllLines(Path.of("stubs/data/orders.tsv")).size() - 1, DBModel.getList("orders").size());
		assertEquals("Anna Berg", order("1").get("PATIENT_NAME"));

		// a config read that fails leaves that config empty, and the calendar still starts
		HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Every request is redirected with 307 to the real server, except the bubble.config
		// request, which fails with 500. The applet must still reach its calendar.
		failing.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", m_base + exchange.getRequestURI());
			exchange.sendResponseHeaders(exchange.getRequestURI().toString().endsWith("=bubble.config") ? 500 : 307, -1);
			exchange.close();
		});
		failing.start();
		m_viewer.m_frame.dispose();
		// No parameters are given here, so this applet has no cContext.
		m_viewer = new AppletViewer(failing.getAddress().getPort());
		awaitPanel(null);
		failing.stop(0);
	}

	@Test
	public void pickerMonthShowsItsOrdersInTimeOrder() throws Exception {
		showDecember2026();
		ClientGUIPanel.MonthGrid grid = m_panel.m_grid;
		// Order 2 is earlier than order 1 on the same day, so its block sits higher.
		assertTrue(grid.boundsOf(order("2")).y < grid.boundsOf(order("1")).y);
		assertEquals("08:15 Carl Dorn - Checked in", grid.label(order("2")));
		// Order 4 falls in January 2027, outside the month shown.
		assertNull(grid.boundsOf(order("4")));
		roll(1);
		// One step on from December carries the year into 2027.
		assertEquals(2027, grid.m_iyear);
		assertNull(grid.boundsOf(order("1")));
		assertEquals(order("4"), grid.orderAt(blockOf("4")));
	}

	@Test
	public void blockShowsDetailsAndOpensTheOrderPage() throws Exception {
		showDecember2026();
		Point p = blockOf("2");
		assertEquals("<html>08:15 Carl Dorn<br>MR: MR Knee<br>Facility: Main<br>",
				m_panel.m_grid.getToolTipText(new MouseEvent(m_panel.m_grid, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false)));
		mouse(MouseEvent.MOUSE_CLICKED, p, 1);
		assertTrue(m_panel.m_info.getText().startsWith("Order 2\nDate: 2026-12-17 08:15\n"));
		assertTrue(m_panel.m_info.getText().endsWith("Patient ID: P101\nBorn: 1975-11-20\n"));
		mouse(MouseEvent.MOUSE_CLICKED, p, 2);
		assertEquals(new URL(m_base + "/scheduler/order.jsp?cOrderId=2"), lastShown());

		// a malformed URL is registered and nothing navigates
		DBModel.setServerBase("no protocol");
		mouse(MouseEvent.MOUSE_CLICKED, p, 2);
		assertEquals(1, m_viewer.m_shownDocuments.size());
	}

	@Test
	public void dragToAnotherDayReschedulesAtTheServer() throws Exception {
		showDecember2026();
		Point from = blockOf("1");
		// 20 px lower is still inside the same day cell, so the date must stay 2026-12-17.
		Point sameDay = new Point(from.x + 5, from.y + 20);
		// One row height lower is the same weekday a week later, so 17 becomes 24.
		Point nextWeek = new Point(from.x, from.y + (m_panel.m_grid.getHeight() - 16) / 6);
		for (Point to : new Point[] { sameDay, nextWeek }) {
			mouse(MouseEvent.MOUSE_PRESSED, from, 1);
			mouse(MouseEvent.MOUSE_DRAGGED, to, 0);
			assertTrue(m_viewer.m_applet.glassPane.isVisible());
			mouse(MouseEvent.MOUSE_RELEASED, to, 0);
			assertFalse(m_viewer.m_applet.glassPane.isVisible());
			// Reads the server's table directly to prove the change reached the server, not only
			// the cache. ID is the first column and DATE the second.
			String orders = Helper.readFromURL(new URL(m_base + "/scheduler/data.jsp?cType=orders"));
			String date = to == sameDay ? "2026-12-17" : "2026-12-24";
			assertTrue(orders, orders.contains("\n1\t" + date + "\t"));
			assertEquals(date, order("1").get("DATE"));
		}
	}

	@Test
	public void restartGoesToIndexWithTheContextOnlyWhenSet() throws Exception {
		// restart(false) has to clear the initialized flag and open the index page with the
		// context as its query.
		m_viewer.m_applet.restart(false);
		assertFalse(DBModel.isInitialized());
		assertEquals(new URL(m_base + "/scheduler/index.jsp?cContext=demo"), lastShown());
		// With an empty context the index URL has no query.
		DBModel.setContext("");
		m_viewer.m_applet.restart(false);
		assertEquals(new URL(m_base + "/scheduler/index.jsp"), lastShown());
	}

	@Test
	public void secondInitUsesTheCacheUntilRestart() throws Exception {
		// Changes order 5 on the server only, so the cached copy goes stale.
		Helper.readFromURL(new URL(m_base + "/scheduler/data.jsp?cType=reschedule&cOrderId=5&cDate=2027-01-20"));
		List<Boolean> panelAddedOnEventThread = new ArrayList<>();
		m_viewer.m_applet.getContentPane().addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				if (e.getChild() instanceof ClientGUIPanel)
					panelAddedOnEventThread.add(SwingUtilities.isEventDispatchThread());
			}
		});
		// A second init while DBModel is initialized must use the cache, keep the stale date and
		// add the panel exactly once, on the event thread.
		m_viewer.m_applet.init();
		m_panel = awaitPanel(m_panel);
		assertEquals(List.of(true), panelAddedOnEventThread);
		assertEquals("2027-01-12", order("5").get("DATE"));
		// After restart the flag is cleared, so the next init fetches the new date from the
		// server.
		m_viewer.m_applet.restart(false);
		m_viewer.m_applet.init();
		awaitPanel(m_panel);
		assertEquals("2027-01-20", order("5").get("DATE"));
	}
}
