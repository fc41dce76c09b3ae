// Stand-in for the IPMI library's response to a raw request: its completion code and data.
package ni.ipmilib.utils;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class IpmiPayloadResponse {
	private final byte completionCode;
	private final byte[] data;

	public IpmiPayloadResponse(byte completionCode, byte[] data) {
		this.completionCode = completionCode;
		this.data = data;
	}

	public void verifySuccessfulCompletion() throws PluginOperationFailedException {
		if (completionCode != 0) {
			throw new PluginOperationFailedException(String.format("completion code 0x%02x", completionCode), completionCode);
		}
	}

	public byte[] getAddData() {
		return data;
	}
}
