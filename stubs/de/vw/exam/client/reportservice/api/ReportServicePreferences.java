package de.vw.exam.client.reportservice.api;

import org.eclipse.core.runtime.Platform;

/**
 * Stand-in for the report service's connection settings (see ExamReportServiceRepo): the
 * preferences {@value #REPORT_SERVICE_URL}, {@value #FILE_SERVICE_URL} and
 * {@value #LOCAL_STORAGE_PATH} of the node {@value #NODE}, read through the preferences service so
 * a plugin_customization.ini can set them. The in-process report service needs no URL; the test
 * runner's report target page only checks that they are set.
 */
public class ReportServicePreferences {

    /** The preference node. */
    public static final String NODE = "de.vw.exam.client.reportservice.api"; //$NON-NLS-1$

    /** The URL of the report service. */
    public static final String REPORT_SERVICE_URL = "ReportServiceUrl"; //$NON-NLS-1$

    /** The URL of the file service. */
    public static final String FILE_SERVICE_URL = "FileServiceUrl"; //$NON-NLS-1$

    /** The local folder reports are stored in before they are sent. */
    public static final String LOCAL_STORAGE_PATH = "LocalStoragePath"; //$NON-NLS-1$

    /**
     * @return the report service URL, "" if unset
     */
    public String getReportServiceUrl() {
        return get(REPORT_SERVICE_URL);
    }

    /**
     * @return the file service URL, "" if unset
     */
    public String getFileServiceUrl() {
        return get(FILE_SERVICE_URL);
    }

    /**
     * @return the local storage folder, "" if unset
     */
    public String getLocalStoragePath() {
        return get(LOCAL_STORAGE_PATH);
    }

    private static String get(final String key) {
        return Platform.getPreferencesService().getString(NODE, key, "", null); //$NON-NLS-1$
    }
}
