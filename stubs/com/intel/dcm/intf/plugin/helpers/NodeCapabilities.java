// Stand-in for the host's capability set of a node.
package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;
import java.util.Set;

public class NodeCapabilities {
	private final Set<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

	public void addCapability(NodeCapabilityType type) {
		capabilities.add(type);
	}

	public void removeCapability(NodeCapabilityType type) {
		capabilities.remove(type);
	}

	public boolean isCapabilitySupported(NodeCapabilityType type) {
		return capabilities.contains(type);
	}

	public Set<NodeCapabilityType> getCapabilities() {
		return capabilities;
	}
}
