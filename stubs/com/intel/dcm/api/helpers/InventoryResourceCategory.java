// Stand-in for the host's inventory category: devices of one type, with the category's own properties.
package com.intel.dcm.api.helpers;

public class InventoryResourceCategory extends InventoryResource {
	private InventoryResource[] resources;

	public InventoryResource[] getResources() {
		return resources;
	}

	public void setResources(InventoryResource[] resources) {
		this.resources = resources;
	}
}
