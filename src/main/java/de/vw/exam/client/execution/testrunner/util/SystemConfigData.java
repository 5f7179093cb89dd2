package de.vw.exam.client.execution.testrunner.util;

import java.util.HashMap;
import java.util.Set;

/**
 * Stores the information about system configs read from a SC file
 *
 */
public class SystemConfigData extends HashMap<String, SystemConfigDataItem> {

	private static final long serialVersionUID = 1L;

	/**
	 * Get the version config uuid if there is only one
	 * @return the single version config uuid, or null otherwise
	 */
	public String getSingleVersionConfigUuid() {
		Set<String> versionConfigUuids = this.keySet();
		// An empty map or several entries both yield null.
		if (versionConfigUuids.size() == 1) {
			return versionConfigUuids.iterator().next();
		}
		return null;
	}
	
}
