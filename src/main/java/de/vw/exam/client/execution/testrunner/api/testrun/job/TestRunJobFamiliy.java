/*
 * Marker class; AbstractTestrunJob.belongsTo accepts any instance of it as family.
 */
package de.vw.exam.client.execution.testrunner.api.testrun.job;

public class TestRunJobFamiliy {
}
