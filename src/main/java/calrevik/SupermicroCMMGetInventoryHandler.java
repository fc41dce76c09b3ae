/*
 * Builds a chassis inventory of power supplies and switches. start() scans the cached sensor data
 * records for FRU device locator records whose description begins with "PSU " or "Switch ", queues
 * their FRU ids and creates one info entry per id. It then requests FRU data for one device at a
 * time with this handler as the callback. Each handleEvent call fills or drops the entry for curId
 * and requests the next id, power supplies before switches. When both queues are empty,
 * collectInventory turns the surviving entries into an Inventory for the external handler. phase
 * and curId describe the single outstanding request, so requests must not overlap.
 */
package calrevik;

import com.intel.dcm.api.helpers.Inventory;
import com.intel.dcm.api.helpers.InventoryProperty;
import com.intel.dcm.api.helpers.InventoryResource;
import com.intel.dcm.api.helpers.InventoryResourceCategory;
import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.FruData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ni.ipmilib.utils.IpmiSdr;

// Get Power Supply Information and Switch Information
public class SupermicroCMMGetInventoryHandler implements NodeCommEventHandler{
	private CalreVikImpl pluginInstance;
	protected NodeCommEventHandler externalEventHandler;
	/**
	 * FRU ids still to be queried; an id is removed from its queue when its request is issued.
	 */
	private List<Byte> switchIds;
	private List<Byte> powerSupplyIds;
	/**
	 * One entry per matching record; an entry is removed when its FRU request fails, so it never
	 * appears with empty product fields.
	 */
	private List<SwitchInfo> switchInfos;
	private List<PowerSupplyInfo> powerSupplyInfos;
	/**
	 * 0 while power supply FRU data is being fetched, 1 while switch FRU data is being fetched.
	 */
	private int phase = 0;
	/**
	 * Device id of the request now in flight; the callback uses it to find which entry to fill or
	 * drop.
	 */
	private Byte curId;
	
	public SupermicroCMMGetInventoryHandler(NodeCommEventHandler nceh, CalreVikImpl pluginInstance) {
		this.externalEventHandler = nceh;
		this.pluginInstance = pluginInstance;
	}
	
	/**
	 * The lists are recreated on every call so a reused handler starts empty. It always returns 0;
	 * the inventory or the error reaches externalEventHandler asynchronously.
	 */
	public int start() {
		this.switchIds = new LinkedList<Byte>();
		this.switchInfos = new LinkedList<SwitchInfo>();
		this.powerSupplyIds = new LinkedList<Byte>();
		this.powerSupplyInfos = new LinkedList<PowerSupplyInfo>();
				
		try {	
			Iterator<IpmiSdr> sdrIterator = pluginInstance.commandExecutor.ipmi.getSdrHashSet().iterator();
			IpmiSdr sdr = null;
			while (sdrIterator.hasNext()) {
				sdr = sdrIterator.next();
				// 0x11 is the IPMI FRU device locator record type; records of any other type carry
				// no FRU device id.
				if (sdr.getRecordType() != 0x11) continue;
				
				// Power Supply Information
				if (sdr.getDeviceString() != null && sdr.getDeviceString().startsWith("PSU ")) {
					// The trailing space in the prefix means "PSU 1" matches but "PSU1" does not.
					powerSupplyIds.add(sdr.getFruDeviceId());
					PowerSupplyInfo psInfo = new PowerSupplyInfo();
					psInfo.deviceDescription = sdr.getDeviceString();
					psInfo.deviceId = sdr.getFruDeviceId();
					powerSupplyInfos.add(psInfo);
				}
				// SWITCH Information
				else if (sdr.getDeviceString() != null && sdr.getDeviceString().startsWith("Switch ")) {
					switchIds.add(sdr.getFruDeviceId());
					SwitchInfo sInfo = new SwitchInfo();
					sInfo.deviceId = sdr.getFruDeviceId();
					sInfo.deviceDescription = sdr.getDeviceString();
					switchInfos.add(sInfo);
				}	
			}
			
			// Sort the id list
			powerSupplyIds.sort((m, n)-> m - n);
			// The lists are sorted so that queries run in ascending id order and the inventory
			// lists devices in the same order. Byte values are signed, so an id of 0x90 compares
			// as -112 and sorts before 0x01.
			powerSupplyInfos.sort((m, n)-> m.deviceId-n.deviceId);
			switchIds.sort((m, n)-> m - n);
			switchInfos.sort((m, n)-> m.deviceId-n.deviceId);
			
			// first get power supply information
			if (!powerSupplyIds.isEmpty()) {
				phase = 0;
				// Taking the head pops the lowest remaining id, and curId is set before the
				// request so the callback knows which entry the reply belongs to.
				curId = powerSupplyIds.remove(0);
				pluginInstance.commandExecutor.ipmi.getFruData(curId, this);
				
			}
			// then get switch information
			else if (!switchIds.isEmpty()) {
				phase = 1;
				curId = switchIds.remove(0);
				pluginInstance.commandExecutor.ipmi.getFruData(curId, this);
			}
			else {
				// Neither device type was found, so no FRU request is issued and the caller gets a
				// failure instead of an empty inventory.
				externalEventHandler.handleEvent(null, new PluginOperationFailedException("No Switch inventory Info"));
			}
					
		} catch (Exception e) {
			// Any exception while scanning or issuing the first request is passed on with a null
			// result, and no further requests follow.
			PluginLogger.error("Get production inventory failed with exception: " + e.getMessage());
			externalEventHandler.handleEvent(null, e);
		} 
		return 0;
	}
	
