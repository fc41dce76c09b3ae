// Stand-in for the merge library's capability merge: after n answers, the first error if any, else the union.
package ni.util;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class MergeCapabilityEventHandler implements NodeCommEventHandler {
	private final NodeCommEventHandler handler;
	private int remaining;
	private Throwable firstError;
	private final NodeCapabilities union = new NodeCapabilities();

	public MergeCapabilityEventHandler(NodeCommEventHandler handler, int answers) {
		this.handler = handler;
		this.remaining = answers;
	}

	@Override
	public synchronized int handleEvent(Object result, Throwable error) {
		if (error != null && firstError == null) {
			firstError = error;
		} else if (result != null) {
			for (NodeCapabilityType type : ((NodeCapabilities) result).getCapabilities()) {
				union.addCapability(type);
			}
		}
		if (--remaining == 0) {
			handler.handleEvent(firstError == null ? union : null, firstError);
		}
		return 0;
	}
}
