/*
 * Locates a report project's settings file in the project folder and reads single settings from
 * it. Every read opens and parses the file again, so changes on disk are seen at once. Any problem
 * yields null rather than an exception.
 */
package de.vw.exam.client.utilities.hibernate.project.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Reads the database settings of a report project from its configuration file
 * {@value #CONFIGURATION_FILE} in the project folder, a Java properties file with the keys DBKIND,
 * HOST, PORT, SERVICE_OR_SID, SCHEMA, USER and PWD.
 */
public final class ProjectConfigurationHelper {

    /** The configuration file in the project folder; its presence makes a report project. */
    public static final String CONFIGURATION_FILE = "report-database.properties"; //$NON-NLS-1$

    private ProjectConfigurationHelper() {
    }

    /**
     * @param project a workspace project (open or closed)
     * @return the configuration file on disk, or null if the project has no location
     */
    public static File getConfigurationFile(final IProject project) {
        final IPath location = project.getLocation();
        // getLocation returns null when the project's location cannot be determined; the returned
        // File may not exist yet.
        return location == null ? null : location.append(CONFIGURATION_FILE).toFile();
    }

    /**
     * @param project a report project
     * @param key the setting
     * @return its value (trimmed), or null if the file or the key is missing or unreadable
     */
    public static String readReportPropertyFromConfigurationFile(final IProject project, final String key) {
        final File file = getConfigurationFile(project);
        if (file == null || !file.isFile()) {
            return null;
        }
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (final IOException e) {
            return null;
        }
        final String value = properties.getProperty(key);
        // Trimming removes the trailing blanks that Properties keeps, e.g. "PORT= 9092 " yields
        // "9092".
        return value == null ? null : value.trim();
    }
}
