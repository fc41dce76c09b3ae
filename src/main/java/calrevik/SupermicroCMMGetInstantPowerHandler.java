package calrevik;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.LinkedList;
import java.util.List;

import ni.dcmilib.Dcmi10CommandExecutor;
import ni.dcmilib.Dcmi10EventHandler;
import ni.ipmilib.utils.IpmiSdr;

/**
 * Instantaneous power of the chassis: the sum in watts of every power sensor, read one after the
 * other in sensor-number order.
 */
public class SupermicroCMMGetInstantPowerHandler extends Dcmi10EventHandler {
	CalreVikImpl pluginInstance;
	private List<Integer> powerSensorNums = new LinkedList<Integer>();
	private double totalWatts = 0;

	public SupermicroCMMGetInstantPowerHandler(NodeCommEventHandler userCallback, Dcmi10CommandExecutor commands, CalreVikImpl pluginInstance) {
		super(userCallback, commands);
		this.pluginInstance = pluginInstance;
	}

	/**
	 * Collects the full sensor records whose base unit is Watts (0x06), then reads the first.
	 */
	public void issueCommand() throws PluginIllegalArgumentException {
		for (IpmiSdr sdr : commandExecutor.getIpmiInstance().getSdrHashSet()) {
			if (sdr.getRecordType() == 0x01 && sdr.getBaseUnit() == 0x06) {
				powerSensorNums.add(sdr.getSensorNumber());
			}
		}
		if (powerSensorNums.isEmpty()) {
			PluginLogger.error("[" + commandExecutor.getIPAddress() + "], no power sensor in the sensor data records");
			scheduleUserCallback(userCallback, null, new PluginOperationFailedException("no power sensor"));
			return;
		}
		powerSensorNums.sort((m, n) -> m - n);
		commandExecutor.getIpmiInstance().getSensorReading(powerSensorNums.remove(0), this);
	}

	/**
	 * Adds each reading; a failed reading ends the request with its error.
	 */
	@Override
	public int handleEvent(Object result, Throwable e) {
		if (e != null) {
			PluginLogger.error("[" + commandExecutor.getIPAddress() + "], Failed when getSensorReading with exception: " + e.getMessage());
			scheduleUserCallback(userCallback, null, e);
			return 0;
		}
		totalWatts += (Double) result;
		if (!powerSensorNums.isEmpty()) {
			commandExecutor.getIpmiInstance().getSensorReading(powerSensorNums.remove(0), this);
		} else {
			scheduleUserCallback(userCallback, totalWatts, null);
		}
		return 0;
	}
}
