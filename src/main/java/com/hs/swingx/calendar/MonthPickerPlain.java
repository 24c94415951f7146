/*
 * Draws a one-line month header split into five clickable zones (previous year, previous month, a
 * month-and-year label, next month, next year) and moves a shared Calendar when a zone is pressed.
 * paintComponent measures the zone widths from the header font and stores them in fields.
 * getOverButton reads those stored widths to turn a click's x into a zone, so hit testing follows
 * the last paint. Each roll changes the Calendar and then notifies every registered ChangeListener
 * with a MonthChangeEvent, while the label zone sends a LocaleChangeEvent instead. Month names
 * come from localized messages and are reloaded on every setLocale call.
 */
package com.hs.swingx.calendar;

import com.hs.erad.LocalizedHandler;
import com.hs.swingx.event.LocaleChangeEvent;
import com.hs.swingx.event.MonthChangeEvent;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MonthPickerPlain extends JPanel implements MonthPicker {
	private static final long serialVersionUID = 1L;

	private static final Font DEFAULTHEADERFONT = new Font("Arial", Font.BOLD, 12);
	private static final Color DEFAULTBACKGROUNDCOLOR = new Color(0x90, 0xac, 0xf8);

	private static final Color DEFAULTFOREGROUNDCOLOR = new Color(0x00, 0x00, 0x00);

	private Color m_backgroundColor;
	private Color m_foregroundColor;
	private Font m_headerFont;
	private FontMetrics m_headerFM;
	private final String m_months[] = new String[12];
	private Calendar m_calendar;
	private Dimension m_prefDimension;
	private int m_iminHeight;
	private int m_iminWidth;
	/**
	 * Zone under the pointer, 1 to 5 as getOverButton numbers them, or -1 once the pointer has
	 * left the panel.
	 */
	int m_ioverButton;
	private int m_ipadding;
	private int m_ibuttonWidth;
	private int m_ilabelButtonWidth;
	private boolean m_byearSensitive = false;

	public MonthPickerPlain(Calendar calendar, Locale locale, boolean yearSensitive) {
		m_calendar = calendar;
		m_byearSensitive = yearSensitive;
		setBorder(BorderFactory.createLineBorder(Color.black));
		setLocale(locale);
		m_ipadding = 2;
		// Both widths stay -1 until the first paint. With padding 2, getOverButton then maps x
		// 0..3 to zone 1, 4..6 to zone 2, 7..9 to zone 3, 10..12 to zone 4 and anything larger to
		// zone 5.
		m_ibuttonWidth = -1;
		m_ilabelButtonWidth = -1;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				m_ioverButton = getOverButton(mouseEvent.getPoint().x);
				
				switch (m_ioverButton) {
				case 1:
					// The year zones act only in year-sensitive mode. Otherwise paintComponent
					// draws them blank and clicks on them change nothing.
					if (isYearSensitive()) {
						roll(-12);
					}
					break;

				case 2:
					roll(-1);
					break;

				case 3:
					raiseLocaleDialog();
					break;

				case 4:
					roll(1);
					break;

				case 5:
					if (isYearSensitive()) {
						roll(12);
					}
					break;
				}
		
			}

			@Override
			public void mouseExited(MouseEvent mouseEvent) {
				m_ioverButton = -1;
				repaint();
			}

		});
		addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent mouseEvent) {
				m_ioverButton = getOverButton(mouseEvent.getPoint().x);
				repaint();
			}
		});
	}

	boolean isYearSensitive() {
		return m_byearSensitive;
	}
	
	public MonthPickerPlain(Calendar calendar, Locale locale) {
		this(calendar, locale, false);
	}

	@Override
	public String getMonthName(int index) {
		// Wraps a one-step overrun. For example, -1 gives 11 (December) and 13 gives 1, but an
		// index below -12 stays negative after the modulo.
		index = (index + 12) % 12;
		return m_months[index];
	}

	void raiseLocaleDialog() {
		// Carries the current locale to listeners. The calendar itself is not changed here.
		firePickerStateChanged(new LocaleChangeEvent(this, getLocale()));
		repaint();
	}

	@Override
	public void roll(int i) {
		// Calendar.add carries into the year and clamps the day. For example, rolling -1 from
		// January lands on December of the previous year, and +1 from the 31st lands on the last
		// day of a shorter month.
		m_calendar.add(Calendar.MONTH, i);
		firePickerStateChanged(new MonthChangeEvent(this, getYear(), getMonth()));
		repaint();
	}

	/**
	 * Maps an x coordinate to a button: 1 = previous year, 2 = previous month,
	 * 3 = label, 4 = next month, 5 = next year.
	 */
	int getOverButton(int x) {
		// Each zone spans its width plus two paddings, matching the x steps in paintComponent.
		// With button width 20 and padding 2, zone 1 ends at 24 and zone 2 at 48.
		if (x <= m_ibuttonWidth + m_ipadding * 2)
			return 1;
		if (x <= 2 * m_ibuttonWidth + m_ipadding * 4)
			return 2;
		if (x <= 2 * m_ibuttonWidth + m_ilabelButtonWidth + m_ipadding * 6)
			return 3;
		if (x <= 3 * m_ibuttonWidth + m_ilabelButtonWidth + m_ipadding * 8)
			return 4;
		else
			return 5;
	}

	/**
	 * Replaces the calendar reference outright. setLocale also refills the month names before the
	 * repaint.
	 */
	void changeCalendar(GregorianCalendar calendar, Locale locale) {
		m_calendar = calendar;
		setLocale(locale);
		repaint();
	}

	/**
	 * Slots follow Calendar.MONTH numbering, where 0 is January, because paintComponent indexes
	 * this array with that field directly.
	 */
	private void fillMonthes(Locale locale) {
		m_months[0] = LocalizedHandler.getSimpleMessage("MONTH_JANUARY");
		m_months[1] = LocalizedHandler.getSimpleMessage("MONTH_FEBRUARY");
		m_months[2] = LocalizedHandler.getSimpleMessage("MONTH_MARCH");
		m_months[3] = LocalizedHandler.getSimpleMessage("MONTH_APRIL");
		m_months[4] = LocalizedHandler.getSimpleMessage("MONTH_MAY");
		m_months[5] = LocalizedHandler.getSimpleMessage("MONTH_JUNE");
		m_months[6] = LocalizedHandler.getSimpleMessage("MONTH_JULY");
		m_months[7] = LocalizedHandler.getSimpleMessage("MONTH_AUGUST");
		m_months[8] = LocalizedHandler.getSimpleMessage("MONTH_SEPTEMBER");
		m_months[9] = LocalizedHandler.getSimpleMessage("MONTH_OCTOBER");
		m_months[10] = LocalizedHandler.getSimpleMessage("MONTH_NOVEMBER");
		m_months[11] = LocalizedHandler.getSimpleMessage("MONTH_DECEMBER");
	}

	@Override
	public void addMonthPickerStateListener(ChangeListener changeListener) {
		listenerList.add(ChangeListener.class, changeListener);
	}

	@Override
	public void removeMonthStateListener(ChangeListener changeListener) {
		listenerList.remove(ChangeListener.class, changeListener);
	}

	@Override
	public void firePickerStateChanged(ChangeEvent changeEvent) {
		// The array holds class and listener pairs. Walking backwards two at a time notifies the
		// most recently added listener first.
		Object listeners[] = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == ChangeListener.class)
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);

	}

	@Override
	public int getMonth() {
		return m_calendar.get(Calendar.MONTH);
	}

	@Override
	public int getYear() {
		return m_calendar.get(Calendar.YEAR);
	}

	@Override
	public void setDisplayMonth(int year, int month) {
		// Unlike roll, this fires no MonthChangeEvent. The day goes to the first, so that a 31st
		// does not run over into the month after a shorter one.
		m_calendar.set(Calendar.DAY_OF_MONTH, 1);
		m_calendar.set(Calendar.MONTH, month);
		m_calendar.set(Calendar.YEAR, year);
		repaint();
	}

	protected Font getHeaderFont() {
		return m_headerFont == null ? DEFAULTHEADERFONT : m_headerFont;
	}

	protected Color getBackgroundColor() {
		return m_backgroundColor == null ? DEFAULTBACKGROUNDCOLOR : m_backgroundColor;
	}

	protected Color getForegroundColor() {
		return m_foregroundColor == null ? DEFAULTFOREGROUNDCOLOR : m_foregroundColor;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!isOpaque())
			setOpaque(true);
		
		Graphics2D g2d = (Graphics2D) g;
		Font font = getHeaderFont();
		// Widths are measured with the header font on every paint and kept in fields for
		// getOverButton to use between paints.
		m_headerFM = g2d.getFontMetrics(font);
		int width = getWidth();
		int height = getHeight();
		Insets insets = getInsets();
		m_ibuttonWidth = m_headerFM.stringWidth("ww");
		// The label takes whatever inner width the four buttons and ten paddings leave. For
		// example, width 200 with insets of 1, button width 20 and padding 2 gives 198 - 80 - 20 =
		// 98.
		m_ilabelButtonWidth = (width - insets.left - insets.right) - 4 * m_ibuttonWidth - 10 * m_ipadding;
		g2d.setColor(getBackgroundColor());
		g2d.fillRect(0, 0, width, height);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setColor(getForegroundColor());
		g2d.setFont(font);
		int month = m_calendar.get(Calendar.MONTH);
		int year = m_calendar.get(Calendar.YEAR);
		int x = insets.left + m_ipadding;
		int y = (insets.top + m_headerFM.getAscent()) + m_ipadding;
		// In year-insensitive mode two spaces are drawn, still centred on the width of "<<", so
		// the zone keeps its place in the layout.
		String s = isYearSensitive() ? "<<" : "  ";
		g2d.drawString(s, (x + (m_ibuttonWidth - m_headerFM.stringWidth("<<")) / 2), y);
		x += m_ibuttonWidth + m_ipadding * 2;
		g2d.drawString(" <", (x + (m_ibuttonWidth - m_headerFM.stringWidth(" <")) / 2), y);
		x += m_ibuttonWidth + m_ipadding * 2;
		s = m_months[month] + ", " + year;
		g2d.drawString(s, (x + (m_ilabelButtonWidth - m_headerFM.stringWidth(s)) / 2), y);
		x += m_ilabelButtonWidth + m_ipadding * 2;
		g2d.drawString("> ", (x + (m_ibuttonWidth - m_headerFM.stringWidth("> ")) / 2), y);
		x += m_ibuttonWidth + m_ipadding * 2;
		s = isYearSensitive() ? ">>" : "  ";
		g2d.drawString(s, (x + (m_ibuttonWidth - m_headerFM.stringWidth(">>")) / 2), y);
	}

	private int maxMonthWidth() {
		int iwidth = 0;
		for (int i = 0; i < m_months.length; i++)
			iwidth = Math.max(iwidth, m_months[i].length());

		// Counts characters rather than pixels. getPreferredSize multiplies this count by the
		// width of "w", so a 9-letter name gives 15 such widths.
		return iwidth + 6;
	}

	@Override
	public void setLocale(Locale locale) {
		super.setLocale(locale);
		fillMonthes(locale);
	}

	@Override
	public Dimension getMinimumSize() {
		// Returns the same cached Dimension object as getPreferredSize, not a copy.
		return getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		// The two int fields start at 0 and are only set here, so in practice the size is built on
		// the first call, while m_prefDimension is null, and reused afterwards. It is measured
		// with the component font, not the header font.
		if (m_iminWidth == -1 || m_iminHeight == -1 || m_prefDimension == null) {
			Insets insets = getInsets();
			FontMetrics fm = getFontMetrics(getFont());
			m_iminWidth = fm.stringWidth("w") * maxMonthWidth() + fm.stringWidth("ww") * 4 + insets.left + insets.right;
			m_iminHeight = fm.getAscent() + 2 + insets.top + insets.bottom;
			m_prefDimension = new Dimension(m_iminWidth + m_ipadding * 10, m_iminHeight + m_ipadding * 2);
		}
		return m_prefDimension;
	}
}
