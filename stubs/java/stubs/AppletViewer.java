// Stand-in for the browser's Java plug-in: starts the scheduler server stand-in, shows the applet
// in a frame as the page would, gives it its stub and context, and calls restart as the page's
// JavaScript does when a line "restart" comes on standard input.
package stubs;

import com.hs.erad.client.ClientGUIApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletViewer {

	public final ClientGUIApplet m_applet = new ClientGUIApplet();
	public final JFrame m_frame = new JFrame("Scheduling calendar");
	public final List<URL> m_shownDocuments = new CopyOnWriteArrayList<>();

	/**
	 * Shows the applet of the page http://localhost:port/scheduler/index.jsp, with parameters
	 * given as name=value, and calls its init and start.
	 */
	public AppletViewer(int port, String... params) throws Exception {
		URL codeBase = new URL("http://localhost:" + port + "/scheduler/");
		URL documentBase = new URL(codeBase, "index.jsp");
		Map<String, String> values = new HashMap<>();
		for (String param : params)
			values.put(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
		Object host = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletStub.class, AppletContext.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDocumentBase":
						return documentBase;
					case "getCodeBase":
						return codeBase;
					case "getParameter":
						return values.get(args[0]);
					case "getAppletContext":
						return proxy;
					case "isActive":
						return true;
					case "showDocument":
						System.out.println("showDocument: " + args[0]);
						m_shownDocuments.add((URL) args[0]);
					}
					return null;
				});
		m_applet.setStub((AppletStub) host);
		SwingUtilities.invokeAndWait(() -> {
			m_frame.add(m_applet);
			m_frame.setSize(1200, 640);
			m_frame.setVisible(true);
		});
		m_applet.init();
		m_applet.start();
		m_frame.validate();
	}

	public static void main(String[] args) throws Exception {
		SchedulerServer server = SchedulerServer.start(0);
		System.out.println("Server: http://localhost:" + server.getPort() + "/scheduler/");
		new AppletViewer(server.getPort(), args).m_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
			if (line.trim().equals("restart"))
				ClientGUIApplet.INSTANCE.restart(true);
	}
}
