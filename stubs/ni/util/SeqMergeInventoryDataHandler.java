// Stand-in for the merge library's inventory merge: the CMM's categories, then the source's.
package ni.util;

import com.intel.dcm.api.helpers.Inventory;
import com.intel.dcm.api.helpers.InventoryResourceCategory;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeqMergeInventoryDataHandler implements NodeCommEventHandler {
	private final NodeCommEventHandler handler;
	private NodeMonitoring source;
	private final List<InventoryResourceCategory> categories = new ArrayList<>();

	public SeqMergeInventoryDataHandler(NodeCommEventHandler handler, NodeMonitoring source) {
		this.handler = handler;
		this.source = source;
	}

	@Override
	public int handleEvent(Object result, Throwable error) {
		if (error != null) {
			return handler.handleEvent(null, error);
		}
		if (result != null) {
			categories.addAll(Arrays.asList(((Inventory) result).getResourceCategories()));
		}
		if (source == null) {
			Inventory merged = new Inventory();
			merged.setResourceCategories(categories.toArray(new InventoryResourceCategory[0]));
			return handler.handleEvent(merged, null);
		}
		NodeMonitoring asked = source;
		source = null;
		try {
			asked.getInventoryInformationMeasurement(this);
		} catch (Exception e) {
			return handler.handleEvent(null, e);
		}
		return 0;
	}
}
