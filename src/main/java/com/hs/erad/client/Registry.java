package com.hs.erad.client;

/**
 * Reports caught exceptions by printing their stack trace to standard error.
 */
public class Registry {

	public static void registerException(Exception e) {
		e.printStackTrace();
	}
}
