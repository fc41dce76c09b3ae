// Stand-in for the host's sampling period range, in seconds.
package com.intel.dcm.intf.plugin.helpers;

public class SamplingPeriod {
	public int minVal;
	public int maxVal;
}
