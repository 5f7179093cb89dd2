package de.vw.exam.client.execution.codesync;

/**
 * The job family of code synchronisation jobs: such a job answers {@code belongsTo(family)} with
 * {@code family instanceof CodeSyncJobFamily}, so {@code Job.getJobManager().find(new
 * CodeSyncJobFamily())} finds the code syncs that run as jobs of their own. The code syncs of this
 * plug-in run inside the test start, export and command-line jobs and are not found this way.
 */
public class CodeSyncJobFamily {
}
