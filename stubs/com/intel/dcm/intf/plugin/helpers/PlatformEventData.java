// Stand-in for the host type PlatformEventData, which the plug-in only passes through.
package com.intel.dcm.intf.plugin.helpers;

public class PlatformEventData {
}