	/**
	 * Each reply advances the sequence: PSU queue, then switch queue, then the final report. A
	 * failed fetch drops the current device and the sequence continues, so one bad FRU does not
	 * lose the rest of the inventory.
	 */
	@Override
	public int handleEvent(Object result, Throwable e) {
		// on failure, drop the current device and go on with the next one
		if (e != null) {
			if (phase == 0) {
				// Only the entry for the failed id is removed; its id has already left the queue,
				// so it is not retried.
				powerSupplyInfos.removeIf(x -> x.deviceId == curId);
			}
			else {
				switchInfos.removeIf(x -> x.deviceId == curId);
			}
			
			if (!powerSupplyIds.isEmpty()) {
				phase = 0;
				curId = powerSupplyIds.remove(0);
				pluginInstance.commandExecutor.ipmi.getFruData(curId, this);
				
			} else if (!switchIds.isEmpty()) {
				phase = 1;
				curId = switchIds.remove(0);
				pluginInstance.commandExecutor.ipmi.getFruData(curId, this);
			}
			else {
				// Every queue is drained, so the result is reported with a null error even if
				// every fetch failed. In that case both lists are empty and the Inventory has no
				// categories.
				Inventory ret = collectInventory();
				externalEventHandler.handleEvent(ret, null);
			}
			return 0;
		}
		switch (phase) {
		case 0:
			FruData fruData = (FruData) result;
			
			// A null fruData leaves the entry with only its id and description, and the entry is
			// still reported.
			fillPowerSupplyInfo(curId, fruData);
			
			if (!powerSupplyIds.isEmpty()) {
				phase = 0;
				curId = powerSupplyIds.remove(0);
				pluginInstance.commandExecutor.ipmi.getFruData(curId, this);
				
			}
			else if (!switchIds.isEmpty()) {
				// After the last power supply, phase switches to 1 so the next reply is written
				// into the switch list.
				phase = 1;
				curId = switchIds.remove(0);
				pluginInstance.commandExecutor.ipmi.getFruData(curId, this);
			}
			else {
				Inventory ret = collectInventory();
				externalEventHandler.handleEvent(ret, null);
			}

			break;
		case 1:
			fruData = (FruData) result;
			
			fillSwitchInfo(curId, fruData);
			
			// In phase 1 the power supply queue is already empty, so only the switch queue is
			// checked.
			if (!switchIds.isEmpty()) {
				curId = switchIds.remove(0);
				pluginInstance.commandExecutor.ipmi.getFruData(curId, this);
			}
			else {
				Inventory ret = collectInventory();
				externalEventHandler.handleEvent(ret, null);
			}

			
			break;

		default:
			// phase is only ever set to 0 or 1, so this branch is a guard that reports an error.
			externalEventHandler.handleEvent(null,new PluginOperationFailedException("Something wrong when getting inventory Info"));
			break;
		}
		return 0;
	}
	
