// Stand-in for the host's monitoring interface: the calls the merge code makes on a monitoring source.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

public interface NodeMonitoring {
	void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getInventoryInformationMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
