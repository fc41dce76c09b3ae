// Stand-in for the host program's part: loads the plug-in for one node and runs each of its jobs once, printing every result.
package host;

import calrevik.CalreVikImpl;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.UnhealthySensorThresholdData;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PluginHost {
	interface Job {
		void run(NodeCommEventHandler handler) throws Exception;
	}

	public static void main(String[] args) throws Exception {
		Properties node = new Properties();
		try (Reader reader = new FileReader(args.length > 0 ? args[0] : "stubs/cmm/node.properties")) {
			node.load(reader);
		}
		CalreVikImpl plugin = new CalreVikImpl();
		StatisticsDomainId platform = StatisticsDomainId.ENTIRE_PLATFORM;
		System.out.println("setNodeProperties: " + plugin.setNodeProperties(node));
		run("connect", plugin::connect);
		run("getNodeSysInfo", plugin::getNodeSysInfo);
		run("getNodeCapabilities", plugin::getNodeCapabilities);
		run("getInventoryInformationMeasurement", plugin::getInventoryInformationMeasurement);
		plugin.setSensorsThreshold(List.of(new UnhealthySensorThresholdData("PSU1 Power", 250)));
		System.out.println("setSensorsThreshold: PSU1 Power above 250");
		run("getHealthData", plugin::getHealthData);
		run("getAllSensorData", plugin::getAllSensorData);
		run("getNodeThermalMeasurement (IPMI reading " + plugin.isUsingIpmiThermalReading() + ")", plugin::getNodeThermalMeasurement);
		run("getNodeInstantaneousPowerData", plugin::getNodeInstantaneousPowerData);
		run("getAvailablePowerSamplingPeriods", plugin::getAvailablePowerSamplingPeriods);
		run("getAvailablePowerSamplingPeriodsEx", h -> plugin.getAvailablePowerSamplingPeriodsEx(h, platform));
		run("removePowerSamplingPeriod", plugin::removePowerSamplingPeriod);
		run("removePowerSamplingPeriodEx", h -> plugin.removePowerSamplingPeriodEx(h, platform));
		run("getNodePowerDrawRange", h -> plugin.getNodePowerDrawRange(h, platform));
		run("getNodePowerControlPolicy", plugin::getNodePowerControlPolicy);
		run("setNodePowerControlPolicy", h -> plugin.setNodePowerControlPolicy(h, new ControlPolicy(500)));
		run("removeNodePowerControlPolicy", plugin::removeNodePowerControlPolicy);
		run("getNodePowerMeasurement", plugin::getNodePowerMeasurement);
		run("getNodeSysInfoBottomHalf", plugin::getNodeSysInfoBottomHalf);
		System.out.println("disableGroupPolicyMgmt: " + plugin.disableGroupPolicyMgmt(null));
		run("disconnect", plugin::disconnect);
		CalreVikImpl.closeExecutor();
		System.out.println("closeExecutor: done");
	}

	static void run(String job, Job call) {
		try {
			call.run((result, error) -> {
				System.out.println(job + ": " + (error != null ? "error " + error.getClass().getSimpleName() + ": " + error.getMessage() : format(result)));
				return 0;
			});
		} catch (Exception e) {
			System.out.println(job + ": threw " + e);
		}
	}

	/** A result's values: public fields and getters of the host's types, elements of arrays, lists and maps. */
	static String format(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Object[]) {
			return format(List.of((Object[]) value));
		}
		if (value instanceof Collection) {
			List<String> items = new ArrayList<>();
			((Collection<?>) value).forEach(item -> items.add(format(item)));
			return items.toString();
		}
		if (value instanceof Map) {
			List<String> items = new ArrayList<>();
			((Map<?, ?>) value).forEach((key, item) -> items.add(key + "=" + format(item)));
			return items.toString();
		}
		if (value instanceof Enum || !value.getClass().getName().startsWith("com.intel.")) {
			return value.toString();
		}
		List<String> items = new ArrayList<>();
		try {
			for (Field field : value.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					items.add(field.getName() + "=" + format(field.get(value)));
				}
			}
			for (Method getter : value.getClass().getMethods()) {
				if (getter.getName().startsWith("get") && getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class) {
					items.add(getter.getName().substring(3) + "=" + format(getter.invoke(value)));
				}
			}
		} catch (ReflectiveOperationException e) {
			items.add(e.toString());
		}
		return value.getClass().getSimpleName() + "{" + String.join(", ", items) + "}";
	}
}
