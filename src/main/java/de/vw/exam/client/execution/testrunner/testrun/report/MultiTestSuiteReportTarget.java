/*
 * Fans each report-suite call out to a fixed array of delegate suite targets, so one report can be
 * written to several destinations at once. Most forwarding methods catch a RuntimeException per
 * delegate and pass it to error, so a failing delegate does not stop the rest. The attachment and
 * teach methods gather one FutureBoolean per delegate and hand them to deleteLater, which decides
 * about the source file. addGroup builds a matching composite group target from each delegate's
 * group, in delegate order.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A {@link de.vw.exam.client.execution.testrunner.testrun.report.ITestSuiteReportTarget} that mirrors all actions to all delegate {@link de.vw.exam.client.execution.testrunner.testrun.report.ITestSuiteReportTarget}s.
 * 
 * 
 * 
 */
public class MultiTestSuiteReportTarget extends AbstractTestSuiteReportTarget {

    /**
     * Delegates in call order; never null after construction, but may be empty.
     */
    protected final ITestSuiteReportTarget[] testSuiteReportTargets;

    public MultiTestSuiteReportTarget(IReportTarget reportTarget,Logger logger, ITestSuiteReportTarget... delegates) {
        super(reportTarget, logger);
        // A null varargs array becomes an empty array, so every loop below simply does nothing
        // instead of throwing.
        if (delegates != null) {
            testSuiteReportTargets = delegates;
        } else {
            testSuiteReportTargets = new ITestSuiteReportTarget[0];
        }
    }

    @Override
    public void findOrCreateProject(String projectName, String description) {
        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            try {
                target.findOrCreateProject(projectName, description);
            } catch (RuntimeException e) {
                error(target, e);
            }
        }
    }

    @Override
    public void initReport(TestSuiteType suite, String reportName, String _reportPath, Date startTime) {
        // The inherited state is set up before any delegate sees the report, so it is in place
        // even if a delegate throws.
        super.initReport(suite, reportName, _reportPath, startTime);

        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            try {
                target.initReport(suite, reportName, _reportPath, startTime);
            } catch (RuntimeException e) {
                error(target, e);
            }
        }

    }

    @Override
    public void dispose(String logfilePath, boolean writeOverviewEntry) {
        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            try {
                target.dispose(logfilePath, writeOverviewEntry);
            } catch (RuntimeException e) {
                error(target, e);
            }
        }
    }
    
    public void deleteTemporaryLogfiles(String path) {
	File directory = new File(path);
	// A missing path or a plain file is silently ignored; only a failed directory delete is
	// reported.
	if (directory.exists() && directory.isDirectory()) {
		boolean deleted = FileTools.deleteDirectory(directory);
		if(deleted == false) {
		    	warn("Temporary logfiles in path '" + path + "' could not be deleted. You may need to manually delete that directory to free disk space.");
		}
	}
    }

    @Override
    public MultiTestGroupReportTarget addGroup(boolean isAdminGroup) {
        // Index i of this array holds the group of delegate i, keeping both composites aligned.
        ITestGroupReportTarget[] targets = new ITestGroupReportTarget[testSuiteReportTargets.length];
        int targetIndex = 0;

        // No exception handling here, so a RuntimeException from any delegate leaves addGroup
        // without returning a group target.
        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            targets[targetIndex++] = target.addGroup(isAdminGroup);
        }

        return new MultiTestGroupReportTarget(reportTarget,log, targets);
    }

    @Override
    public void addMetaDataItem(String label, String value, String... category) {
        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            try {
                target.addMetaDataItem(label, value, category);
            } catch (RuntimeException e) {
                error(target, e);
            }
        }
    }

    @Override
    public void overwriteMetaDataItem(String label, String value, String... category) {
        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            try {
                target.overwriteMetaDataItem(label, value, category);
            } catch (RuntimeException e) {
                error(target, e);
            }
        }
    }

    @Override
    public void addStatisticDataItem(String label, String value) {
        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            try {
                target.addStatisticDataItem(label, value);
            } catch (RuntimeException e) {
                error(target, e);
            }
        }
    }

    @Override
    public void saveData() {
        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            try {
                target.saveData();
            } catch (RuntimeException e) {
                error(target, e);
            }
        }
    }

    @Override
    public void addModelMessage(String name, String description, String valuation, Date timestamp) {
        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            try {
                target.addModelMessage(name, description, valuation, timestamp);
            } catch (RuntimeException e) {
                error(target, e);
            }
        }
    }

    /**
     * @see de.vw.exam.client.execution.testrunner.testrun.report.ITestSuiteReportTarget#appendAttachment(java.lang.String, java.lang.String, boolean, java.lang.String)
     */
    @Override
    public FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String testCaseID) {
        // Exactly one entry is added per delegate, on success or failure, so the list length
        // always equals the delegate count.
        List<FutureBoolean> mayDelete = new ArrayList<FutureBoolean>(testSuiteReportTargets.length);
        for (ITestSuiteReportTarget target : testSuiteReportTargets) {
            try {
                mayDelete.add(target.appendAttachment(filename, description, deleteFile, testCaseID));
            } catch (RuntimeException e) {
                error(target, e);
                // A delegate that threw gets DO_NOT_DELETE in its slot, so its failure is still
                // passed on to deleteLater.
                mayDelete.add(DO_NOT_DELETE);
            }
        }

        return deleteLater(filename, mayDelete, deleteFile);
    }
    
    @Override
    public FutureBoolean teachData(String fromScriptID, String name, int number, String data, boolean isPath,
	    boolean deleteFile) {
	List<FutureBoolean> mayDelete = new ArrayList<FutureBoolean>(testSuiteReportTargets.length);
	for (ITestSuiteReportTarget target : testSuiteReportTargets) {
		try {
			mayDelete.add(target.teachData(fromScriptID, name, number, data, isPath, deleteFile));
		} catch (RuntimeException e) {
			error(target, e);
			mayDelete.add(DO_NOT_DELETE);
		}
		}
	// Deletion is only requested when data names a file: with isPath false and deleteFile true,
	// false is passed.
	return deleteLater(data, mayDelete, isPath && deleteFile);
	
	
    }
    
    @Override
    public FutureBoolean teachFile(String fromScriptID, String name, int number, String path, String originalFilename, boolean deleteFile) {
	// Same per-delegate pattern as appendAttachment, with DO_NOT_DELETE for a delegate that threw.
	List<FutureBoolean> mayDelete = new ArrayList<FutureBoolean>(testSuiteReportTargets.length);
	for (ITestSuiteReportTarget target : testSuiteReportTargets) {
		try {
			mayDelete.add(target.teachFile(fromScriptID, name, number, path, originalFilename, deleteFile));
		} catch (RuntimeException e) {
			error(target, e);
			mayDelete.add(DO_NOT_DELETE);
		}
		}
	return deleteLater(path, mayDelete, deleteFile);
	
    }
}
