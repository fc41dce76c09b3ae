/*
 * Adapts a managed node reached over IPMI/DCMI, with optional Redfish and web-page sources, to the
 * plugin's node monitoring and group management interfaces. Every operation answers through a
 * NodeCommEventHandler callback. The supported ones build a handler object around the shared
 * Dcmi10CommandExecutor and start it. Most others route to unSupportFunction, which sends an
 * unsupported-operation error through the callback. setNodeProperties fills the BMC address,
 * credentials, cipher suite and timeout that connect later gives to the IPMI session.
 * getNodeCapabilities decides whether redfishInstance stays set, and the sysinfo, health and
 * inventory calls merge in Redfish data only when it is non-null.
 */
package calrevik;

import com.intel.dcm.intf.plugin.GroupMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.UnhealthySensorThresholdData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import ipmi20plugin.Ipmi20PluginImpl;

import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ni.dcmilib.Dcmi10CommandExecutor;
import ni.redfishlib.GetNodeSysInfoListenersCallbackHandler;
import ni.util.MergeCapabilityEventHandler;
import ni.util.SeqMergeHealthDataHandler;
import ni.util.SeqMergeInventoryDataHandler;
import ni.webpageinteractionlib.WebpageInteractionContext;

/**
 * Extends the IPMI 2.0 plugin; fields used but not declared here, such as ipmi, redfishInstance,
 * nodeCaps and enableInventoryRedfishMonitoring, are inherited. The group management methods shown
 * here either report unsupported through the callback or return null.
 */
public class CalreVikImpl extends Ipmi20PluginImpl implements GroupMgmt{


    /**
     * Web-page interaction context, created once per plugin instance and handed with
     * redfishInstance to the sysinfo callback handler.
     */
    protected WebpageInteractionContext webInstance = new WebpageInteractionContext();

    /**
     * Shared by all instances and filled by the static block with 10 and 3600.
     * getAvailablePowerSamplingPeriodsEx copies these bounds into a fresh object for each reply.
     */
    public static SamplingPeriod default_samPeriod = new SamplingPeriod();
    /**
     * Passed as a string, together with bmcAddress, to the IPMI session init in connect.
     */
    static final String RMCP_PORT = "623";
    protected String bmcAddress = "";
    protected String bmcUser = "";
    protected String bmcPassword = "";
    protected String bmcKey = "";
    protected String bmcMacAddress = "";
    protected String ipmiCipherSuite = "";
    /**
     * Default timeout given to the IPMI session in connect. setNodeProperties puts 3 back whenever
     * the timeout property is absent.
     */
    protected int timeout = 3;
    /**
     * connect reads this to skip re-initialising an open session. DisconnectHandler clears it when
     * the IPMI disconnect reports back.
     */
    AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Current power limit. -1 means no policy, which getNodePowerControlPolicy reports as a
     * failure, and disconnect resets it to -1.
     */
    AtomicInteger curLimit = new AtomicInteger(-1);
    /**
     * Passed as-is, not copied, by getNodePowerDrawRange for the whole-platform domain, and
     * restored to its defaults on disconnect.
     */
    PowerDrawRange powerDrawRange = new PowerDrawRange();
    int cycleCount = 0;
    AtomicBoolean isMonitoring = new AtomicBoolean(false);
    public Throwable powerExp = null;
    /**
     * -1 is the reset value, set both by the constructor and by disconnect.
     */
    public int thermalSensorNum = -1;

    /**
     * Chooses the source in getNodeThermalMeasurement: true uses the IPMI THERMAL measurement,
     * false the thermal reading handler.
     */
    private boolean usingIpmiThermalReading = false;

    
    /**
     * One static single-thread scheduler shared by all instances. It is created in the static
     * block and shut down by closeExecutor.
     */
    private static ScheduledThreadPoolExecutor powerMetricService = null;

    /**
     * Field initialisers run after the superclass constructor, so this executor wraps whatever
     * ipmi object the superclass has set by then. Every IPMI call in this class goes through it.
     */
    protected Dcmi10CommandExecutor commandExecutor = 
        new Dcmi10CommandExecutor(ipmi);

    
    
    
    
