// Stand-in for the host's power control policy: a power limit in watts.
package com.intel.dcm.intf.plugin.helpers;

public class ControlPolicy {
	public int powerLimit;

	public ControlPolicy(int powerLimit) {
		this.powerLimit = powerLimit;
	}
}
