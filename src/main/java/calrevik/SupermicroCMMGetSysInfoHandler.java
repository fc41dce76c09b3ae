/*
 * Collects system information for a chassis node in two asynchronous steps. start fills the
 * firmware version and fixed descriptive fields, then requests the system GUID. The GUID reply is
 * stored, the FRU id of the record named "Middle Plane FRU" is looked up, and that FRU's product
 * serial number is requested. The serial becomes both asset tag and platform id, and the filled
 * NodeSysInfo goes to the external handler. An error at either step is forwarded with a null
 * result.
 */
package calrevik;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Iterator;

import ni.ipmilib.utils.IpmiSdr;

// Get GUID, serial number, firmware version and so on
public class SupermicroCMMGetSysInfoHandler implements NodeCommEventHandler	 {
	GetNodeSysInfoPhase phase;
	CalreVikImpl node;
	protected NodeCommEventHandler externalEventHandler;
	NodeSysInfo nodeSysInfo;
	
	public SupermicroCMMGetSysInfoHandler(NodeCommEventHandler eventHandler, CalreVikImpl pluginInstance) {
		externalEventHandler = eventHandler;
		node = pluginInstance;
	}

	public int start() {
		nodeSysInfo = new NodeSysInfo();
		
		//Fill FirmwareVersion
		byte[] firmwareVersion = node.commandExecutor.getIpmiInstance().getFirmwareVersion();
		// The major byte is followed by a two-digit minor, so bytes {1, 5} give "1.05".
		nodeSysInfo.nodeFirmwareVer = firmwareVersion[0] + "." + String.format("%02d",firmwareVersion[1]);
		nodeSysInfo.nodeDesc = "Supermicro CMM Chassis";
		nodeSysInfo.deviceModel = "Supermicro CMM";
		nodeSysInfo.deviceType = "Enclosure";
		
		// phase is set before the request so its reply is handled as a GUID.
		phase = GetNodeSysInfoPhase.GET_GUID;
		node.commandExecutor.getIpmiInstance().getSystemGuid(this);
		
		node.setModel(nodeSysInfo.deviceModel);
		
		return 0;
	}

	@Override
	public int handleEvent(Object result, Throwable e) {
		if (e != null) {
			PluginLogger.error("Fail to get sysinfo at phase " + phase.toString() + " with exception: " + e.getMessage());
			externalEventHandler.handleEvent(null, e);	
			return 0;
		}
		
		switch(phase) {
		case GET_GUID:
			try {
				nodeSysInfo.systemGuid = (String) result;
			} catch (Exception e1) {
				PluginLogger.error("Convert Guid failed with exception: " + e1.getMessage());
				externalEventHandler.handleEvent(null, e1);	
				return 0;
			}
			
			phase = GetNodeSysInfoPhase.GET_SERIAL_NUMBER;
			try {
				// FRU id 1 is used when no record matches. If several records match, the last one
				// iterated wins.
				byte deviceId = 1;
				//Get Middle Plane FRU deviceid
				Iterator<IpmiSdr> sdrIterator = node.commandExecutor.getIpmiInstance().getSdrHashSet().iterator();
				IpmiSdr sdr = null;
				while (sdrIterator.hasNext()) {
					sdr = sdrIterator.next();
					if (sdr.getRecordType() != 0x11) continue;
					if((sdr.getDeviceString() != null) 
							&& sdr.getDeviceString().equalsIgnoreCase("Middle Plane FRU")) {
						deviceId = sdr.getFruDeviceId();
					}	
				}
				
				node.commandExecutor.getIpmiInstance().getProductSerialNumber(deviceId, this);
			} catch (Exception e1) {
				PluginLogger.error("Get production serial number failed with exception: " + e1.getMessage());
				externalEventHandler.handleEvent(null, e1);	
				return 0;
			}
			
			break;
		case GET_SERIAL_NUMBER:
			String serialNumber = null;
			try {
				// A result that is not a String makes the cast fail, and the serial stays null,
				// which is reported as a failure.
				serialNumber = (String) result;
			}catch (Throwable e1) {
				PluginLogger.error("Convert serial number failed with exception: " + e1.getMessage());
				serialNumber = null;
			}
			
			if(serialNumber != null) {
				// The same serial fills both the asset tag and the platform id.
				nodeSysInfo.assetTag = serialNumber;
				nodeSysInfo.nodePlatformId = serialNumber;
				externalEventHandler.handleEvent(nodeSysInfo, null);	
			}
			else {
				externalEventHandler.handleEvent(null, new PluginOperationFailedException("Get invalid serialNumber"));
			}
			
			break;
		default:
			externalEventHandler.handleEvent(null, new PluginOperationFailedException("invalid get node sys info phase"));
		}
		return 0;
	}

}
