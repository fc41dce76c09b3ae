package calrevik;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

// Open the IPMI session and keep the plugin's connected flag in step with it
public class SupermicroCMMConnectHandler implements NodeCommEventHandler {
	CalreVikImpl node;
	protected NodeCommEventHandler externalEventHandler;

	public SupermicroCMMConnectHandler(NodeCommEventHandler eventHandler, CalreVikImpl pluginInstance) {
		externalEventHandler = eventHandler;
		node = pluginInstance;
	}

	/**
	 * Starts the session; the outcome arrives through handleEvent.
	 */
	public int start() {
		node.commandExecutor.getIpmiInstance().connect(this);
		return 0;
	}

	/**
	 * Reports (true, null) once the session is open, or (false, error) with the flag cleared.
	 */
	@Override
	public int handleEvent(Object result, Throwable e) {
		if (e != null) {
			PluginLogger.error("[" + node.bmcAddress + "], connect failed with exception: " + e.getMessage());
			node.connected.set(false);
			externalEventHandler.handleEvent(false, e);
			return 0;
		}
		node.connected.set(true);
		externalEventHandler.handleEvent(true, null);
		return 0;
	}
}
