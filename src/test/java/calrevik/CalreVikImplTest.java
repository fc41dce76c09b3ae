/*
 * Drives each job of the plug-in the way the host does and checks the result and error it reports.
 * One CMM process is started at ADDRESS before any test runs and destroyed after all of them, and
 * startCmm waits until it accepts a session. Every job goes through call, which hands the job a
 * handler that stores the pair it receives. Most tests build their own plugin through configured
 * or connected, so the connected flag and thermalSensorNum are not shared between tests. The
 * Redfish system property and the plugin's static executor are shared across the whole JVM.
 */
package calrevik;

import static org.junit.jupiter.api.Assertions.*;

import com.intel.dcm.api.helpers.Inventory;
import com.intel.dcm.api.helpers.InventoryResourceCategory;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.UnhealthySensorThresholdData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each job of the plug-in as the host runs it, against the CMM stand-in (stubs/cmm/start-cmm.sh).
 */
class CalreVikImplTest {
	/**
	 * Passed both to the start script and as BMC_ADDRESS, so every plugin built here talks to the
	 * process started in startCmm.
	 */
	static final String ADDRESS = "127.0.0.6";
	static final StatisticsDomainId PLATFORM = StatisticsDomainId.ENTIRE_PLATFORM;
	/**
	 * Static because JUnit 5 requires BeforeAll and AfterAll methods to be static by default, and
	 * both of them use this process.
	 */
	static Process cmm;

	/**
	 * Has the shape of every plug-in call that takes only a handler, so those calls pass as method
	 * references; calls with more arguments are wrapped in lambdas.
	 */
	interface Job {
		void run(NodeCommEventHandler handler) throws Exception;
	}

	@BeforeAll
	static void startCmm() throws Exception {
		// Merging standard error into the output and discarding both leaves no pipe that the
		// script could fill and block on.
		cmm = new ProcessBuilder("stubs/cmm/start-cmm.sh", ADDRESS).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls up to 50 times, 200 ms apart (about 10 s), with a fresh plugin on each try, and
		// stops early once connect reports true. If no try succeeds, startCmm still returns and
		// each test then fails on its own.
		for (int i = 0; i < 50 && !call(configured("3", "secret")::connect)[0].equals(true); i++) {
			Thread.sleep(200);
		}
	}

	@AfterAll
	static void stopCmm() {
		cmm.destroy();
	}

	/** The result and error a call reports; the stand-ins report before the call returns. */
	static Object[] call(Job job) throws Exception {
		// Index 0 holds the result and index 1 the error. Both stay null if the handler is never
		// called, so a job that reports nothing reads as (null, null).
		Object[] reply = new Object[2];
		job.run((result, error) -> {
			reply[0] = result;
			reply[1] = error;
			return 0;
		});
		return reply;
	}

	/**
	 * The keys are the EntityProperty names. A null cipherSuite leaves IPMI_CIPHER_SUITE unset,
	 * which connectOpensSessionWithGivenOrAutoCipherSuite expects still to connect.
	 */
	static Properties node(String cipherSuite, String password) {
		Properties node = new Properties();
		node.setProperty("BMC_ADDRESS", ADDRESS);
		node.setProperty("BMC_USER", "admin");
		node.setProperty("BMC_PASSWORD", password);
		if (cipherSuite != null) {
			node.setProperty("IPMI_CIPHER_SUITE", cipherSuite);
		}
		return node;
	}

	static CalreVikImpl configured(String cipherSuite, String password) throws Exception {
		CalreVikImpl plugin = new CalreVikImpl();
		plugin.setNodeProperties(node(cipherSuite, password));
		return plugin;
	}

	/**
	 * Asserts that connect reports (true, null), so a test built on it fails at setup if no
	 * session opens.
	 */
	static CalreVikImpl connected() throws Exception {
		CalreVikImpl plugin = configured("3", "secret");
		assertArrayEquals(new Object[] { true, null }, call(plugin::connect));
		return plugin;
	}

	/**
	 * Unsupported operations are reported through the handler rather than thrown: no result, with
	 * a PluginUnsupportedOperationException as the error.
	 */
	static void assertUnsupported(Object[] reply) {
		assertNull(reply[0]);
		assertInstanceOf(PluginUnsupportedOperationException.class, reply[1]);
	}

