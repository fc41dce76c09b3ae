// Stand-in for the Redfish library's system information callback: passes the result on.
package ni.redfishlib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.webpageinteractionlib.WebpageInteractionContext;

public class GetNodeSysInfoListenersCallbackHandler implements NodeCommEventHandler {
	private final NodeCommEventHandler handler;

	public GetNodeSysInfoListenersCallbackHandler(RedfishPluginImpl redfish, WebpageInteractionContext web,
			NodeCommEventHandler listener, NodeCommEventHandler handler) {
		this.handler = handler;
	}

	@Override
	public int handleEvent(Object result, Throwable error) {
		return handler.handleEvent(result, error);
	}
}
