// Stand-in for the host's power draw range of a node, in watts; -1 means unknown.
package com.intel.dcm.intf.plugin.helpers;

public class PowerDrawRange {
	public int minPower = -1;
	public int maxPower = -1;

	public void clearToDefault() {
		minPower = -1;
		maxPower = -1;
	}
}
