// Stand-in for the host's capability types.
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
	INSTANT_POWER, THERMAL, MONITORING_HEALTH_CAPABILITY
}
