// Stand-in for the host's inventory resource: one device with its properties.
package com.intel.dcm.api.helpers;

public class InventoryResource {
	private String type;
	private String name;
	private InventoryProperty[] properties;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public InventoryProperty[] getProperties() {
		return properties;
	}

	public void setProperties(InventoryProperty[] properties) {
		this.properties = properties;
	}
}
