package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.internal.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class RuntimePathProvider {

    /**
     * Read once at class load. It defaults to true, and any value other than "true" (ignoring
     * case) turns punit mode off.
     */
    private static boolean punitMode = Boolean.valueOf(System.getProperty("punitMode", "true"));
    
    /**
     * returns the paths of the python modules depending on the python version and processor bitsize
     *
     * @param major major python version
     * @param minor minor python version
     * @param micro micro python version
     * @param bit   bitsize of the processor
     *
     * @return array of paths as string
     */
    public String[] getRuntimePaths(final int major, final int minor, final int micro, final int bit) {

        List<String> paths = new ArrayList<String>();

        // The digits are joined without a separator and later compared by length, then as strings.
        // For example, 3, 7, 4 gives "374".
        String version = String.valueOf(major) + String.valueOf(minor) + String.valueOf(micro);
        // Bundle paths are listed before the custom paths from preferences.
        addBundlePaths(paths, version, bit);
        addCustomPaths(paths);
        return paths.toArray(new String[paths.size()]);
    }


    private static void addBundlePaths(List<String> paths, String version, int bit) {
        // add paths from extension point
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("de.vw.exam.client.execution.testrunner.modules");
        IConfigurationElement[] configurationElements = point.getConfigurationElements();
        // Sorting fixes the order in which contributing bundles add their paths.
        Arrays.sort(configurationElements, new ModulesBundlesComparator());

        for (IConfigurationElement configurationElement : configurationElements) {
            addModulePathsFromBundle(configurationElement, version, bit, paths);
        }
    }


    private static void addCustomPaths(List<String> paths) {
        // add custom paths from preferences
        for (String path : Activator.getDefault().getPreferenceStore().getString("RuntimePathesPreference").split(File.pathSeparator)) {
            if (!path.trim().isEmpty()) {
                paths.add(path);
            }
        }
    }


    private static void addModulePathsFromBundle(IConfigurationElement configurationElement, String version, int bit, List<String> paths) {
        // add paths from contributing plugin
        String symbolicName = configurationElement.getContributor().getName();

        // Stub bundles contribute paths only in punit mode.
        if (symbolicName.startsWith("de.vw.exam.punittest.stub") && !punitMode) {
            // do not take stub plugin if not in punit test mode
            return;
        }

        Bundle bundle = Platform.getBundle(symbolicName);

        if (bundle == null) {
            return;
        }
        String dirName = configurationElement.getAttribute("name");

        if ((dirName == null) || dirName.trim().isEmpty()) {
            return;
        }

        try {
            // The empty path locates the bundle root, and the file part of the resolved URL is
            // used as its directory.
            URL rawUrl = FileLocator.find(bundle, new Path(""), null);
            URL pluginPath = FileLocator.resolve(rawUrl);
            File file = new File(pluginPath.getFile());

            addBasePaths(paths, file.getAbsolutePath() + File.separator + dirName, bit);
            paths.addAll(getRuntimePathForPythonVersion(file.getAbsolutePath(), dirName + "_", version, bit));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns "<path>/<baseDir><suffix>" for each subdirectory whose suffix matches, highest
     * suffix first, each followed by its existing custom module directories.
     */
    private static List<String> getRuntimePathForPythonVersion(final String path, final String baseDir, final String version, final int bit) {

        List<String> rval = new ArrayList<String>();

        TreeSet<String> availableVersions = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = compareVersions(a.split("_")[0], b.split("_")[0]);
                return (c != 0) ? c : a.compareTo(b);
            }
        });
        // find available versions in a certain plugin

        File directory = new File(path);

        String[] dirs = directory.list(new DirectoryFilter(baseDir));

        if (dirs != null) {
            for (String item : dirs) {
                File file = new File(path + File.separator + item);
                if (file.isDirectory()) {
                    // This is the suffix after the first underscore. For example, "modules_374_64"
                    // gives "374_64".
                    availableVersions.add(item.substring(item.indexOf("_") + 1));
                }
            }
        }

        // Descending version order lists the highest matching version first.
        NavigableSet<String> reverse = availableVersions.descendingSet();

        for (String s : reverse) {
            if (matches(s, version, bit)) {
                String fullPath = path + File.separator + baseDir + s;
                rval.add(fullPath);
                if (s.length() > 2) {
                    rval.addAll(getCustomRuntimePaths(fullPath));
                }
            }
        }

        return rval;
    }


    /**
     * A suffix matches if it has three or four digits and is not above the version, or if
     * it has the form "<version>_<bit>" with neither part above. For version "374" and 64 bit,
     * "370", "370_32" and "374_64" match, but "380" does not. Any other shape never matches.
     */
    private static boolean matches(final String versionString, final String version, final int bit) {

        if (versionString.length() == 2) {
            return false;
        }

        if ((versionString.length() == 3) || ((versionString.length() == 4) && (versionString.indexOf('_') < 0))) {
            if (compareVersions(versionString, version) <= 0) {
                return true;
            } else {
                return false;
            }
        }

        String[] split = versionString.split("_");
        if (split.length == 2) {
            if ((split[1].compareTo(String.valueOf(bit)) <= 0) && (compareVersions(split[0], version) <= 0)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }


    private static int compareVersions(final String a, final String b) {
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }


    private static void addBasePaths(final List<String> paths, final String path, final int bits) {
        // For 64 bit the "_64" directory is listed before the plain one. Only existing directories
        // are added.
        if (bits == 64) {
            final String path64 = path + "_64";
            File base64 = new File(path64);
            if (base64.exists() && base64.isDirectory()) {
                paths.add(path64);
            }
        }
        final File base = new File(path);
        if (base.exists() && base.isDirectory()) {
            paths.add(path);
        }
    }


    /**
     * Returns the existing custom module directories below the given base path.
     */
    private static List<String> getCustomRuntimePaths(final String basePath) {
        List<String> customPaths = new ArrayList<String>();
        for (String path : ITestRunnerGlobalKeys.CUSTOM_MODULE_PATHS) {
            String fullPath = basePath + File.separator + path;
            File dir = new File(fullPath);
            // exists() also accepts plain files.
            if (dir.exists()) {
                customPaths.add(fullPath);
            }
        }

        return customPaths;
    }

}