	/**
	 * Fails the test if the capabilities came with an error, then returns the reported set.
	 */
	static Set<NodeCapabilityType> capabilities(CalreVikImpl plugin) throws Exception {
		Object[] reply = call(plugin::getNodeCapabilities);
		assertNull(reply[1]);
		return ((NodeCapabilities) reply[0]).getCapabilities();
	}

	@Test
	void configureReportsOnlyChanges() throws Exception {
		CalreVikImpl plugin = new CalreVikImpl();
		// setNodeProperties returns whether the settings changed. The first call and a changed
		// password give true, the same values again give false, and an empty Properties also gives
		// false.
		assertTrue(plugin.setNodeProperties(node("3", "secret")));
		assertFalse(plugin.setNodeProperties(node("3", "secret")));
		assertTrue(plugin.setNodeProperties(node("3", "other")));
		assertFalse(plugin.setNodeProperties(new Properties()));
	}

	@Test
	void connectOpensSessionWithGivenOrAutoCipherSuite() throws Exception {
		CalreVikImpl plugin = connected();
		assertTrue(plugin.connected.get());
		// The same plugin settings without a cipher suite still open a session.
		assertArrayEquals(new Object[] { true, null }, call(configured(null, "secret")::connect));
	}

	@Test
	void connectRejectsUnknownCipherSuites() throws Exception {
		// Missing properties and cipher suite 9 are both refused by a thrown exception rather than
		// through the handler.
		assertThrows(PluginIllegalArgumentException.class, () -> call(new CalreVikImpl()::connect));
		assertThrows(PluginIllegalArgumentException.class, () -> call(configured("9", "secret")::connect));
	}

	@Test
	void connectReportsFailedSession() throws Exception {
		// A wrong password and cipher suite 17 both fail the session. Each is reported as (false,
		// PluginOperationFailedException) and leaves the connected flag false.
		for (CalreVikImpl plugin : new CalreVikImpl[] { configured("3", "wrong"), configured("17", "secret") }) {
			Object[] reply = call(plugin::connect);
			assertEquals(false, reply[0]);
			assertInstanceOf(PluginOperationFailedException.class, reply[1]);
			assertFalse(plugin.connected.get());
		}
	}

	@Test
	void connectRefusesDevicePreconfiguredForAnotherConnector() throws Exception {
		CalreVikImpl plugin = configured("3", "secret");
		Properties context = new Properties();
		context.setProperty("MODEL", "X11 board");
		// A context that names another connector class makes connect fail with
		// WRONG_PRECONFIG_CONNECTOR.
		context.setProperty("CONNECTOR", "other.Connector");
		plugin.setContext(context);
		Object[] reply = call(plugin::connect);
		assertEquals(false, reply[0]);
		assertEquals(PluginOperationFailureReason.WRONG_PRECONFIG_CONNECTOR,
				((PluginOperationFailedException) reply[1]).getOperationFailureReason());
		// Naming this plugin's own class in the same context lets the same instance connect.
		context.setProperty("CONNECTOR", CalreVikImpl.class.getName());
		assertEquals(true, call(plugin::connect)[0]);
	}

	@Test
	void nullHandlerIsRefused() throws Exception {
		CalreVikImpl plugin = connected();
		// A null handler is refused by throwing, but the exception type differs by call:
		// unsupported for connect and the power draw range, illegal argument for capabilities and
		// power measurement.
		assertThrows(PluginUnsupportedOperationException.class, () -> plugin.connect(null));
		assertThrows(PluginUnsupportedOperationException.class, () -> plugin.getNodePowerDrawRange(null, PLATFORM));
		assertThrows(PluginIllegalArgumentException.class, () -> plugin.getNodeCapabilities(null));
		assertThrows(PluginIllegalArgumentException.class, () -> plugin.getNodePowerMeasurement(null));
	}

	@Test
	void sysInfoReportsFirmwareGuidAndMidplaneSerial() throws Exception {
		CalreVikImpl plugin = connected();
		// The firmware version, the GUID and the serial number come from the CMM. The serial
		// number is used as both the asset tag and the platform id.
		Object[] reply = call(plugin::getNodeSysInfo);
		NodeSysInfo info = (NodeSysInfo) reply[0];
		assertEquals("2.05", info.nodeFirmwareVer);
		assertEquals("3a7c2b10-c1d5-11ef-b5a7-0025902a7c01", info.systemGuid);
		assertEquals("HM16BS000123", info.assetTag);
		assertEquals("HM16BS000123", info.nodePlatformId);
		assertEquals("Supermicro CMM", plugin.getModel());
	}

