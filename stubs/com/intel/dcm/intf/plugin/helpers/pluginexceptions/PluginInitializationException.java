// Stand-in for the host's exception for a plug-in that can't be set up.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginInitializationException extends Exception {
	public PluginInitializationException(String message) {
		super(message);
	}
}
