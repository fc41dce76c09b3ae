// Stand-in for the host's inventory property: a name and its value.
package com.intel.dcm.api.helpers;

public class InventoryProperty {
	private final String name;
	private final String value;

	public InventoryProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
