/*
 * Builds a new, unsaved test for repeating an existing one by copying the template's descriptive
 * and result fields one by one; the new object's class follows the template's class.
 */
package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.Test;

/**
 * Creates report entities from others.
 */
public final class DataModelFactory {

    private DataModelFactory() {
    }

    /**
     * Creates an unsaved test (an admin test for an admin test) with the fields of the template, for
     * a repetition of it; its group is not set.
     *
     * @param template the test to repeat
     * @return the new test
     */
    public static Test createTest(final Test template) {
        // The instanceof check means any AdminTest, including a subclass of it, yields a plain
        // AdminTest, and every other Test yields a plain Test.
        final Test test = template instanceof AdminTest ? new AdminTest() : new Test();
        test.setName(template.getName());
        test.setTestCaseId(template.getTestCaseId());
        test.setDescription(template.getDescription());
        test.setTestComment(template.getTestComment());
        test.setTime(template.getTime());
        test.setValuation(template.getValuation());
        test.setInitialValuation(template.getInitialValuation());
        test.setSerialize(template.getSerialize());
        test.setExecutionTime(template.getExecutionTime());
        return test;
    }
}
