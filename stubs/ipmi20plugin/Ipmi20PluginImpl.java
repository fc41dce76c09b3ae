// Stand-in for the host's IPMI 2.0 plug-in base class: the fields and helpers its plug-ins use.
package ipmi20plugin;

import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.*;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.net.InetAddress;
import java.util.List;
import java.util.Properties;

import ni.ipmilib.Ipmi20CommandExecutor;
import ni.redfishlib.RedfishPluginImpl;

public abstract class Ipmi20PluginImpl implements NodeMonitoring {
	protected Ipmi20CommandExecutor ipmi = new Ipmi20CommandExecutor();
	protected NodeCapabilities nodeCaps = new NodeCapabilities();
	protected RedfishPluginImpl redfishInstance;
	/** The host setting that keeps the Redfish side on. */
	protected boolean enableInventoryRedfishMonitoring = Boolean.getBoolean("enableInventoryRedfishMonitoring");
	private String model;
	/** The host's preconfiguration of this device: its MODEL and the CONNECTOR class meant for it. */
	private Properties context = new Properties();

	public Ipmi20PluginImpl() {
		redfishInstance = new RedfishPluginImpl();
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setContext(Properties context) {
		this.context = context;
	}

	public String getModelfromContext() {
		return context.getProperty("MODEL");
	}

	/** True when the host preconfigured this device for another connector. */
	public boolean ignoreConnector() {
		String connector = context.getProperty("CONNECTOR");
		return connector != null && !connector.equals(getClass().getName());
	}

	/** Makes the Redfish instance again if it was dropped, then asks it for its capabilities. */
	protected void connectRedfish(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (redfishInstance == null) {
			redfishInstance = new RedfishPluginImpl();
		}
		redfishInstance.getNodeCapabilities(nceh);
	}

	public abstract void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException;
	public abstract void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException;
	public abstract void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId) throws PluginIllegalArgumentException;
	public abstract void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId) throws PluginIllegalArgumentException;
	public abstract void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException;
	public abstract void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException;
	public abstract void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getAllSensorData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void setSensorsThreshold(List<UnhealthySensorThresholdData> sensorThresholds);
	public abstract void getNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void setNodePowerControlPolicy(NodeCommEventHandler nceh, ControlPolicy cp) throws PluginIllegalArgumentException;
	public abstract void removeNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void setNodePowerDrawRange(NodeCommEventHandler nceh, PowerDrawRange pdr) throws PluginIllegalArgumentException;
	public abstract void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException;
	public abstract void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodeTempHealthSensorMeasurement( NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException;
	public abstract void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException;
	public abstract void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException;
	public abstract void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException;
	public abstract void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) throws PluginIllegalArgumentException;
	public abstract void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;
	public abstract void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;
	public abstract void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) throws PluginIllegalArgumentException;
	public abstract void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException;
	public abstract PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException;
	public abstract byte[] getNodeSNMPEngineID();
	public abstract void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) throws PluginIllegalArgumentException;
	public abstract void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException;
	public abstract void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	public abstract void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException;
}
