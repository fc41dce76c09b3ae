// Stand-in for the host's system information of a node.
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
	public String nodeFirmwareVer;
	public String nodeDesc;
	public String deviceModel;
	public String deviceType;
	public String systemGuid;
	public String assetTag;
	public String nodePlatformId;
}
