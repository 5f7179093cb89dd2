/*
 * Holds the system configurations of one model configuration in two indexes, by full name and by
 * UUID, and serves them to the shared inheritance algorithm through SysConfigProvider.
 * addSystemConfig fills both indexes. getInterfacesFor turns full names into UUIDs and lets
 * SysConfigInheritance compute effective assignments, which in turn calls back into
 * getParentSysConfigs and getAssignments on this object.
 */
package de.vw.exam.client.execution.testrunner.util;

import de.vw.exam.shared.common.algorithms.SysConfigInheritance;
import de.vw.exam.shared.common.algorithms.SysConfigProvider;
import de.vw.exam.shared.common.constants.Empty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemConfigDataItem implements SysConfigProvider {
	/**
	 * key: Full name of the system configuration (e.g. "XP1\SC1")<br>
	 * value: the {@link SysConfig} providing the actual UUID-to-UUID map for the
	 * assigned interfaces.
	 */
	private final Map<String, SysConfig> sysConfigsByFullName = new HashMap<>();
	/**
	 * Same system configurations as {@link #sysConfigsByFullName}, keyed by UUID.
	 */
	private final Map<String, SysConfig> sysConfigsByUUID = new HashMap<>();
	/**
	 * Cache of full names by UUID, exposed via {@link #getFullnameCache()}.
	 */
	private final Map<String, String> fullnameCache = new HashMap<>();
	private final String modelConfigUUID;
	
	public SystemConfigDataItem(String modelConfigUUID) {
		this.modelConfigUUID = modelConfigUUID;
	}
	
	@Override
	public List<String> getParentSysConfigs(String sysConfigUUID) {
		// An unknown UUID yields an empty list, so the inheritance walk treats it as having no
		// parents.
		SysConfig sysConfig = sysConfigsByUUID.get(sysConfigUUID);
		if (sysConfig != null) {
			return sysConfig.getParentSysConfigUUIDs();
		}
		// Not found
		return Collections.emptyList();
	}

	@Override
	public Map<String, String> getAssignments(String sysConfigUUID) {
		SysConfig sysConfig = sysConfigsByUUID.get(sysConfigUUID);
		if (sysConfig != null) {
			// Returns the SysConfig's own map, so changes to the result change the stored
			// assignments.
			return sysConfig.getAssignedInterfacesUUIDs();
		}
		return Collections.emptyMap();
	}

	@Override
	public Map<String, String> getInterfacesFor(List<String> sysConfigFullNames) {
		// Full names that are not known are skipped, so the UUID list can be shorter than the
		// input; for example, ["XP1\SC1", "missing"] gives one UUID. The input order is kept.
		List<String> sysConfigUUIDs = new ArrayList<>(sysConfigFullNames.size());
		for (String sysConfigFullName : sysConfigFullNames) {
			SysConfig sysConfig = sysConfigsByFullName.get(sysConfigFullName);
			if (sysConfig != null) {
				sysConfigUUIDs.add(sysConfig.getUuid());
			}
		}
		return SysConfigInheritance.calculateEffectiveAssignments(this, sysConfigUUIDs);
	}
	
	public void addSystemConfig(SysConfig sysConfig) {
		// A second configuration with the same full name or UUID replaces the earlier entry in
		// that index only, so the two maps can diverge if keys are reused inconsistently.
		sysConfigsByFullName.put(sysConfig.getFullName(), sysConfig);
		sysConfigsByUUID.put(sysConfig.getUuid(), sysConfig);
	}
	
	public String[] getAllSysConfigFullNames() {
		// The order of the names follows the hash map and is not stable.
		return sysConfigsByFullName.keySet().toArray(Empty.NO_STRING);
	}
	
	public String getFullNameFromUuid(String uuid) {
		SysConfig sysConfig = sysConfigsByUUID.get(uuid);
		return (sysConfig == null) ? null : sysConfig.getFullName();
	}
	
	public SysConfig getSysConfigByFullName(String fullName) {
		return sysConfigsByFullName.get(fullName);
	}
	
	public String getModelConfigUUID() {
		return modelConfigUUID;
	}
	
	public Map<String, String> getFullnameCache() {
		return fullnameCache;
	}
}
