/*
 * Filter that changes activation inside one suite; FilterController calls it after deactivating
 * the suite.
 */
package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * Interface for TestSuite Filters
 */
public interface ITestSuiteFilter {

    void apply(TestSuiteType testSuite);
}
