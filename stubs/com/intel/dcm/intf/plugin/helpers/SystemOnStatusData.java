// Stand-in for the host type SystemOnStatusData, which the plug-in only passes through.
package com.intel.dcm.intf.plugin.helpers;

public class SystemOnStatusData {
}
