/*
 * Shows one month of orders as a calendar, with the month picker above, the day grid in the middle
 * and a read-only detail area on the right. The grid keeps no orders of its own: each paint, hit
 * test and tooltip reads DBModel's "orders" list again, so a DBModel change only needs a repaint.
 * A MonthChangeEvent from the picker copies the new year and month into the grid. A single click
 * on a block fills the detail area through DisplayFormatter, and a double click asks the
 * ScheduleModelUpdater to open the order's page. Dragging is handled by an OrderDragController
 * that listens on the same grid.
 */
package com.hs.erad.client;

import com.hs.erad.LocalizedHandler;
import com.hs.erad.model.DisplayFormatter;
import com.hs.erad.model.OrderStatus;
import com.hs.swingx.UIProperties;
import com.hs.swingx.calendar.MonthPickerPlain;
import com.hs.swingx.event.MonthChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ClientGUIPanel extends JPanel implements ChangeListener {
	private static final long serialVersionUID = 1L;

	private static final String[] WEEKDAYS = { "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN" };

	final MonthPickerPlain m_picker = new MonthPickerPlain(Calendar.getInstance(), getLocale(), true);
	final MonthGrid m_grid = new MonthGrid();
	final JTextArea m_info = new JTextArea(10, 24);
	private final OrderDragController m_dragController;

	public ClientGUIPanel(ScheduleModelUpdater updater) {
		super(new BorderLayout());
		m_picker.addMonthPickerStateListener(this);
		// The grid has to start on the picker's month here, because stateChanged only runs on
		// later changes.
		m_grid.m_iyear = m_picker.getYear();
		m_grid.m_imonth = m_picker.getMonth();
		m_info.setEditable(false);
		add(m_picker, BorderLayout.NORTH);
		add(m_grid, BorderLayout.CENTER);
		add(new JScrollPane(m_info), BorderLayout.EAST);
		m_dragController = new OrderDragController(m_grid, updater);
		m_grid.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Map<String, String> order = m_grid.orderAt(e.getPoint());
				if (order == null)
					return;
				// A double click first arrives as a click with count 1, so the detail area is
				// filled before the order page is asked for.
				if (e.getClickCount() == 2)
					updater.viewOrder(order);
				else
					m_info.setText(DisplayFormatter.format(order, DisplayFormatter.m_infoProps)
							+ DisplayFormatter.format(order, DisplayFormatter.m_infoPatientProps));
			}
		});
		// The listener stays in DBModel's static list until removeListeners clears it. repaint may
		// be called from the thread that changes the model.
		DBModel.addListener(e -> m_grid.repaint());
	}

	public OrderDragController getDragController() {
		return m_dragController;
	}

	/**
	 * The picker's buttons show another month; its label's LocaleChangeEvent is not acted on.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e instanceof MonthChangeEvent) {
			m_grid.m_iyear = ((MonthChangeEvent) e).getYear();
			m_grid.m_imonth = ((MonthChangeEvent) e).getMonth();
			m_grid.repaint();
		}
	}

	/**
	 * The days of one month, weeks from Monday, each day's orders as blocks sorted by time.
	 */
	class MonthGrid extends JComponent {
		private static final long serialVersionUID = 1L;
		/**
		 * Pixel height of the weekday header, of each day's number line and of each order block.
		 */
		private static final int LINE = 16;

		int m_iyear;
		int m_imonth;

		MonthGrid() {
			setToolTipText("");
			// Six week rows of five lines each give a preferred height of 480, inside a width of
			// 600.
			setPreferredSize(new Dimension(600, 6 * 5 * LINE));
		}

		/**
		 * m_imonth counts from 0 like Calendar, hence the +1: year 2026, month 11 and day 17 give
		 * "2026-12-17".
		 */
		private String date(int day) {
			return String.format("%04d-%02d-%02d", m_iyear, m_imonth + 1, day);
		}

		private int days() {
			return new GregorianCalendar(m_iyear, m_imonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		private Rectangle cellOf(int day) {
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and +5 mod 7 turns it into Monday=0
			// through Sunday=6. December 2026 starts on a Tuesday (3 → 1), so day 17 gets i = 1+16
			// = 17, which is column 3 (Thursday) and row 2. Rows share the height left under the
			// header.
			int i = (new GregorianCalendar(m_iyear, m_imonth, 1).get(Calendar.DAY_OF_WEEK) + 5) % 7 + day - 1;
			int w = getWidth() / 7;
			int h = (getHeight() - LINE) / 6;
			return new Rectangle(i % 7 * w, LINE + i / 7 * h, w, h);
		}

		/**
		 * Scans the whole cached list on each call and sorts by plain string comparison of TIME,
		 * so "08:15" comes before "09:00" only when times are zero-padded alike.
		 */
		List<Map<String, String>> ordersOf(String date) {
			List<Map<String, String>> orders = new ArrayList<>();
			for (Map<String, String> order : DBModel.getList("orders"))
				if (date.equals(order.get("DATE")))
					orders.add(order);
			orders.sort(Comparator.comparing(order -> order.get("TIME")));
			return orders;
		}

		/**
		 * The order's block, or null when it is not in the shown month.
		 */
		Rectangle boundsOf(Map<String, String> order) {
			String date = order.get("DATE");
			// The first 8 characters of date(1) are "yyyy-MM-", so an order of any other month
			// gets no block. The day is then read from character 8 on.
			if (!date.startsWith(date(1).substring(0, 8)))
				return null;
			// The order's position among its day's time-sorted orders (found by map equality)
			// picks its block row.
			return blockOf(cellOf(Integer.parseInt(date.substring(8))), ordersOf(date).indexOf(order));
		}

		private Rectangle blockOf(Rectangle cell, int index) {
			// Block 0 sits on the line under the day number. Blocks are inset 2 px on each side
			// and leave 1 px between rows.
			return new Rectangle(cell.x + 2, cell.y + LINE * (1 + index), cell.width - 4, LINE - 1);
		}

		/**
		 * Returns the first order in list order whose block contains p, or null over empty space
		 * or over orders of other months.
		 */
		Map<String, String> orderAt(Point p) {
			for (Map<String, String> order : DBModel.getList("orders")) {
				Rectangle bounds = boundsOf(order);
				if (bounds != null && bounds.contains(p))
					return order;
			}
			return null;
		}

		/**
		 * Null over the weekday header, over cells after the month's last day and over the slots
		 * before day 1.
		 */
		String dateAt(Point p) {
			for (int day = 1; day <= days(); day++)
				if (cellOf(day).contains(p))
					return date(day);
			return null;
		}

		String label(Map<String, String> order) {
			// STATUS must be the exact name of an OrderStatus constant. The text shown is whatever
			// fillStateNames last set, for example "08:15 Carl Dorn - Checked in".
			return order.get("TIME") + " " + order.get("PATIENT_NAME") + " - " + OrderStatus.valueOf(order.get("STATUS")).getStateName();
		}

		@Override
		public String getToolTipText(MouseEvent e) {
			Map<String, String> order = orderAt(e.getPoint());
			// Setting the tooltip text to "" in the constructor is what registers the grid with
			// the tooltip manager, so this override gets asked. Null shows no tooltip, and the
			// HTML prefix lets <br> break the lines.
			return order == null ? null : "<html>" + DisplayFormatter.format(order, DisplayFormatter.m_bubbleProps).replace("\n", "<br>");
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.BLACK);
			for (int i = 0; i < 7; i++)
				g.drawString(LocalizedHandler.getSimpleMessage("IMTYPEOD_" + WEEKDAYS[i]), i * (getWidth() / 7) + 4, LINE - 4);
			for (int day = 1; day <= days(); day++) {
				Rectangle cell = cellOf(day);
				g.setColor(Color.GRAY);
				g.drawRect(cell.x, cell.y, cell.width, cell.height);
				g.drawString(String.valueOf(day), cell.x + 4, cell.y + LINE - 4);
				List<Map<String, String>> orders = ordersOf(date(day));
				for (int i = 0; i < orders.size(); i++) {
					Map<String, String> order = orders.get(i);
					Rectangle r = blockOf(cell, i);
					// The child Graphics is clipped to the block, so a long label is cut off at
					// the block's right edge. It is disposed once the block is drawn.
					Graphics block = g.create(r.x, r.y, r.width, r.height);
					// The colour is looked up by the status name in UIProperties, with light gray
					// when that status has no entry.
					block.setColor(UIProperties.getInstance().getColor(order.get("STATUS"), Color.LIGHT_GRAY));
					block.fillRect(0, 0, r.width, r.height);
					block.setColor(Color.BLACK);
					block.drawString(label(order), 2, LINE - 4);
					block.dispose();
				}
			}
		}
	}
}
