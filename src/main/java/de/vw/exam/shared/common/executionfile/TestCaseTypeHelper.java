/*
 * Classifies a test case by exact, case-sensitive comparison of its type string with fixed values,
 * which tells the current spelling apart from the older capitalised one.
 */
package de.vw.exam.shared.common.executionfile;

import de.vw.exam.shared.common.executionfile.model.TestCaseType;

/**
 * Classifies test cases by their type. Current files write "testCase" and "administrativeCase";
 * files of the older format wrote the capitalised forms "TestCase" and "AdministrativeCase".
 */
public final class TestCaseTypeHelper {

    private TestCaseTypeHelper() {
    }

    /**
     * @param testCase a test case
     * @return true for an administrative case of the current format
     */
    public static boolean isAdminCase(final TestCaseType testCase) {
        // The constant comes first in equals, so a null type yields false instead of throwing. The
        // capitalised legacy spelling never matches here.
        return "administrativeCase".equals(testCase.getType()); //$NON-NLS-1$
    }

    /**
     * @param testCase a test case
     * @return true for an administrative case of the older format
     */
    public static boolean isLegacyAdminCase(final TestCaseType testCase) {
        // Matches only the capitalised spelling, so a current-format administrative case gives
        // false here.
        return "AdministrativeCase".equals(testCase.getType()); //$NON-NLS-1$
    }

    /**
     * @param testCase a test case
     * @return true for a test case of the older format
     */
    public static boolean isLegacyTestCase(final TestCaseType testCase) {
        // "testCase" in the current spelling gives false here.
        return "TestCase".equals(testCase.getType()); //$NON-NLS-1$
    }
}
