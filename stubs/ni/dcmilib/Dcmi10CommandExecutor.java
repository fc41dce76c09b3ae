// Stand-in for the DCMI library's executor: DCMI requests go out as raw IPMI requests.
package ni.dcmilib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.ipmilib.Ipmi20CommandExecutor;

public class Dcmi10CommandExecutor {
	public Ipmi20CommandExecutor ipmi;

	public Dcmi10CommandExecutor(Ipmi20CommandExecutor ipmi) {
		this.ipmi = ipmi;
	}

	public Ipmi20CommandExecutor getIpmiInstance() {
		return ipmi;
	}

	public String getIPAddress() {
		return ipmi.getIPAddress();
	}

	/** DCMI Get Sensor Info (netFn 0x2C, command 0x07). */
	public void getDcmiSensorInfo(byte sensorType, byte entityId, byte entityInstance, byte entityInstanceStart,
			NodeCommEventHandler handler) {
		ipmi.raw((byte) 0x2C, (byte) 0x07, new byte[] { Dcmi10IpmiPayloadRequest.DCMI_EXT_ID, sensorType, entityId,
				entityInstance, entityInstanceStart }, handler);
	}
}
