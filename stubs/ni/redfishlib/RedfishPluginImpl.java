// Stand-in for the CMM's Redfish side: answers from stubs/cmm/redfish.properties.
package ni.redfishlib;

import com.intel.dcm.api.helpers.Inventory;
import com.intel.dcm.api.helpers.InventoryResource;
import com.intel.dcm.api.helpers.InventoryResourceCategory;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RedfishPluginImpl implements NodeMonitoring {
	private final Properties answers = new Properties();

	public RedfishPluginImpl() {
		try (Reader reader = Files.newBufferedReader(Path.of("stubs/cmm/redfish.properties"))) {
			answers.load(reader);
		} catch (IOException e) {
			PluginLogger.error("Redfish answers not read: " + e.getMessage());
		}
	}

	/** The answers come from the file, so the node's properties change nothing. */
	public void setNodeProperties(Properties nodeProperties) {
	}

	@Override
	public void getNodeCapabilities(NodeCommEventHandler nceh) {
		NodeCapabilities capabilities = new NodeCapabilities();
		for (String name : answers.getProperty("capabilities", "").split(",")) {
			if (!name.isBlank()) {
				capabilities.addCapability(NodeCapabilityType.valueOf(name.trim()));
			}
		}
		nceh.handleEvent(capabilities, null);
	}

	@Override
	public void getHealthData(NodeCommEventHandler nceh) {
		Map<String, String> health = new LinkedHashMap<>();
		for (String key : answers.stringPropertyNames()) {
			if (key.startsWith("health.")) {
				health.put(key.substring("health.".length()), answers.getProperty(key));
			}
		}
		nceh.handleEvent(health, null);
	}

	@Override
	public void getInventoryInformationMeasurement(NodeCommEventHandler nceh) {
		List<InventoryResourceCategory> categories = new ArrayList<>();
		for (String key : answers.stringPropertyNames()) {
			if (key.startsWith("inventory.")) {
				InventoryResourceCategory category = new InventoryResourceCategory();
				category.setType(key.substring("inventory.".length()));
				category.setName(category.getType());
				List<InventoryResource> resources = new ArrayList<>();
				for (String name : answers.getProperty(key).split(",")) {
					InventoryResource resource = new InventoryResource();
					resource.setType(category.getType());
					resource.setName(name.trim());
					resources.add(resource);
				}
				category.setResources(resources.toArray(new InventoryResource[0]));
				categories.add(category);
			}
		}
		Inventory inventory = new Inventory();
		inventory.setResourceCategories(categories.toArray(new InventoryResourceCategory[0]));
		nceh.handleEvent(inventory, null);
	}
}
