// Stand-in for the scheduler web server: serves the applet's settings from src/main/webapp and
// its lists from stubs/data over HTTP on localhost, and keeps the orders in memory so that a
// reschedule changes them until the server stops.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchedulerServer {

	private static final Path WEBAPP = Path.of("src/main/webapp");
	private static final Path DATA = Path.of("stubs/data");

	private final HttpServer m_server;
	private final List<String> m_orders;

	private SchedulerServer(int port) throws IOException {
		m_orders = Files.readAllLines(DATA.resolve("orders.tsv"));
		m_server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		m_server.createContext("/scheduler/", this::handle);
		m_server.start();
	}

	public static SchedulerServer start(int port) throws IOException {
		return new SchedulerServer(port);
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/scheduler/".length());
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		String body;
		if (name.equals("getconfig.jsp"))
			body = read(WEBAPP.resolve(query.get("cFileName")));
		else if (name.equals("data.jsp"))
			body = data(query);
		else
			body = read(WEBAPP.resolve(name));
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String read(Path path) throws IOException {
		return Files.isRegularFile(path) ? Files.readString(path) : null;
	}

	private synchronized String data(Map<String, String> query) throws IOException {
		String type = query.get("cType");
		if (type.equals("orders"))
			return String.join("\n", m_orders) + "\n";
		if (!type.equals("reschedule"))
			return read(DATA.resolve(type + ".tsv"));
		for (int i = 1; i < m_orders.size(); i++) {
			String[] fields = m_orders.get(i).split("\t", -1);
			if (fields[0].equals(query.get("cOrderId"))) {
				fields[1] = query.get("cDate");
				m_orders.set(i, String.join("\t", fields));
				return m_orders.get(0) + "\n" + m_orders.get(i) + "\n";
			}
		}
		return null;
	}
}
