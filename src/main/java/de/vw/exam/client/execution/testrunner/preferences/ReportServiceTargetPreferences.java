package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Preferences for reportservice target of EXAM.
 */
public class ReportServiceTargetPreferences {
	/**
	 * These keys must equal the literals in PreferenceInitializer, which registers defaults for
	 * all of them except the project name.
	 */
	public static final String P_TARGET_ACTIVE = "reportservice.target.active";
	public static final String P_TARGET_PROJECT_ID = "reportservice.target.projectid";
	public static final String P_TARGET_PROJECT_NAME = "reportservice.target.projectname";
	public static final String P_TARGET_LOCAL_STORAGE_ACTIVE = "reportservice.target.localstorage.active";
	
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	/**
	 * Is preference "Target ReportService" selected?
	 */
	public boolean isReportServiceTargetActive() {
		return store.getBoolean(P_TARGET_ACTIVE);
	}
	
	/**
	 * Get the target project to use.
	 */
	public long getTargetProjectId() {
		// Returns the registered default of -1 until a project id has been stored.
		return store.getLong(P_TARGET_PROJECT_ID);
	}
	/**
	 * Get the name of the selected project in the ReportService.
	 * 
	 * @see ReportServiceTargetPreferences#getTargetProjectId()
	 */
	public String getTargetProjectName() {
		// Returns an empty string until a name is stored, because no default is registered for
		// this key.
		return store.getString(P_TARGET_PROJECT_NAME);
	}
	
	/**
	 * Get the preference "save local".
	 * 
	 * @return true if local storage is active, false otherwise
	 */
	public boolean isLocalStorageActive() {
		return store.getBoolean(P_TARGET_LOCAL_STORAGE_ACTIVE);
	}
}