	/**
	 * Switches are added first and power supplies second. A category is left out when its list is
	 * empty, so the returned array may hold zero, one or two categories. Each count property
	 * equals the number of entries that survived failed fetches.
	 */
	private Inventory collectInventory() {
		List<InventoryResourceCategory> inventory = new ArrayList<InventoryResourceCategory>();
		// Add Switch Inventory Info
		if (switchInfos != null && !switchInfos.isEmpty()) {
			InventoryResourceCategory switchCategory = new InventoryResourceCategory();
			switchCategory.setType("SWITCH");
			switchCategory.setName("Switch");
			InventoryProperty[] properties = new InventoryProperty[] { new InventoryProperty("SwitchCount", Integer.toString(switchInfos.size())) };
			switchCategory.setProperties(properties);
			int index = 0;
			InventoryResource[] resource = new InventoryResource[switchInfos.size()];
			for(SwitchInfo info : switchInfos) {
					resource[index] = new InventoryResource();
					resource[index].setType("Switch");
					// The resource name is the FRU product name, which stays null if no FRU data
					// was stored for this switch.
					resource[index].setName(info.productName);
					resource[index].setProperties(new InventoryProperty[] {
							new InventoryProperty("FruDeviceDescription", info.deviceDescription),
							new InventoryProperty("Manufacturer", info.manufacturerName),
							new InventoryProperty("PartNumber", info.productPartNumber),
							new InventoryProperty("FirmwareVersion", info.productVersion)});
					index++;
			}
			switchCategory.setResources(resource);
			inventory.add(switchCategory);
		}
		
		// Add Power Supply Inventory Info
		if (powerSupplyInfos!= null && !powerSupplyInfos.isEmpty()) {
			InventoryResourceCategory powerSupplyCategory = new InventoryResourceCategory();
			powerSupplyCategory.setType("POWER_SUPPLY");
			powerSupplyCategory.setName("Power Supply");
			InventoryProperty[] properties = new InventoryProperty[] { new InventoryProperty("PowerSupplyCount", Integer.toString(powerSupplyInfos.size())) };
			powerSupplyCategory.setProperties(properties);
			int i = 0;
			InventoryResource[] resource = new InventoryResource[powerSupplyInfos.size()];
			for(PowerSupplyInfo info : powerSupplyInfos) {
				resource[i] = new InventoryResource();
				resource[i].setType("Power Supply");
				resource[i].setName(info.productName);
				// A power supply is named by the second word of its description, so "PSU 2"
				// becomes "2". A one-word description keeps the FRU product name.
				if (info.deviceDescription != null) {
					String[] res = info.deviceDescription.split(" ");
					if (res != null && res.length >= 2)
						resource[i].setName(res[1]);
				}
				resource[i].setProperties(new InventoryProperty[] {
						new InventoryProperty("FruDeviceDescription", info.deviceDescription),
						new InventoryProperty("Manufacturer", info.manufacturerName),
						new InventoryProperty("PartNumber", info.productPartNumber),
						new InventoryProperty("FirmwareVersion", info.productVersion),
						new InventoryProperty("SerialNumber", info.productSerial)
				});
				i++;
			}
			powerSupplyCategory.setResources(resource);
			inventory.add(powerSupplyCategory);
		}
			
		Inventory ret = new Inventory();
		ret.setResourceCategories(inventory.toArray(new InventoryResourceCategory[0]));
		return ret;
	}
	
	/**
	 * Copies four FRU fields into every switch entry whose id matches. Unlike power supplies, no
	 * serial number is copied. A null fruData leaves the entry unchanged.
	 */
	private void fillSwitchInfo(Byte id, FruData fruData) {
		if((switchInfos == null) || (fruData == null)) {
			return;
		}
		switchInfos.stream().filter(info -> info.deviceId == id).forEach((info)->{
			info.manufacturerName = fruData.manufacturerName;
			info.productName = fruData.productName;
			info.productPartNumber = fruData.productPartNumber;
			info.productVersion = fruData.productVersion;
		});
	}
	
	/**
	 * Copies the FRU product fields, including the serial number, into every power supply entry
	 * whose id matches. A null fruData leaves the entry unchanged.
	 */
	private void fillPowerSupplyInfo(Byte id, FruData fruData) {
		if ((powerSupplyInfos == null) || (fruData == null)) {
			return;
		}
		powerSupplyInfos.stream().filter(info -> info.deviceId == id).forEach((info)->{
			info.manufacturerName = fruData.manufacturerName;
			info.productName = fruData.productName;
			info.productPartNumber = fruData.productPartNumber;
			info.productVersion = fruData.productVersion;
			info.productSerial = fruData.productSerialNumber;
		});
	}
}
