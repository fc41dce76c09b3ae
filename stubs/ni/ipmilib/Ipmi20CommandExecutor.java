// Stand-in for the IPMI 2.0 library: each call runs Debian's ipmitool -I lanplus against the BMC, then calls the handler.
package ni.ipmilib;

import com.intel.dcm.intf.plugin.helpers.FruData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.UnhealthySensorThresholdData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ni.ipmilib.utils.IpmiPayloadResponse;
import ni.ipmilib.utils.IpmiSdr;

public class Ipmi20CommandExecutor {
	private static final Pattern COMPLETION_CODE = Pattern.compile("rsp=0x([0-9a-fA-F]{2})");
	private String address = "";
	private String port = "623";
	private String user = "";
	private String password = "";
	private String key = "";
	private int cipherSuite = 3;
	private int timeout = 3;
	private byte[] firmwareVersion;
	private LinkedHashSet<IpmiSdr> sdrs = new LinkedHashSet<>();
	private List<UnhealthySensorThresholdData> thresholds = new ArrayList<>();

	public void init(String address, String port) throws PluginInitializationException {
		this.address = address;
		this.port = port;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	/** AUTO: cipher suite 3, the one the CMM answers without a search. */
	public void setAuthenticationParams(String address, String user, String password, String key, boolean auto) {
		setAuthenticationParams(address, user, password, key, 3);
	}

	public void setAuthenticationParams(String address, String user, String password, String key, int cipherSuite) {
		this.address = address;
		this.user = user;
		this.password = password;
		this.key = key;
		this.cipherSuite = cipherSuite;
	}

	public String getIPAddress() {
		return address;
	}

	/** Get Device ID for the firmware version, then the SDR repository; reports true. */
	public void connect(NodeCommEventHandler handler) {
		try {
			byte[] id = raw("0x06", "0x01");
			int minor = id[3] & 0xff;
			firmwareVersion = new byte[] { (byte) (id[2] & 0x7f), (byte) ((minor >> 4) * 10 + (minor & 0x0f)) };
			sdrs = readSdr();
		} catch (Exception e) {
			handler.handleEvent(false, e);
			return;
		}
		handler.handleEvent(true, null);
	}

	public void disconnect(NodeCommEventHandler handler) {
		firmwareVersion = null;
		sdrs = new LinkedHashSet<>();
		handler.handleEvent(null, null);
	}

	public byte[] getFirmwareVersion() {
		return firmwareVersion;
	}

	public LinkedHashSet<IpmiSdr> getSdrHashSet() {
		return sdrs;
	}

	public void getSDRData(NodeCommEventHandler handler) {
		List<IpmiSdr> records;
		try {
			records = new ArrayList<>(readSdr());
		} catch (Exception e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(records, null);
	}

	public void getSystemGuid(NodeCommEventHandler handler) {
		String guid;
		try {
			guid = fields(ipmitool("mc", "guid")).get("System GUID");
		} catch (PluginOperationFailedException e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(guid, null);
	}

	public void getFruData(byte id, NodeCommEventHandler handler) {
		FruData fru = new FruData();
		try {
			Map<String, String> product = fields(ipmitool("fru", "print", Integer.toString(id & 0xff)));
			fru.manufacturerName = product.get("Product Manufacturer");
			fru.productName = product.get("Product Name");
			fru.productPartNumber = product.get("Product Part Number");
			fru.productVersion = product.get("Product Version");
			fru.productSerialNumber = product.get("Product Serial");
		} catch (PluginOperationFailedException e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(fru, null);
	}

	public void getProductSerialNumber(byte id, NodeCommEventHandler handler) {
		getFruData(id, (fru, e) -> handler.handleEvent(fru == null ? null : ((FruData) fru).productSerialNumber, e));
	}

	/** Get Sensor Reading, converted with the sensor's record. */
	public void getSensorReading(int number, NodeCommEventHandler handler) {
		double value;
		try {
			IpmiSdr sdr = sensors().stream().filter(s -> s.getSensorNumber() == number).findFirst()
					.orElseThrow(() -> new PluginOperationFailedException("no record of sensor " + number));
			value = sdr.convert(readSensor(number)[0]);
		} catch (PluginOperationFailedException e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(value, null);
	}

	/** THERMAL only: the reading of the lowest-numbered temperature sensor. */
	public void getMeasurement(NodeCapabilityType type, NodeCommEventHandler handler) {
		if (type != NodeCapabilityType.THERMAL) {
			handler.handleEvent(null, new PluginUnsupportedOperationException(type + " measurement"));
			return;
		}
		IpmiSdr thermal = sensors().stream().filter(s -> s.getSensorType() == 0x01).findFirst().orElse(null);
		if (thermal == null) {
			handler.handleEvent(null, new PluginOperationFailedException("no thermal sensor"));
			return;
		}
		getSensorReading(thermal.getSensorNumber(), handler);
	}

	public void getNodeCapabilities(NodeCommEventHandler handler) {
		NodeCapabilities capabilities = new NodeCapabilities();
		if (sensors().stream().anyMatch(s -> s.getSensorType() == 0x01)) {
			capabilities.addCapability(NodeCapabilityType.THERMAL);
		}
		handler.handleEvent(capabilities, null);
	}

	/** True when the model is known and the SDR holds sensors to watch. */
	public boolean initComponentHealthMonitor(String model) {
		return model != null && !sensors().isEmpty();
	}

	public void setSensorsThreshold(List<UnhealthySensorThresholdData> sensorThresholds) {
		thresholds = sensorThresholds;
	}

	/** Sensor name to "UNHEALTHY" when its reading is above its threshold or a critical threshold is crossed, else "OK". */
	public void getGenericHealthData(NodeCommEventHandler handler) {
		Map<String, Double> limits = new HashMap<>();
		for (UnhealthySensorThresholdData threshold : thresholds) {
			limits.put(threshold.sensorName, threshold.threshold);
		}
		Map<String, String> health = new LinkedHashMap<>();
		try {
			for (IpmiSdr sdr : sensors()) {
				byte[] reading = readSensor(sdr.getSensorNumber());
				boolean critical = reading.length > 2 && (reading[2] & 0x36) != 0;
				Double limit = limits.get(sdr.getSensorName());
				boolean above = limit != null && sdr.convert(reading[0]) > limit;
				health.put(sdr.getSensorName(), critical || above ? "UNHEALTHY" : "OK");
			}
		} catch (PluginOperationFailedException e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(health, null);
	}

	public void raw(byte netFn, byte cmd, byte[] data, NodeCommEventHandler handler) {
		List<String> args = new ArrayList<>(List.of(String.format("0x%02x", netFn), String.format("0x%02x", cmd)));
		for (byte b : data) {
			args.add(String.format("0x%02x", b));
		}
		IpmiPayloadResponse response;
		try {
			response = new IpmiPayloadResponse((byte) 0, raw(args.toArray(new String[0])));
		} catch (PluginOperationFailedException e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(response, null);
	}

	/** Full sensor records in sensor-number order. */
	private List<IpmiSdr> sensors() {
		List<IpmiSdr> sensors = new ArrayList<>();
		for (IpmiSdr sdr : sdrs) {
			if (sdr.getRecordType() == 0x01) {
				sensors.add(sdr);
			}
		}
		sensors.sort(Comparator.comparingInt(IpmiSdr::getSensorNumber));
		return sensors;
	}

	/** Get Sensor Reading: reading, flags and threshold status, checked for a live reading. */
	private byte[] readSensor(int number) throws PluginOperationFailedException {
		byte[] reading = raw("0x04", "0x2d", Integer.toString(number));
		if (reading.length < 2 || (reading[1] & 0x40) == 0 || (reading[1] & 0x20) != 0) {
			throw new PluginOperationFailedException("sensor " + number + ": sensor scanning is disabled");
		}
		return reading;
	}

	private LinkedHashSet<IpmiSdr> readSdr() throws Exception {
		File dump = File.createTempFile("sdr", ".bin");
		try {
			ipmitool("sdr", "dump", dump.getPath());
			byte[] data = Files.readAllBytes(dump.toPath());
			LinkedHashSet<IpmiSdr> records = new LinkedHashSet<>();
			for (int at = 0; at + 5 <= data.length; at += 5 + (data[at + 4] & 0xff)) {
				records.add(new IpmiSdr(Arrays.copyOfRange(data, at, Math.min(data.length, at + 5 + (data[at + 4] & 0xff)))));
			}
			return records;
		} finally {
			dump.delete();
		}
	}

	private byte[] raw(String... request) throws PluginOperationFailedException {
		String[] args = new String[request.length + 1];
		args[0] = "raw";
		System.arraycopy(request, 0, args, 1, request.length);
		String[] hex = ipmitool(args).trim().split("\\s+");
		if (hex.length == 1 && hex[0].isEmpty()) {
			return new byte[0];
		}
		byte[] data = new byte[hex.length];
		for (int i = 0; i < hex.length; i++) {
			data[i] = (byte) Integer.parseInt(hex[i], 16);
		}
		return data;
	}

	/** "Name : value" lines of ipmitool's output. */
	private static Map<String, String> fields(String output) {
		Map<String, String> fields = new HashMap<>();
		for (String line : output.split("\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				fields.putIfAbsent(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		return fields;
	}

	private String ipmitool(String... args) throws PluginOperationFailedException {
		List<String> command = new ArrayList<>(List.of("ipmitool", "-I", "lanplus", "-H", address, "-p", port, "-U", user,
				"-E", "-C", Integer.toString(cipherSuite), "-N", Integer.toString(timeout)));
		if (key != null && !key.isEmpty()) {
			command.add("-k");
			command.add(key);
		}
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("IPMI_PASSWORD", password);
		String output;
		int exit;
		try {
			Process process = builder.start();
			output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			exit = process.waitFor();
		} catch (Exception e) {
			throw new PluginOperationFailedException("ipmitool: " + e.getMessage());
		}
		if (exit != 0) {
			Matcher code = COMPLETION_CODE.matcher(output);
			String message = output.trim().replaceAll("\\s+", " ");
			throw code.find() ? new PluginOperationFailedException(message, (byte) Integer.parseInt(code.group(1), 16))
					: new PluginOperationFailedException(message);
		}
		return output;
	}
}
