package calrevik;

/**
 * One switch: deviceId and description come from its SDR record, the rest from its FRU data.
 */
class SwitchInfo {
	public Byte deviceId;
	public String deviceDescription;
	public String manufacturerName;
	public String productName;
	public String productPartNumber;
	public String productVersion;
}
