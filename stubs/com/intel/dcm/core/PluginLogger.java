// Stand-in for the host's plug-in log: errors go to standard error.
package com.intel.dcm.core;

public class PluginLogger {
	public static void error(String message) {
		System.err.println("ERROR " + message);
	}
}
