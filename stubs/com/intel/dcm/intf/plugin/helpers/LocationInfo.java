// Stand-in for the host type LocationInfo, which the plug-in only passes through.
package com.intel.dcm.intf.plugin.helpers;

public class LocationInfo {
}
