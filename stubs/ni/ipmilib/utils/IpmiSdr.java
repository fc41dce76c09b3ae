// Stand-in for the IPMI library's sensor data record: parses one raw FRU locator (0x11) or full sensor (0x01) record.
package ni.ipmilib.utils;

import java.nio.charset.StandardCharsets;

public class IpmiSdr {
	private final byte[] record;

	public IpmiSdr(byte[] record) {
		this.record = record;
	}

	public int getRecordType() {
		return record[3] & 0xff;
	}

	public byte getFruDeviceId() {
		return record[6];
	}

	/** The device id string of a FRU locator record. */
	public String getDeviceString() {
		return idString(15);
	}

	public int getSensorNumber() {
		return record[7] & 0xff;
	}

	public int getSensorType() {
		return record[12] & 0xff;
	}

	public int getBaseUnit() {
		return record[21] & 0xff;
	}

	/** The id string of a full sensor record. */
	public String getSensorName() {
		return idString(47);
	}

	/** y = (M * x + B * 10^Bexp) * 10^Rexp, with x signed when the record says so. */
	public double convert(int raw) {
		int x = (record[20] & 0xc0) == 0x80 ? (byte) raw : raw & 0xff;
		int m = signed((record[24] & 0xff) | (record[25] & 0xc0) << 2, 10);
		int b = signed((record[26] & 0xff) | (record[27] & 0xc0) << 2, 10);
		int rExp = signed((record[29] & 0xf0) >> 4, 4);
		int bExp = signed(record[29] & 0x0f, 4);
		return (m * x + b * Math.pow(10, bExp)) * Math.pow(10, rExp);
	}

	private static int signed(int value, int bits) {
		return value >= 1 << (bits - 1) ? value - (1 << bits) : value;
	}

	private String idString(int at) {
		if (record.length <= at) {
			return null;
		}
		int length = Math.min(record[at] & 0x1f, record.length - at - 1);
		return new String(record, at + 1, length, StandardCharsets.US_ASCII);
	}

	@Override
	public String toString() {
		return getRecordType() == 0x11 ? getDeviceString() + " (FRU " + getFruDeviceId() + ")"
				: getSensorName() + " (sensor " + getSensorNumber() + ")";
	}
}
