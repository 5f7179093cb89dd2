/*
 * A FilenameFilter for File.list or File.listFiles that keeps the entries whose names start with
 * the prefix and that are directories.
 */
package de.vw.exam.client.execution.testrunner.testrun;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the subdirectories whose names start with a prefix, e.g. "modules_" for "modules_374_64".
 */
public class DirectoryFilter implements FilenameFilter {

    private final String prefix;

    /**
     * @param prefix the start of the accepted directory names
     */
    public DirectoryFilter(final String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(final File dir, final String name) {
        // The name check runs first, so the file system is queried only for matching names.
        // startsWith is case-sensitive.
        return name.startsWith(this.prefix) && new File(dir, name).isDirectory();
    }
}