    static {
        // The only range reported for the whole platform: minimum 10, maximum 3600.
        default_samPeriod.minVal = 10;
        default_samPeriod.maxVal = 3600;
        // Remove-on-cancel drops a cancelled task from the work queue at once instead of keeping
        // it until its delay runs out.
        powerMetricService =  new ScheduledThreadPoolExecutor(1);
        powerMetricService.setRemoveOnCancelPolicy(true);
    }

    /**
     * Shared body of the unsupported operations. A null handler throws; otherwise the handler gets
     * a null result with an unsupported-operation error, so the caller hears back through the
     * callback rather than through an exception.
     */
    private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if(nceh == null){
            throw new PluginIllegalArgumentException();
        }
        nceh.handleEvent(null, new PluginUnsupportedOperationException("Not supported in this platform"));
    }

    public CalreVikImpl() {

        thermalSensorNum = -1;
    }
    /**
     * Optional - check if plugin will read thermal via IPMI.
     * @return using IPMI readings?
     */
    public boolean isUsingIpmiThermalReading() {
        return usingIpmiThermalReading;
    }


    /**
     * Takes effect on the next getNodeThermalMeasurement call; nothing else in this class reads
     * the flag.
     */
    public void setUsingIpmiThermalReading(boolean usingIpmiThermalReading) {
        this.usingIpmiThermalReading = usingIpmiThermalReading;
    }



    @Override
    public void connect(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException, PluginInitializationException{

        // Without a callback nothing could report the outcome, so the call stops here with an
        // exception before any session work.
        if(nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }

        // When ignoreConnector says this connector does not fit the device, the callback gets
        // false plus a WRONG_PRECONFIG_CONNECTOR failure, and the IPMI session is left untouched.
        if (this.ignoreConnector()) {
            nceh.handleEvent(false, new PluginOperationFailedException("The device [" +
                getModelfromContext() + "] can't be managed with this connector!",
                PluginOperationFailureReason.WRONG_PRECONFIG_CONNECTOR));
            return;
        }

        // The session gets its address, port and timeout only while not connected, so a repeated
        // connect keeps a live session. The authentication parameters below are applied on every
        // call.
        if(!connected.get()){
            commandExecutor.getIpmiInstance().init(this.bmcAddress, RMCP_PORT);
            commandExecutor.getIpmiInstance().setTimeout(this.timeout);
        }

        // The suite string comes from setNodeProperties, which sets AUTO when the key is absent.
        // AUTO, in any letter case, takes the overload with a boolean true. One of the listed
        // numbers is parsed and passed as an int. Any other text, such as 5, throws before the
        // connect handler starts.
        if (this.ipmiCipherSuite.equalsIgnoreCase("AUTO")) {
            commandExecutor.getIpmiInstance().setAuthenticationParams(this.bmcAddress,
                                                  this.bmcUser,
                                                  this.bmcPassword,
                                                  this.bmcKey, true);
        }
        else if (
                this.ipmiCipherSuite.equalsIgnoreCase("0") ||
                this.ipmiCipherSuite.equalsIgnoreCase("1") ||
                this.ipmiCipherSuite.equalsIgnoreCase("2") ||
                this.ipmiCipherSuite.equalsIgnoreCase("3") ||
                this.ipmiCipherSuite.equalsIgnoreCase("17")
                ) {
            commandExecutor.getIpmiInstance().setAuthenticationParams(this.bmcAddress,
                    this.bmcUser,
                    this.bmcPassword,
                    this.bmcKey, Integer.parseInt(this.ipmiCipherSuite));
        }
        else {
            throw new PluginIllegalArgumentException("Invalid ipmi sipher suite :" + this.ipmiCipherSuite);
        }

        // connect hands the rest of the work and the callback to this handler and returns without
        // calling the callback itself.
        SupermicroCMMConnectHandler supermicroConnectHandler = new SupermicroCMMConnectHandler(nceh, this);
        supermicroConnectHandler.start();

    }

    /**
     * Callback adapter for disconnect. start either answers at once or passes this object to the
     * IPMI disconnect as its callback, and handleEvent then relays that outcome to the wrapped
     * callback.
     */
    class DisconnectHandler implements NodeCommEventHandler{
        NodeCommEventHandler callback;
        @Override
        public int handleEvent(Object result, Throwable e) {
            // connected is cleared whatever the outcome, error or not, before the outer callback
            // is told. The result passed on is always null.
            connected.set(false);
            callback.handleEvent(null, e);
            return 0;
        }

        public void start(){
            // With no open session there is nothing to close, so the caller gets a null result and
            // no error straight away.
            if(!connected.get()) {
                callback.handleEvent(null,  null);
                return;
            }
            commandExecutor.getIpmiInstance().disconnect(this);
        }

        public DisconnectHandler(NodeCommEventHandler callback){
            this.callback = callback;
        }


    }

    @Override
    public void disconnect(NodeCommEventHandler nceh)
    throws PluginIllegalArgumentException {
        // Cached power state is reset before the session closes, so a later connect starts from
        // the defaults: limit -1 (no policy) and sensor number -1.
        powerDrawRange.clearToDefault();
        curLimit.set(-1);
        thermalSensorNum = -1;
        new DisconnectHandler(nceh).start();
    }


    /**
     * shutdownNow interrupts running tasks and drops queued ones. Nulling the field makes a second
     * call do nothing. Being static, it affects every instance.
     */
    public static void closeExecutor(){
        if (powerMetricService != null) {
            powerMetricService.shutdownNow();
            powerMetricService = null;
        }
    }



    // Thermal functions

    @Override
    public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        // Outlet thermal readings are not offered; the callback receives the unsupported error.
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeAirflowMeasurement(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }





    // Node configuration functions


    @Override
    public void getNodeCapabilities(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {

        if(nceh == null){
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // The merge handler is given a count of 2, matching the two results fed into it here: one
        // from the Redfish branch below and one from the capabilities handler at the end.
        MergeCapabilityEventHandler mergeCapabilityEventHandler = new MergeCapabilityEventHandler(nceh, 2);

        // With inventory Redfish monitoring off, redfishInstance is nulled so the later sysinfo,
        // health and inventory calls skip Redfish merging. An empty NodeCapabilities is then
        // reported as the Redfish share of the result.
        if(enableInventoryRedfishMonitoring){
            this.connectRedfish(mergeCapabilityEventHandler);
        }else{
            this.redfishInstance = null;
            mergeCapabilityEventHandler.handleEvent(new NodeCapabilities(), null);
        }

       (new SupermicroCMMGetNodeCapabilitiesHandler(mergeCapabilityEventHandler, commandExecutor, this, this.nodeCaps)).issueCommand();
    }

    @Override
    public void getNodeSysInfo(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        if(nceh == null){
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        // The sysinfo callback handler receives redfishInstance (null when getNodeCapabilities
        // turned Redfish off), the web context, a null third argument and the caller's handler.
        // The sysinfo handler reports into it.
        SupermicroCMMGetSysInfoHandler getSysInfoHandler = new SupermicroCMMGetSysInfoHandler(new GetNodeSysInfoListenersCallbackHandler(this.redfishInstance, this.webInstance, null, nceh), this);
        getSysInfoHandler.start();
    }


    @Override
    public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
    throws PluginIllegalArgumentException {
        if(nceh == null){
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        // Only the whole-platform domain is supported. Any other domain is reported as
        // unsupported, and the return prevents a second reply.
        if(domainId != StatisticsDomainId.ENTIRE_PLATFORM){
            unSupportFunction(nceh);
            return;
        }
        // A single range is returned in a fresh object whose bounds are copied from
        // default_samPeriod, so the receiver cannot change the shared static default through it.
        // Example: the reply is one entry with min 10 and max 3600.
        SamplingPeriod[] samplingPeriods = new SamplingPeriod[1];
        samplingPeriods[0] = new SamplingPeriod();
        samplingPeriods[0].minVal = default_samPeriod.minVal;
        samplingPeriods[0].maxVal = default_samPeriod.maxVal;
        nceh.handleEvent(samplingPeriods, null);
    }

    @Override
    public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
    throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }


    @Override
    public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException {
    	// A null or empty set returns false at once and changes nothing, not even the Redfish
    	// properties.
    	if(nodeProperties == null || nodeProperties.size()==0) return false;
        boolean ret = false;
        // Redfish receives the whole property set first, before any local field changes or timeout
        // parsing.
        if(this.redfishInstance != null){
            this.redfishInstance.setNodeProperties(nodeProperties);
        }
        // Each key follows the same rule. If it is present with a new non-null value, the field is
        // updated and ret is set; if present but unchanged, the field stays. If absent, the field
        // goes back to its default (empty string, AUTO for the cipher suite, 3 for the timeout)
        // without setting ret. Example: a set holding only timeout 5 while timeout is 3 yields
        // timeout 5 and ret true. It also clears address, user, password, key and MAC, and sets
        // the cipher suite to AUTO.
        if (nodeProperties.containsKey(EntityProperty.BMC_ADDRESS.toString())) {
            String newBmcAddress = nodeProperties.getProperty(EntityProperty.BMC_ADDRESS.toString());
            if (newBmcAddress != null && !newBmcAddress.equals(this.bmcAddress)) {
                this.bmcAddress = newBmcAddress;
                ret = true;
            }
        } else {
        	this.bmcAddress = "";
        }
        if (nodeProperties.containsKey(EntityProperty.BMC_USER.toString())) {
            String newBmcUser = nodeProperties.getProperty(EntityProperty.BMC_USER.toString());
            if (newBmcUser != null && !newBmcUser.equals(this.bmcUser)) {
                this.bmcUser = newBmcUser;
                ret = true;
            }
        } else {
        	this.bmcUser = "";
        }
        if (nodeProperties.containsKey(EntityProperty.BMC_PASSWORD.toString())) {
            String newBmcPassword = nodeProperties.getProperty(EntityProperty.BMC_PASSWORD.toString());
            if (newBmcPassword != null && !newBmcPassword.equals(this.bmcPassword)) {
                this.bmcPassword = newBmcPassword;
                ret = true;
            }
        } else {
        	this.bmcPassword = "";
        }
        if (nodeProperties.containsKey(EntityProperty.BMC_KEY.toString())) {
            String newBmcKey = nodeProperties.getProperty(EntityProperty.BMC_KEY.toString());
            if (newBmcKey != null && !newBmcKey.equals(this.bmcKey)) {
                this.bmcKey = newBmcKey;
                ret = true;
            }
        } else {
            this.bmcKey = "";
        }
        if (nodeProperties.containsKey(EntityProperty.BMC_MAC_ADDRESS.toString())) {
            String newBmcMacAddress = nodeProperties.getProperty(EntityProperty.BMC_MAC_ADDRESS.toString());
            if (newBmcMacAddress != null && !newBmcMacAddress.equals(this.bmcMacAddress)) {
                this.bmcMacAddress = newBmcMacAddress;
                ret = true;
            }
        } else {
            this.bmcMacAddress = "";
        }
        if (nodeProperties.containsKey(EntityProperty.IPMI_CIPHER_SUITE.toString())) {
            String newIpmiCipherSuite = nodeProperties.getProperty(EntityProperty.IPMI_CIPHER_SUITE.toString());
            if (newIpmiCipherSuite != null && !newIpmiCipherSuite.equals(this.ipmiCipherSuite)) {

                this.ipmiCipherSuite = newIpmiCipherSuite;
                ret = true;
            }
        } else {
            this.ipmiCipherSuite = "AUTO";
        }
        if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {
            // Integer.parseInt throws NumberFormatException for non-numeric text. The fields
            // handled above then keep their new values, and no result is returned.
            int newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
            if (newTimeout != this.timeout) {
                this.timeout = newTimeout;
                ret = true;
            }
        } else {
            this.timeout = 3;
        }
        // True means at least one present property changed a stored value. Resets of absent keys
        // alone leave it false.
        return ret;
    }


    /************power capping functions**********/

    @Override
    public void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId)
        throws PluginIllegalArgumentException {
        if(nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }
        else if(domainId == StatisticsDomainId.ENTIRE_PLATFORM){
            // The shared object itself goes to the caller, so it reflects the defaults restored by
            // disconnect. Other domains get the unsupported error.
            nceh.handleEvent(powerDrawRange, null);
        }
        else {
            unSupportFunction(nceh);
        }
    }


    @Override
    public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodePowerOnOffState(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void getAllSensorData(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        if(nceh == null){
            throw new PluginIllegalArgumentException("event handler is null");
        }
        // The caller's handler is passed straight to the IPMI SDR read without wrapping.
        commandExecutor.getIpmiInstance().getSDRData(nceh);
    }



    /* (non-Javadoc)
     * @see com.intel.dcm.intf.plugin.NodeMonitoring#setSensorsThreshold(java.util.List)
     */
    @Override
    public void setSensorsThreshold(List<UnhealthySensorThresholdData> sensorThresholds) {
        // Set the sensor thresholds for the node
        commandExecutor.getIpmiInstance().setSensorsThreshold(sensorThresholds);
    }


    /**
     * implement the different place between generic health data and fan, power,thermal
     * @param nceh the callback function to get communication output or error
     * @throws PluginIllegalArgumentException
     */
    @Override
    public void getHealthData(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        if(nceh == null){
            throw new PluginIllegalArgumentException("event handler is null");
        }
        // With Redfish available, the IPMI generic health data goes to a sequential merge handler
        // built around the caller's handler and redfishInstance. Otherwise IPMI answers the caller
        // directly.
        if(this.redfishInstance != null){
            SeqMergeHealthDataHandler handler =
                new SeqMergeHealthDataHandler(nceh, new NodeMonitoring[]{this.redfishInstance});
            this.commandExecutor.getIpmiInstance().getGenericHealthData(handler);
        }else{
            this.commandExecutor.getIpmiInstance().getGenericHealthData(nceh);
        }
    }

    @Override
    public void getNodePowerControlPolicy(NodeCommEventHandler nceh)
            throws PluginIllegalArgumentException {

        if(nceh == null) {
            throw new PluginIllegalArgumentException();
        }

        // -1 is the no-policy marker and is reported as a failure with a null result. Any other
        // value is wrapped and returned. Example: curLimit 250 yields ControlPolicy(250) and no
        // error.
        if (curLimit.get() == -1) {
            nceh.handleEvent(null, new PluginOperationFailedException("policy is not enabled!"));
        }
        else {
            ControlPolicy policy = new ControlPolicy(curLimit.get());
            nceh.handleEvent(policy, null);
        }
    }

    @Override
    public void setNodePowerControlPolicy(NodeCommEventHandler nceh,
                                          ControlPolicy cp)
        throws PluginIllegalArgumentException {
        // Delegates to the whole-platform variant, which reports the operation as unsupported, so
        // no limit is stored.
        setNodePowerControlPolicyEx(nceh, cp, StatisticsDomainId.ENTIRE_PLATFORM);
    }

    @Override
    public void removeNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        // Delegates to the whole-platform variant, which likewise answers with the unsupported
        // error.
        removeNodePowerControlPolicyEx(nceh, StatisticsDomainId.ENTIRE_PLATFORM);
    }

    @Override
    public void setNodePowerDrawRange(NodeCommEventHandler nceh,
                                      PowerDrawRange pdr)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }


    /************core/power saving features, not support*********/
    @Override
    public void disableCore(int disableCoreNumber,
                            NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }



    /************power meters*********/

    @Override
    public void getNodePowerMeasurement(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }



    @Override
    public void getNodePowerMeasurementEx(NodeCommEventHandler nceh,
                                          StatisticsDomainId domainId)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }


    @Override
    public void getNodeThermalMeasurement(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {

        if(nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // The IPMI path uses the executor's ipmi object directly. The other path builds a thermal
        // reading handler with the executor and this plugin.
        if(usingIpmiThermalReading){
            this.commandExecutor.ipmi.getMeasurement(NodeCapabilityType.THERMAL, nceh);
        }else{
            new SupermicroCMMGetThermalReadingEventHandler(nceh, commandExecutor, this).issueCommand();
        }
    }

    @Override
    public void getNodeSensorMeasurement(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void getNodeTempHealthSensorMeasurement(
        NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);

    }
    @Override
    public void getFanFailureMeasurement(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }


    @Override
    public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        if(nceh == null){
            throw new PluginIllegalArgumentException("event handler is null");
        }
        // Instant power comes from its own handler, given the executor and this plugin, which
        // reports to the caller's handler.
        new SupermicroCMMGetInstantPowerHandler(nceh, commandExecutor, this).issueCommand();
    }


    @Override
    public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        // Delegates with the whole-platform domain, so a non-null caller gets the single 10 to
        // 3600 range.
        this.getAvailablePowerSamplingPeriodsEx(nceh, StatisticsDomainId.ENTIRE_PLATFORM);
    }

    @Override
    public void setPowerSamplingPeriod(NodeCommEventHandler nceh,
                                       int samplingPeriod)
        throws PluginIllegalArgumentException {
        // Delegates to the whole-platform variant, which reports unsupported; the period is never
        // stored.
        setPowerSamplingPeriodEx(nceh, samplingPeriod, StatisticsDomainId.ENTIRE_PLATFORM);
    }

    @Override
    public void removePowerSamplingPeriod(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        removePowerSamplingPeriodEx(nceh, StatisticsDomainId.ENTIRE_PLATFORM);
    }

    @Override
    public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
        if(nceh == null) {
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        // Unlike the unSupportFunction path, the unsupported error is sent directly here. For the
        // whole platform nothing is stored, and success is reported as a null result with no
        // error.
        if(domainId != StatisticsDomainId.ENTIRE_PLATFORM){
            nceh.handleEvent(null, new PluginUnsupportedOperationException("Not supported in this platform"));
            return;
        }
        nceh.handleEvent(null, null);
    }


    @Override
    public void setThermalSamplingPeriod(NodeCommEventHandler nceh,
                                         int samplingPeriod)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void removeThermalSamplingPeriod(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /***********group management, not support**********/
    @Override
    public void getPSUPowerData(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        // PSU power data is not offered; the callback receives the unsupported error.
        unSupportFunction(nceh);
    }


    @Override
    public void getNodesInGroup(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }



    @Override
    public String getGroupedNodePropertyNameForID() {
        // No property name is provided for grouped node IDs, so callers receive null.
        return null;
    }

    @Override
    public String disableGroupPolicyMgmt(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        // Returns null without calling the handler, so nceh gets no event from this call.
        return null;
    }

    @Override
    public void getEnclosuresInGroup(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /***********inventory functions, not support**********/
    @Override
    public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        if(nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        // Completes at once with a null result and no error, doing no work.
        nceh.handleEvent(null, null);
    }


    /***********Platform Event unsupported functions**********/
    @Override
    public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh,
                                                InetAddress address)
        throws PluginIllegalArgumentException {
        // Event destination settings are not supported; the callback receives the unsupported
        // error and nothing is sent to the node.
        unSupportFunction(nceh);
    }

    @Override
    public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }


    @Override
    public void sendTestPlatformEvent(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }


    @Override
    public void registerOnEvents(NodeCommEventHandler nceh,
                                 NodeCapabilityType[] eventTypes)
        throws PluginIllegalArgumentException {
        // Event registration is not offered, whatever eventTypes holds; the handler gets the
        // unsupported error.
        unSupportFunction(nceh);
    }


    @Override
    public void deregisterOnEvents(NodeCommEventHandler nceh,
                                   NodeCapabilityType[] eventTypes)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }




    /***********not support**********/


    @Override
    public void getNodeSelState(NodeCommEventHandler nceh)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }


    @Override
    public void setNodePowerOnOffState(NodeCommEventHandler nceh,
                                       SystemOnStatusData systemStatus,
                                       boolean isGraceful)
        throws PluginIllegalArgumentException {
        // Power on/off control is answered with the unsupported error; systemStatus and isGraceful
        // are ignored.
        unSupportFunction(nceh);
    }

    @Override
    public void executeNodePowerControl(NodeCommEventHandler nceh,
                                        PowerControlOption option)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public PlatformEventData parsePlatformEvent(byte[] rawEvent)
        throws PluginIllegalArgumentException {
        // Returns null for any input, including null, and never throws.
        return null;
    }

    @Override
    public byte[] getNodeSNMPEngineID() {
        // No SNMP engine ID is reported; the result is null.
        return null;
    }

    @Override
    public void recycleNodeEventResource(NodeCommEventHandler nceh,
                                         String pefResource)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void setNodeLocationInfo(NodeCommEventHandler nceh,
                                    LocationInfo info)
        throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    @Override
    public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException {
        // Load factors are neither read nor written; both calls answer with the unsupported error.
        unSupportFunction(nceh);
    }

    @Override
    public void getInventoryInformationMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if(nceh == null){
            throw new PluginIllegalArgumentException("event handler is null");
        }
        // With Redfish available, the inventory handler reports into a sequential merge handler
        // that wraps the caller's handler and redfishInstance. Otherwise it reports to the caller
        // directly.
        if(this.redfishInstance != null){
            SeqMergeInventoryDataHandler merge = new SeqMergeInventoryDataHandler(nceh, this.redfishInstance);
            (new SupermicroCMMGetInventoryHandler(merge, this)).start();
        }
        else{
            (new SupermicroCMMGetInventoryHandler(nceh, this)).start();
        }
    }
}
