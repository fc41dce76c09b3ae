// Stand-in for the host's group management interface.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

public interface GroupMgmt {
	void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getNodesInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	String getGroupedNodePropertyNameForID();

	String disableGroupPolicyMgmt(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getEnclosuresInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
