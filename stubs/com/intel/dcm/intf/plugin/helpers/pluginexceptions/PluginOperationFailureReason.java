// Stand-in for the host's reasons of a failed operation.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public enum PluginOperationFailureReason {
	WRONG_PRECONFIG_CONNECTOR
}
