/*
 * An applet that shows a loading screen while a background thread runs the startup request, then
 * replaces that screen with the main panel. init loads localized texts, builds the dispatcher,
 * communicator and model updater, and stops any connector left by an earlier init. It then shows
 * the loading screen, parses three display configs and installs the glass pane. Only then does it
 * start the connector thread. That thread posts createAndShowGUI to the event thread, which links
 * the glass pane to the panel's drag controller. The static INSTANCE and CONNECTORTHREAD fields
 * outlive one init call, and restart sends the browser back to the scheduler page.
 */
package com.hs.erad.client;

import com.hs.erad.Helper;
import com.hs.erad.LocalizedHandler;
import com.hs.erad.model.DisplayFormatter;
import com.hs.erad.model.OrderStatus;
import com.hs.swingx.UIProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ClientGUIApplet extends JApplet {

	private static final long serialVersionUID = 7354800862695243159L;

	AlphaGlassPane glassPane;

	/**
	 * Static so a later init can find and stop the thread an earlier init started; it is replaced
	 * at the end of each successful init.
	 */
	private static ConnectorThread CONNECTORTHREAD;

	/**
	 * Reference to the running applet instance, used to get back
	 * to it from a JS call.
	 */
	public static ClientGUIApplet INSTANCE;
	
	
	
	@Override
	public void init() {
		// Set before anything that can throw, so it refers to this instance even if loading fails.
		INSTANCE = this;
		System.out.println("Version: 11");
		
		try
		{
			String locres;
			// Loaded first because createLoadingGUI reads CALENDAR_START; the returned string is
			// only logged.
			locres = LocalizedHandler.load(getCodeBase(), new String[] {
					// initial Swing startup splitscreen text
					"CALENDAR_START",		
					// CalendarRepresentation: splitscreen text while loading
					"CALENDAR_LOADING_FACILITIES", "CALENDAR_LOADING_REASONS", "CALENDAR_LOADING_MODALITIES", "CALENDAR_LOADING_PROCEDURES", "CALENDAR_LOADING_EXAMS", "CALENDAR_LOADING_FORMATS", "CALENDAR_LOADING_ORDERS",
					// CalendarRepresentation: view names
					"CALENDAR_DAY", "CALENDAR_WORKWEEK", "CALENDAR_WEEK", "CALENDAR_ORDERBYDATE", "CALENDAR_ORDERBYMODALITY",
					// CalendarRepresentation: ComboBox values
					"CALENDAR_INTERVAL_15MINUTES", "CALENDAR_INTERVAL_20MINUTES", "CALENDAR_INTERVAL_30MINUTES", "CALENDAR_INTERVAL_60MINUTES",
					// CalendarRepresentation: buttons
					"CALENDAR_SHOW_HIDE_INFOPANEL", "CALENDAR_CREATE_BLOCK", "CALENDAR_EDIT_FILTER", "CALENDAR_CHANGE_SORT_ORDER",
					// CalendarRepresentation: follow-order panel
					"CALENDAR_LIST", "CALENDAR_ORDER", "CALENDAR_PATIENT", "CALENDAR_FACILITIES", "CALENDAR_ORDERS", "CALENDAR_FOLLOW_ORDER",
					// order states 
					"IMTYPEST_FINAL", "IMTYPEST_PRELIM", "IMTYPEST_DICTATED", "IMTYPEST_READ", 
					"IMTYPEST_VIEWED", "IMTYPEST_UNVIEWED", "IMTYPEST_COMPLETED", "IMTYPEST_IN_PROCESS", 
					"IMTYPEST_CHECKED_IN", "IMTYPEST_SCHEDULED", "IMTYPEST_ORDERED", 
					"IMTYPEOS_CANCELLED", "IMTYPEOS_CHECKED_OUT",		
					// weekdays
					"IMTYPEOD_MON", "IMTYPEOD_TUE", "IMTYPEOD_WED", "IMTYPEOD_THU", "IMTYPEOD_FRI", "IMTYPEOD_SAT", "IMTYPEOD_SUN",
					// month names
					"MONTH_JANUARY", "MONTH_FEBRUARY", "MONTH_MARCH", "MONTH_APRIL", 
					"MONTH_MAY", "MONTH_JUNE", "MONTH_JULY", "MONTH_AUGUST",
					"MONTH_SEPTEMBER", "MONTH_OCTOBER", "MONTH_NOVEMBER", "MONTH_DECEMBER",
					"CALENDAR_ALLFACILITY",
					// right-click menu labels 
					"RMENU_VIEW", "RMENU_EDIT", "RMENU_CHECKIN", "RMENU_CHECKOUT",
					"RMENU_CANCEL", "RMENU_WORKLIST", "RMENU_VIEWBLOCK", "RMENU_EDITBLOCK", 
					"RMENU_UNSCHEDULE", "RMENU_DELETEBLOCK"
			
					
			});
			System.out.println("locres:" + locres);
					
			AppletDispatcher dispatcher = new AppletDispatcher();
			Communicator comm = new Communicator(getDocumentBase(), "getconfig.jsp?cFileName=properties.config");

			ScheduleModelUpdater updater = new ScheduleModelUpdater(
					comm, dispatcher);

			// Null on the first init; the old updater is stopped before the new connector is
			// created and started.
			if (CONNECTORTHREAD != null)
				CONNECTORTHREAD.stopMeNow(); // first, stop the old one

			OrderStatus.fillStateNames();
			// Starts the status polling thread, so progress is shown while the configs below are
			// read.
			createLoadingGUI(updater);

			// Each config is read and parsed into its own DisplayFormatter property set;
			// readConfig never throws, so one bad file does not stop the others.
			String bubbleParams = readConfig(new URL(getDocumentBase(), "getconfig.jsp?cFileName=bubble.config"));
			
			System.out.println(" --- Bubble Params Start --- ");
			if (bubbleParams != null)
				System.out.println(bubbleParams);
			DisplayFormatter.parseConfig(bubbleParams, DisplayFormatter.m_bubbleProps);
			System.out.println(" --- Bubble Params End --- ");
			
			String infoParams = readConfig(new URL(getDocumentBase(), "getconfig.jsp?cFileName=infopanel.config"));
			System.out.println(" --- Infopanel (Order) Params Start --- ");
			if (infoParams != null)
				System.out.println(infoParams);
			DisplayFormatter.parseConfig(infoParams, DisplayFormatter.m_infoProps);
			System.out.println(" --- Infopanel (Order) Params End --- ");
			
			String infoPatientParams = readConfig(new URL(getDocumentBase(), "getconfig.jsp?cFileName=infopanelPatient.config"));
			System.out.println(" --- Infopanel (Patient) Params Start --- ");
			if (infoPatientParams != null)
				System.out.println(infoPatientParams);
			DisplayFormatter.parseConfig(infoPatientParams, DisplayFormatter.m_infoPatientProps);
			System.out.println(" --- Infopanel (Patient) Params End --- ");
			
			// Must exist before the connector starts, because createAndShowGUI, run after the
			// startup request, calls glassPane.setDragController.
			glassPane = new AlphaGlassPane();
			setGlassPane(glassPane);
			
			CONNECTORTHREAD = new ConnectorThread(updater);
			CONNECTORTHREAD.start();
		}
		catch (MalformedURLException mfe)
		{
			// MalformedURLException subclasses IOException, so this catch has to come first; after
			// either one the connector thread is not started and createAndShowGUI never runs.
			Registry.registerException(mfe);
		}
		catch (IOException ioe)
			{
				Registry.registerException(ioe);
			}
	}
	
	/**
	 * A failed read is registered and gives null, as a missing file does, so the connector
	 * thread is still started and the config keeps no properties.
	 */
	private String readConfig(URL url) {
		try {
			return Helper.readFromURL(url);
		}
		catch (IOException ioe) {
			Registry.registerException(ioe);
			return null;
		}
	}
	
	/**
	 * Failures loading the UI config are only printed, so the loading screen is still built.
	 */
	void createLoadingGUI(ScheduleModelUpdater updater) {
		
		try
		{
			URL url = new URL(getDocumentBase(), "getconfig.jsp?cFileName=ui.config");
			UIProperties.getInstance().loadUIParameters(url);
		}	
		catch (MalformedURLException mfe) {
			System.out.println(mfe.toString());
		}
		catch (IOException ioe) {
			System.out.println(ioe.toString());
		}
		
		progressBar = new JProgressBar();
		statusLabel = new JLabel(LocalizedHandler.getSimpleMessage("CALENDAR_START"));
		statusLabel.setOpaque(true);
		statusLabel.setBackground(new Color(120,150,220));
		statusLabel.setForeground(Color.WHITE);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setFont(new Font("Dialog", Font.BOLD, 24));
		progressBar.setPreferredSize(new Dimension(100, 20));
		// Indeterminate until the polling thread posts its first real progress value.
		progressBar.setIndeterminate(true);
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		getContentPane().add(statusLabel, BorderLayout.CENTER);
		getContentPane().add(progressBar,BorderLayout.SOUTH);

		// Polls every 50 ms until the updater reports ready; each update is posted with
		// invokeLater because Swing components must be changed on the event thread. An interrupt
		// is registered and polling continues.
		new Thread() {
			public void run() {
				while (updater.isReady() == false) {
					SwingUtilities.invokeLater(() -> {
						statusLabel.setText(updater.getStatusText());
						progressBar.setIndeterminate(false);
						progressBar.setValue(updater.getStatusProgress());
						// Near the end the bar switches back to animation: a progress of 97 shows
						// an indeterminate bar, while 60 shows a bar at 60.
						if (progressBar.getValue() >= 95)
							progressBar.setIndeterminate(true);
					});
					try {
						sleep(50);
					}
					catch (InterruptedException ie)
					{
						Registry.registerException(ie);
					}
				}
			}
		}.start();
	}

	/**
	 * Set in createLoadingGUI and read later in createAndShowGUI and the polling thread.
	 */
	JProgressBar progressBar;
	JLabel statusLabel;
	
	/**
	 * Called on the event thread after the connector thread's startup request. In BorderLayout, adding
	 * the panel at CENTER takes the label's place in the layout, but the label stays a child, so
	 * it is also hidden. validate is needed after changing children so the new layout is applied.
	 */
	void createAndShowGUI(ScheduleModelUpdater updater) {
		
		ClientGUIPanel panel = new ClientGUIPanel(updater);
		// Adds the glass pane's mouse listeners, so drag feedback starts only once the panel
		// exists.
		glassPane.setDragController(panel.getDragController());
		// client is ready update loading screen
		statusLabel.setVisible(false);
		// The bar sits at SOUTH and is removed outright, so the panel fills the whole area.
		getContentPane().remove(progressBar);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().validate();
		getContentPane().repaint();
		
	}

	
	/**
	 * Runs the blocking startup request off the event thread and builds the GUI only after it
	 * returns.
	 */
	class ConnectorThread extends Thread {
		private final ScheduleModelUpdater m_updater;

		public void stopMeNow ()
		{
			// Delegates to the updater, which is what init stops when it replaces an older
			// connector.
			m_updater.stopMeNow();
		}
		
		ConnectorThread(ScheduleModelUpdater updater) {
			m_updater = updater;
		}
		
		public void run() {
			// removing all change listeners from Cache
			DBModel.removeListeners();		
			
			m_updater.doStartupRequest();
			// The panel is built on the event thread, after the startup request has finished.
			SwingUtilities.invokeLater(() -> createAndShowGUI(m_updater));
		}
	}
	
	
	/**
	 * Paints the drag preview above the content pane, using rectangles supplied by the drag
	 * controller.
	 */
	class AlphaGlassPane extends JComponent {
		private static final long serialVersionUID = 1L;
		OrderDragController m_dragController;
		OrderDragController.DragShapeSet m_shapeSet;
		
		public void setDragController (OrderDragController controller)
		{
			m_dragController = controller;
			m_dragController.attachGlassPane(this);
			
			m_shapeSet = new OrderDragController.DragShapeSet();
			MAdapter ma = new MAdapter();
			addMouseListener(ma);
			addMouseMotionListener(ma);
		}
		
	    public AlphaGlassPane() {
	    }

	    protected void paintComponent(Graphics g) {
	        Graphics2D g2 = (Graphics2D)g;

	        // Gray with alpha 200 of 255, so the content shows faintly through the drag shapes.
	        g2.setColor(new Color(200, 200, 200, 200));
	        
	        // Both rectangles are converted from the drag source's coordinates to the glass
	        // pane's; drawing is skipped only when bounds is null, and movedBounds may still be
	        // null.
	        Rectangle bounds = translate( m_dragController.getShapeBounds(), m_dragController.getSourceComponent() );
	        
	        Rectangle movedBounds = translate( m_dragController.getMovedBounds(), m_dragController.getSourceComponent() );
	        
	        if (bounds != null)
	        	m_dragController.drawComponents(g2, bounds, movedBounds);
	    }
	    
	    private Rectangle translate( Rectangle r, Component source )
	    {
	    	Rectangle translated = null;
	    	// Returns null when the rectangle or the source is missing, which paintComponent
	    	// treats as nothing to draw.
	    	if (r != null && source != null)
	    	{
	    		Point p = SwingUtilities.convertPoint(source, r.getLocation(), this);
	    		translated = new Rectangle(p.x, p.y, r.width, r.height);
	    	}
	    	
	    	return translated;
	    }
	    
	    class MAdapter extends MouseAdapter {

	        public void mouseReleased(MouseEvent e) { 
	        	// Resets the move cursor set during dragging before the pane is hidden.
	        	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        	redispatchMouseEvent(e); 
	        }

	        public void mouseDragged(MouseEvent e) { 

	        	if (m_dragController != null)
	        		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	        	
	        	// Repaints on every drag step so the preview follows the mouse.
	        	glassPane.repaint();    	
	        	
	        }
	    }

	    /**
	     * Looks up the deepest content component under the point, using glass pane coordinates as
	     * content pane coordinates. If one is found, the pane repaints and hides itself; the event
	     * is not passed on.
	     */
	    void redispatchMouseEvent(MouseEvent e) {  
	    	Point glassPanePoint = e.getPoint();
	    	Component component = SwingUtilities.getDeepestComponentAt(getContentPane(), glassPanePoint.x, glassPanePoint.y);

	    	if (component != null) {

	    		repaint();
	    		setVisible(false);
	    	}
	    }
	}
	
	/**
	 * Connects the Dispatcher interface to this applet's context and parameters.
	 */
	class AppletDispatcher implements Dispatcher {
		// Implements the redirectTo method of Dispatcher interface.
		public void redirectTo(String url) {
			try {
				// Needs an absolute URL; a malformed string is registered and no navigation takes
				// place.
				URL new_url = new URL(url);
				getAppletContext().showDocument(new_url);
			} catch (MalformedURLException mex) {
				Registry.registerException(mex);
			}
		}

		// Implements the getParameter method of Dispatcher interface.
		public String getParameter(String name) {
			// The qualified this reaches the applet's getParameter instead of calling this method
			// again.
			return ClientGUIApplet.this.getParameter(name);
		}
	}
	
	/**
	 * Clears the DBModel init flag, shows an optional modal notice that blocks until dismissed,
	 * then loads the scheduler page.
	 */
	public void restart(boolean showNotice)
	{
		// reset the DBModel's static initialization flag
		DBModel.setInitialized( false );
		
		if (showNotice)
			JOptionPane.showConfirmDialog(this,
				"Configuration on server changed, calendar view will now restart.",
				"Restart needed",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE);
		
		// With server base B and context C the target is B/scheduler/index.jsp?cContext=C; the
		// context is appended without encoding, and an empty context adds no query.
		String newURL = DBModel.getServerBase() + "/scheduler/index.jsp";
		// add the context parameter if one is set
		String context = DBModel.getContext();
		if (context != null && context.length() > 0)
		{
			newURL += "?cContext=" + context;
		}
		URL new_url;
		try {
			new_url = new URL(newURL);
			getAppletContext().showDocument(new_url);
		} catch (MalformedURLException e) {
			// A malformed URL is only printed, so the current page stays and no restart takes
			// place.
			e.printStackTrace();
		}
	}
	
}
