/*
 * Determines which capabilities a chassis node supports and reports them to the user callback.
 * issueCommand adds instant power and, when component health monitoring initialises for the model,
 * health monitoring, then requests DCMI sensor info. handleEvent and onRecvSensorInfo form a state
 * machine on currentPhase. A DCMI answer with a positive sensor byte adds THERMAL and finishes.
 * Otherwise the handler falls back to IPMI node capabilities, and when those include thermal it
 * takes a reading, removing THERMAL again if sensor scanning is reported disabled. The
 * NodeCapabilities passed in is changed in place and is the object handed to the callback.
 */
package calrevik;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.dcmilib.Dcmi10CommandExecutor;
import ni.dcmilib.Dcmi10EventHandler;
import ni.dcmilib.Dcmi10IpmiPayloadRequest;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class SupermicroCMMGetNodeCapabilitiesHandler extends Dcmi10EventHandler {
	CalreVikImpl pluginInstance;
	/**
	 * The default instance is replaced by the constructor argument, so results accumulate in the
	 * caller's object.
	 */
	NodeCapabilities capabilities = new NodeCapabilities();
	int currentPhase;

	public SupermicroCMMGetNodeCapabilitiesHandler(NodeCommEventHandler userCallback, Dcmi10CommandExecutor commands, CalreVikImpl pluginInstance,
			NodeCapabilities nodeCaps) {
		super(userCallback, commands);
		this.pluginInstance = pluginInstance;
		this.capabilities = nodeCaps;
	}

	/**
	 * INSTANT_POWER is added before any query, so it is reported on every success path. Failures
	 * while issuing the first request go to the user callback rather than being thrown.
	 */
	public void issueCommand() throws PluginIllegalArgumentException {
		//add INSTANT_POWER 
		this.capabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
		
		//check the thermal sensor from sensor data record
		currentPhase = 0;
		try {
			// Health monitoring is added only when initialisation succeeds for the model stored on
			// the plugin instance.
			if (this.commandExecutor.getIpmiInstance().initComponentHealthMonitor(this.pluginInstance.getModel())){
				this.capabilities.addCapability(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY);
			}
			
			// If the sensor data record supports thermal sensor, run get sensor info to get instant thermal reading.
			commandExecutor.getDcmiSensorInfo((byte) 0x01, (byte) 0x40, (byte) 0x00, (byte) 0x00, this);
			
		} catch (Exception e) {
			PluginLogger.error("[" + this.commandExecutor.getIPAddress() + "], Failed when getDcmiSensorInfo result with exception: " + e.getMessage());
			this.scheduleUserCallback(this.userCallback, null, e);
		}		
	}

	/*
	 *  currentPhase:
	 *  0: means check if the thermal sensor is supported, supported means the sensor needs to be monitored in the thermal sensor record
	 *  1: means check if the IPMI capabilities support Thermal
	 *  2: If there are packaged thermal sensor support, but the packaged thermal sensor is disabled, then remove the thermal capability 
	 */
	@Override
	public int handleEvent(Object result, Throwable e) {
		switch (currentPhase) {
		case 0:
			// In phase 0 a failed DCMI query is not fatal; the handler switches to the IPMI
			// capability check instead.
			if (e != null) {
				currentPhase = 1;
				
				// check the thermal sensor from IPMI Capabilities
				try {
					this.commandExecutor.getIpmiInstance().getNodeCapabilities(this);
				} catch (Exception e1) {
					PluginLogger.error("[" + this.commandExecutor.getIPAddress() + "], Failed when getNodeCapabilities result with exception: " + e1.getMessage());
					this.scheduleUserCallback(this.userCallback, null, e1);
				}				
			} else {
				if (result == null) {
					PluginLogger.error("[" + this.commandExecutor.getIPAddress() + "], get invalid response data from getNodeCapabilities");
					this.scheduleUserCallback(this.userCallback, null, new PluginOperationFailedException("invalide response data"));			
				} else {
					onRecvSensorInfo((IpmiPayloadResponse)result);
				}
			}
			
			break;
		case 1: 
			// A failure of the IPMI capability query ends the sequence with that error.
			if (e != null) {
				this.scheduleUserCallback(this.userCallback, null, e);
				PluginLogger.error("[" + this.commandExecutor.getIPAddress() + "], Failed when onRecvSensorInfo() with exception: " + e.getMessage());
			} else if (result == null) {
				PluginLogger.error("[" + this.commandExecutor.getIPAddress() + "], get invalid response data from onRecvSensorInfo");
				this.scheduleUserCallback(this.userCallback, null, new PluginOperationFailedException("invalide response data"));			
			} else {
				NodeCapabilities ipmiNodeCapabilities = (NodeCapabilities)result;
				if (ipmiNodeCapabilities.isCapabilitySupported(NodeCapabilityType.THERMAL)) {
					this.capabilities.addCapability(NodeCapabilityType.THERMAL);
					// The plugin is told to use IPMI thermal readings, because thermal support
					// here comes from IPMI rather than DCMI.
					this.pluginInstance.setUsingIpmiThermalReading(true);
					
					// if thermal sensor support, get current reading
					currentPhase = 2;
					// Only the error from this measurement is examined in phase 2; the reading
					// itself is not used.
					this.commandExecutor.getIpmiInstance().getMeasurement(NodeCapabilityType.THERMAL, this);			
				} else {
					// no thermal support, report the capabilities found so far
					scheduleUserCallback(userCallback, this.capabilities, null);
				}
			}
			
			break;
		case 2: 
			// check if the thermal reading is disabled
			if (e != null && e instanceof PluginOperationFailedException 
					&& ((((PluginOperationFailedException)e).getOperationFailureCompletionCode() == -53)
							|| (e.getMessage().contains("sensor scanning is disabled")))) {
				this.capabilities.removeCapability(NodeCapabilityType.THERMAL);
			}
			scheduleUserCallback(userCallback, this.capabilities, null);
			break;
		}
	
		return 0;
	}

	/**
	 * A response that does not report successful completion ends the sequence with an error. The
	 * payload is used only when its first byte equals DCMI_EXT_ID and it holds at least 5 bytes.
	 */
	public void onRecvSensorInfo(IpmiPayloadResponse rspMsg){				
		
		try {
			rspMsg.verifySuccessfulCompletion();
	  	}catch(PluginOperationFailedException pe)	{
			this.scheduleUserCallback(this.userCallback, null, pe);	
			return;
		}
		
		byte[] data = rspMsg.getAddData();
	
		if((data != null) && (data[0] == Dcmi10IpmiPayloadRequest.DCMI_EXT_ID) && (data.length >= 5)){		
			// A positive second byte adds THERMAL and finishes at once. Zero, or a byte at 0x80 or
			// above (negative as a signed byte), falls back to the IPMI check.
			if(data[1] > 0){				
				capabilities.addCapability(NodeCapabilityType.THERMAL);
				this.scheduleUserCallback(this.userCallback, capabilities, null);
			} else {
				// currentPhase must be set before the request so that its reply is routed to the
				// IPMI capability branch.
				currentPhase = 1;
				try {
					this.commandExecutor.getIpmiInstance().getNodeCapabilities(this);
				} catch (Exception e1) {
					PluginLogger.error("[" + this.commandExecutor.getIPAddress() + "], Failed when getNodeCapabilities result with exception: " + e1.getMessage());
					this.scheduleUserCallback(this.userCallback, null, e1);
				}
			}
		}
		else {	
			currentPhase = 1;
			try {
				this.commandExecutor.getIpmiInstance().getNodeCapabilities(this);
			} catch (Exception e1) {
				PluginLogger.error("[" + this.commandExecutor.getIPAddress() + "], Failed when getNodeCapabilities result with exception: " + e1.getMessage());
				this.scheduleUserCallback(this.userCallback, null, e1);
			}
		}
		
	}
}