	@Test
	void capabilitiesWithoutRedfishAreTheCmmsAlone() throws Exception {
		CalreVikImpl plugin = connected();
		// Right after connect, only INSTANT_POWER and THERMAL are reported, and asking for
		// capabilities switches thermal reads to IPMI.
		assertEquals(Set.of(NodeCapabilityType.INSTANT_POWER, NodeCapabilityType.THERMAL), capabilities(plugin));
		assertTrue(plugin.isUsingIpmiThermalReading());
		// Health monitoring appears among the capabilities only after system information has been
		// fetched.
		call(plugin::getNodeSysInfo);
		assertTrue(capabilities(plugin).contains(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY));
		// Health has one entry for each CMM sensor named here, and the inventory has two
		// categories.
		assertEquals(Set.of("CMM Temp", "PSU1 Power", "PSU2 Power"), ((Map<?, ?>) call(plugin::getHealthData)[0]).keySet());
		assertEquals(2, ((Inventory) call(plugin::getInventoryInformationMeasurement)[0]).getResourceCategories().length);
	}

	@Test
	void capabilitiesWithRedfishMonitoringAddRedfishOnes() throws Exception {
		// The plugin reads this as a JVM system property. Clearing it in finally keeps it from
		// reaching tests that run later in the same JVM.
		System.setProperty("enableInventoryRedfishMonitoring", "true");
		try {
			CalreVikImpl plugin = connected();
			assertTrue(capabilities(plugin).contains(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY));
			assertTrue(((Map<?, ?>) call(plugin::getHealthData)[0]).containsKey("Fans"));
		} finally {
			System.clearProperty("enableInventoryRedfishMonitoring");
		}
	}

	@Test
	void inventoryListsSwitchesAndReadablePowerSuppliesWithRedfish() throws Exception {
		Object[] reply = call(connected()::getInventoryInformationMeasurement);
		InventoryResourceCategory[] categories = ((Inventory) reply[0]).getResourceCategories();
		assertEquals(List.of("SWITCH", "POWER_SUPPLY", "FAN"), List.of(categories[0].getType(), categories[1].getType(), categories[2].getType()));
		// Each category's first property is its device count: one switch and two power supplies.
		// Power supply resources are named by their number.
		assertEquals("1", categories[0].getProperties()[0].getValue());
		assertEquals("SBM-GEM-X3S", categories[0].getResources()[0].getName());
		assertEquals("2", categories[1].getProperties()[0].getValue());
		assertEquals("2", categories[1].getResources()[1].getName());
		assertEquals("P2K20A1R0002", categories[1].getResources()[1].getProperties()[4].getValue());
	}

	@Test
	void thresholdsChangeHealth() throws Exception {
		CalreVikImpl plugin = connected();
		assertEquals(Map.of("CMM Temp", "OK", "PSU1 Power", "OK", "PSU2 Power", "OK", "Fans", "OK"), call(plugin::getHealthData)[0]);
		// Only PSU1 gets a threshold, 250, and its reading is above it. PSU2 has no threshold and
		// stays OK.
		plugin.setSensorsThreshold(List.of(new UnhealthySensorThresholdData("PSU1 Power", 250)));
		Map<?, ?> health = (Map<?, ?>) call(plugin::getHealthData)[0];
		assertEquals("UNHEALTHY", health.get("PSU1 Power"));
		assertEquals("OK", health.get("PSU2 Power"));
	}

	@Test
	void sensorDataRecordsAreAllListed() throws Exception {
		// Every sensor data record of the CMM is one list entry, eight in all.
		assertEquals(8, ((List<?>) call(connected()::getAllSensorData)[0]).size());
	}

	@Test
	void thermalReadingComesFromCmmHandlerThenIpmi() throws Exception {
		CalreVikImpl plugin = connected();
		// Before capabilities are requested, the CMM thermal handler does the reading, finds
		// sensor number 1 and caches it. After getNodeCapabilities, reads go through IPMI and
		// still give 33.0.
		assertFalse(plugin.isUsingIpmiThermalReading());
		assertArrayEquals(new Object[] { 33.0, null }, call(plugin::getNodeThermalMeasurement));
		assertEquals(1, plugin.thermalSensorNum);
		capabilities(plugin);
		assertTrue(plugin.isUsingIpmiThermalReading());
		assertArrayEquals(new Object[] { 33.0, null }, call(plugin::getNodeThermalMeasurement));
	}

