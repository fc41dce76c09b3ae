// Stand-in for the host's inventory of a node.
package com.intel.dcm.api.helpers;

public class Inventory {
	private InventoryResourceCategory[] resourceCategories;

	public InventoryResourceCategory[] getResourceCategories() {
		return resourceCategories;
	}

	public void setResourceCategories(InventoryResourceCategory[] resourceCategories) {
		this.resourceCategories = resourceCategories;
	}
}
