/*
 * Passes file paths and URLs to SWT's Program.launch, which starts whatever program the operating
 * system associates with them.
 */
package de.vw.exam.client.utilities.util.platform;

import java.io.File;

import org.eclipse.swt.program.Program;

/**
 * Hands files and URLs to the operating system's default programs.
 */
public final class OS {

    private OS() {
    }

    /**
     * Opens a file with the program the system associates with it.
     * @param path the file
     * @return false if the file does not exist or no program could be started
     */
    public static boolean openFile(final String path) {
        // The existence check short-circuits, so launch is tried only for a file present on disk.
        return new File(path).exists() && Program.launch(path);
    }

    /**
     * Opens a URL in the system's default browser or handler.
     * @param url the URL
     */
    public static void openURL(final String url) {
        // The success flag of launch is dropped, so callers cannot tell whether a handler started.
        Program.launch(url);
    }
}
