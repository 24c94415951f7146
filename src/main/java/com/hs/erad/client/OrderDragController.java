package com.hs.erad.client;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Drags an order's block in the month grid to another day, shown on the applet's glass pane.
 */
public class OrderDragController extends MouseAdapter {

	/**
	 * What one drag moves: the order, its block and the block moved under the pointer.
	 */
	static class DragShapeSet {
		Map<String, String> m_order;
		Rectangle m_shapeBounds;
		Rectangle m_movedBounds;
	}

	private final ClientGUIPanel.MonthGrid m_grid;
	private final ScheduleModelUpdater m_updater;
	private JComponent m_glassPane;
	private DragShapeSet m_drag;

	OrderDragController(ClientGUIPanel.MonthGrid grid, ScheduleModelUpdater updater) {
		m_grid = grid;
		m_updater = updater;
		grid.addMouseListener(this);
		grid.addMouseMotionListener(this);
	}

	public void attachGlassPane(JComponent glassPane) {
		m_glassPane = glassPane;
	}

	public Rectangle getShapeBounds() {
		return m_drag == null ? null : m_drag.m_shapeBounds;
	}

	public Rectangle getMovedBounds() {
		return m_drag == null ? null : m_drag.m_movedBounds;
	}

	public Component getSourceComponent() {
		return m_grid;
	}

	/**
	 * The block's outline where it was and, when moved, the block under the pointer.
	 */
	public void drawComponents(Graphics2D g2, Rectangle from, Rectangle to) {
		g2.draw(from);
		if (to != null)
			g2.fill(to);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		m_drag = null;
		Map<String, String> order = m_grid.orderAt(e.getPoint());
		if (order != null) {
			m_drag = new DragShapeSet();
			m_drag.m_order = order;
			m_drag.m_shapeBounds = m_grid.boundsOf(order);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (m_drag == null)
			return;
		Rectangle r = m_drag.m_shapeBounds;
		m_drag.m_movedBounds = new Rectangle(e.getX() - r.width / 2, e.getY() - r.height / 2, r.width, r.height);
		if (m_glassPane != null) {
			m_glassPane.setVisible(true);
			m_glassPane.repaint();
		}
	}

	/**
	 * A release over another day of the shown month sends the order's new date.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		DragShapeSet drag = m_drag;
		m_drag = null;
		if (m_glassPane != null)
			m_glassPane.setVisible(false);
		if (drag == null || drag.m_movedBounds == null)
			return;
		String date = m_grid.dateAt(e.getPoint());
		if (date != null && !date.equals(drag.m_order.get("DATE")))
			m_updater.reschedule(drag.m_order, date);
	}
}
