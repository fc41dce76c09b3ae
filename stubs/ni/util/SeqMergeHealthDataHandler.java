// Stand-in for the merge library's health merge: the IPMI map, then each source's map added in turn.
package ni.util;

import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeqMergeHealthDataHandler implements NodeCommEventHandler {
	private final NodeCommEventHandler handler;
	private final NodeMonitoring[] sources;
	private final Map<Object, Object> health = new LinkedHashMap<>();
	private int next = 0;

	public SeqMergeHealthDataHandler(NodeCommEventHandler handler, NodeMonitoring[] sources) {
		this.handler = handler;
		this.sources = sources;
	}

	@Override
	public int handleEvent(Object result, Throwable error) {
		if (error != null) {
			return handler.handleEvent(null, error);
		}
		if (result != null) {
			health.putAll((Map<?, ?>) result);
		}
		if (next == sources.length) {
			return handler.handleEvent(health, null);
		}
		try {
			sources[next++].getHealthData(this);
		} catch (Exception e) {
			return handler.handleEvent(null, e);
		}
		return 0;
	}
}
