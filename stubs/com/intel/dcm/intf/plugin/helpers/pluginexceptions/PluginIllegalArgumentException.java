// Stand-in for the host's exception for a bad argument.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginIllegalArgumentException extends Exception {
	public PluginIllegalArgumentException() {
	}

	public PluginIllegalArgumentException(String message) {
		super(message);
	}
}
