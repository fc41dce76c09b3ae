// Stand-in for the DCMI library's base of command handlers.
package ni.dcmilib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public abstract class Dcmi10EventHandler implements NodeCommEventHandler {
	protected NodeCommEventHandler userCallback;
	protected Dcmi10CommandExecutor commandExecutor;

	public Dcmi10EventHandler(NodeCommEventHandler userCallback, Dcmi10CommandExecutor commandExecutor) {
		this.userCallback = userCallback;
		this.commandExecutor = commandExecutor;
	}

	protected void scheduleUserCallback(NodeCommEventHandler callback, Object result, Throwable error) {
		callback.handleEvent(result, error);
	}
}
