// Stand-in for the product area of a FRU as the host's IPMI library reports it.
package com.intel.dcm.intf.plugin.helpers;

public class FruData {
	public String manufacturerName;
	public String productName;
	public String productPartNumber;
	public String productVersion;
	public String productSerialNumber;
}
