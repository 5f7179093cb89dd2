package de.vw.exam.client.execution.testrunner.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the information about a system configuration read from the SC file
 *
 */
public class SysConfig {

	private Map<String, String> assignedInterfaceUUIDs;
	private String uuid;
	private String name;
	private String fullName;

	private List<String> parentSysConfigUUIDs;

	public SysConfig(String uuid, String name, String fullName, Map<String, String> assignedInterfacesUUIDs, List<String> parentSysConfigUUIDs) {
		// A null map becomes an empty HashMap, so addAssignedInterfaceUUID can always put. A map
		// passed in is stored as given, so additions also appear in the caller's map.
		this.assignedInterfaceUUIDs = assignedInterfacesUUIDs == null ? new HashMap<String, String>() : assignedInterfacesUUIDs;
		this.uuid = uuid;
		this.name = name;
		this.fullName = fullName;
		// Not defaulted; may be null.
		this.parentSysConfigUUIDs = parentSysConfigUUIDs;
	}

	/**
	 * @return a single map between UUIDs of the interfaces and UUIDs of the
	 *         implementations.
	 */
	public Map<String, String> getAssignedInterfacesUUIDs() {
		// Returns the stored map itself, not a copy.
		return this.assignedInterfaceUUIDs;
	}

	public void addAssignedInterfaceUUID(String interfaceUuid,
			String implementationUuid) {
		this.assignedInterfaceUUIDs.put(interfaceUuid, implementationUuid);
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public List<String> getParentSysConfigUUIDs() {
		return parentSysConfigUUIDs;
	}
}
