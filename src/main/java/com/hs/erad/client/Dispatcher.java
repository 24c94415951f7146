package com.hs.erad.client;

/**
 * Navigates the host to a URL and reads named applet parameters.
 */
public interface Dispatcher {

	void redirectTo(String url);

	String getParameter(String name);
}
