package calrevik;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.dcmilib.Dcmi10CommandExecutor;
import ni.dcmilib.Dcmi10EventHandler;
import ni.ipmilib.utils.IpmiSdr;

/**
 * Reads the CMM temperature in degrees C from its thermal sensor. The sensor number is looked up
 * once and kept in the plugin's thermalSensorNum until disconnect resets it.
 */
public class SupermicroCMMGetThermalReadingEventHandler extends Dcmi10EventHandler {
	CalreVikImpl pluginInstance;

	public SupermicroCMMGetThermalReadingEventHandler(NodeCommEventHandler userCallback, Dcmi10CommandExecutor commands, CalreVikImpl pluginInstance) {
		super(userCallback, commands);
		this.pluginInstance = pluginInstance;
	}

	/**
	 * Takes the lowest-numbered temperature sensor (full record, sensor type 0x01) when none is
	 * known yet, then reads it.
	 */
	public void issueCommand() throws PluginIllegalArgumentException {
		if (pluginInstance.thermalSensorNum == -1) {
			for (IpmiSdr sdr : commandExecutor.getIpmiInstance().getSdrHashSet()) {
				if (sdr.getRecordType() == 0x01 && sdr.getSensorType() == 0x01
						&& (pluginInstance.thermalSensorNum == -1 || sdr.getSensorNumber() < pluginInstance.thermalSensorNum)) {
					pluginInstance.thermalSensorNum = sdr.getSensorNumber();
				}
			}
			if (pluginInstance.thermalSensorNum == -1) {
				PluginLogger.error("[" + commandExecutor.getIPAddress() + "], no thermal sensor in the sensor data records");
				scheduleUserCallback(userCallback, null, new PluginOperationFailedException("no thermal sensor"));
				return;
			}
		}
		commandExecutor.getIpmiInstance().getSensorReading(pluginInstance.thermalSensorNum, this);
	}

	@Override
	public int handleEvent(Object result, Throwable e) {
		if (e != null) {
			PluginLogger.error("[" + commandExecutor.getIPAddress() + "], Failed when getSensorReading with exception: " + e.getMessage());
			scheduleUserCallback(userCallback, null, e);
		} else {
			scheduleUserCallback(userCallback, result, null);
		}
		return 0;
	}
}
