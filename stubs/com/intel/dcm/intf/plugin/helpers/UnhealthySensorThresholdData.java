// Stand-in for the host's health threshold: a sensor whose reading is above it is unhealthy.
package com.intel.dcm.intf.plugin.helpers;

public class UnhealthySensorThresholdData {
	public String sensorName;
	public double threshold;

	public UnhealthySensorThresholdData(String sensorName, double threshold) {
		this.sensorName = sensorName;
		this.threshold = threshold;
	}
}
