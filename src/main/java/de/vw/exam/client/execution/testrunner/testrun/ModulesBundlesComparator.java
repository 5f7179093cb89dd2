package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.utilities.util.util.Api;

import java.util.Comparator;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class to compare all Bundles, in which modules are defined. The goal to gurantee that the stub-modules
 * are treated 'before' all other modules.
 * 
 */
@Api
public class ModulesBundlesComparator implements Comparator<IConfigurationElement> {
    @Override
    public int compare(final IConfigurationElement o1, final IConfigurationElement o2) {
        final String symbolicName1 = o1.getContributor().getName();
        final String symbolicName2 = o2.getContributor().getName();
        // Stub contributors sort before all others. Two stubs, or two non-stubs, compare equal, so
        // a stable sort keeps their original order among themselves.
        if (symbolicName1.startsWith("de.vw.exam.punittest.stub") && symbolicName2.startsWith("de.vw.exam.punittest.stub")) {
            return 0;
        }
        if (symbolicName1.startsWith("de.vw.exam.punittest.stub")) {
            return -1;
        }
        if (symbolicName2.startsWith("de.vw.exam.punittest.stub")) {
            return 1;
        }
        return 0;
    }
}
