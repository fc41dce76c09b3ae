// Stand-in for the host's exception for an operation the platform lacks.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginUnsupportedOperationException extends RuntimeException {
	public PluginUnsupportedOperationException(String message) {
		super(message);
	}
}
