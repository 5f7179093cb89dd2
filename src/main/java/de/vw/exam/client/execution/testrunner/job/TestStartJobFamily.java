package de.vw.exam.client.execution.testrunner.job;

/**
 * The <code>TestStartJobFamily</code> is the Job Family of the
 * {@link TestStartJob}. It can be used to get a list of all jobs of this
 * family.
 *
 */
public class TestStartJobFamily {
}