	@Test
	void instantPowerSumsPowerSensors() throws Exception {
		// 580.0 is the sum of every power sensor's reading, read one after another.
		assertArrayEquals(new Object[] { 580.0, null }, call(connected()::getNodeInstantaneousPowerData));
	}

	@Test
	void samplingPeriodsOnlyForWholePlatform() throws Exception {
		CalreVikImpl plugin = connected();
		// Only the platform-wide call answers, with a range of 10 to 3600 seconds. The Ex variants
		// with a null domain report unsupported, and removing the period reports (null, null).
		SamplingPeriod period = ((SamplingPeriod[]) call(plugin::getAvailablePowerSamplingPeriods)[0])[0];
		assertEquals(10, period.minVal);
		assertEquals(3600, period.maxVal);
		assertUnsupported(call(h -> plugin.getAvailablePowerSamplingPeriodsEx(h, null)));
		assertArrayEquals(new Object[] { null, null }, call(plugin::removePowerSamplingPeriod));
		assertUnsupported(call(h -> plugin.removePowerSamplingPeriodEx(h, null)));
	}

	@Test
	void powerDrawRangeOnlyForWholePlatform() throws Exception {
		CalreVikImpl plugin = connected();
		assertInstanceOf(PowerDrawRange.class, call(h -> plugin.getNodePowerDrawRange(h, PLATFORM))[0]);
		// ENTIRE_PLATFORM gives a range, while a null domain is reported as unsupported.
		assertUnsupported(call(h -> plugin.getNodePowerDrawRange(h, null)));
	}

	@Test
	void powerControlPolicyIsNotEnabledAndCannotBeSet() throws Exception {
		CalreVikImpl plugin = connected();
		// Getting the policy fails with this message, and setting or removing one reports
		// unsupported.
		assertEquals("policy is not enabled!", ((Throwable) call(plugin::getNodePowerControlPolicy)[1]).getMessage());
		assertUnsupported(call(h -> plugin.setNodePowerControlPolicy(h, new ControlPolicy(500))));
		assertUnsupported(call(plugin::removeNodePowerControlPolicy));
	}

	@Test
	void otherCallsReportUnsupportedOrEmpty() throws Exception {
		CalreVikImpl plugin = connected();
		assertUnsupported(call(plugin::getNodePowerMeasurement));
		assertUnsupported(call(plugin::getNodesInGroup));
		// The bottom half of system information reports nothing, and disableGroupPolicyMgmt
		// returns null directly instead of reporting through a handler.
		assertArrayEquals(new Object[] { null, null }, call(plugin::getNodeSysInfoBottomHalf));
		assertNull(plugin.disableGroupPolicyMgmt(null));
	}

	@Test
	void disconnectResetsAndForgetsTheCmm() throws Exception {
		CalreVikImpl plugin = connected();
		// Reading the temperature first fills thermalSensorNum, so the reset to -1 after
		// disconnect can be seen.
		call(plugin::getNodeThermalMeasurement);
		assertArrayEquals(new Object[] { null, null }, call(plugin::disconnect));
		assertFalse(plugin.connected.get());
		assertEquals(-1, plugin.thermalSensorNum);
		// After disconnect, the sensor and switch lookups find nothing, so each job fails with its
		// own message. A second disconnect again reports (null, null).
		assertEquals("no thermal sensor", ((Throwable) call(plugin::getNodeThermalMeasurement)[1]).getMessage());
		assertEquals("no power sensor", ((Throwable) call(plugin::getNodeInstantaneousPowerData)[1]).getMessage());
		assertEquals("No Switch inventory Info", ((Throwable) call(plugin::getInventoryInformationMeasurement)[1]).getMessage());
		assertArrayEquals(new Object[] { null, null }, call(plugin::disconnect));
	}

	@Test
	void closeExecutorStopsSharedExecutor() throws Exception {
		CalreVikImpl.closeExecutor();
		// The field is read by reflection with access checks turned off; null means closeExecutor
		// let go of the shared executor.
		Field executor = CalreVikImpl.class.getDeclaredField("powerMetricService");
		executor.setAccessible(true);
		assertNull(executor.get(null));
	}
}
