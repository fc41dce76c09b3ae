// Stand-in for the host's node property keys; a key's text is its name.
package com.intel.dcm.intf.plugin.helpers;

public enum EntityProperty {
	BMC_ADDRESS, BMC_USER, BMC_PASSWORD, BMC_KEY, BMC_MAC_ADDRESS, IPMI_CIPHER_SUITE, REQUESTED_TIMEOUT
}
