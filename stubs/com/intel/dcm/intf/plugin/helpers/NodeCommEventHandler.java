// Stand-in for the host's callback: every result or error of the plug-in arrives here.
package com.intel.dcm.intf.plugin.helpers;

public interface NodeCommEventHandler {
	int handleEvent(Object result, Throwable error);
}
