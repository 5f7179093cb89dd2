/*
 * Persists one test group of a run to the database and hands out targets for its child groups and
 * tests. Each operation opens its own session, reloads the group entity, applies its changes,
 * commits, and then closes the session in a finally block. initGroup stamps the group's metadata
 * with an INFO valuation, and closeGroup raises that valuation to the highest one found among
 * child groups and tests before storing the duration. addGroup, addTest and addAdminTest save new
 * child entities and return targets bound to them, while repeatGroup rebinds this target to a new
 * sibling group. With a null group nothing is persisted, and failures go to error instead of being
 * thrown.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.execution.testrunner.testrun.ReportListenerRegistry;
import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.Date;
import java.util.List;

public class DatabaseTestGroupReportTarget extends AbstractTestGroupReportTarget {
    /**
     * Entity this target writes to; null disables persistence, and reload or repeatGroup replace
     * it.
     */
    private Grp group;

    /**
     * Running valuation; initGroup must set it before closeGroup, because setValuation compares
     * its ordinal.
     */
    private ValuationEnum valuation;

    public DatabaseTestGroupReportTarget(DatabaseReportTarget reportTarget, String reportPath, Grp group) {
	super(reportTarget, reportPath);
	this.group = group;
    }

    @Override
    public void initGroup(String name, String id, String description, Date startTime) {
	if (group == null)
	    return;
	DbSession session = group.getDbConnection().createSession();
	// Closing is left to the finally block rather than to the commit.
	session.setAutoCloseAtCommit(false);
	try {
	    session.beginTransaction();
	    // The reloaded instance replaces the field, so later calls work on the copy from this
	    // session.
	    group = group.reload(session);
	    valuation = ValuationEnum.INFO;
	    group.setDescription(description);
	    group.setName(name);
	    group.setValuation(valuation);
	    group.setInitialValuation(valuation);
	    group.setTime(startTime);
	    // Placeholder until closeGroup writes the real duration.
	    group.setExecutionTime("--:--:--:--");
	    group.setSerialize(((DatabaseReportTarget)reportTarget).getNextIndex());
	    session.commitTransaction();
	} catch (Throwable e) {
	    error("Error saving report data", e);
	} finally {
	    session.close();
	}
	// Listeners are notified even when saving failed, since this call sits outside the try.
	ReportListenerRegistry.getInstance().groupOpened(group);
    }

    @Override
    public void closeGroup(String duration) {
	if (group == null)
	    return;
	DbSession session = group.getDbConnection().createSession();
	session.setAutoCloseAtCommit(false);
	try {
	    session.beginTransaction();
	    group = group.reload(session);
	    // Runs inside the transaction after the reload, so the children and tests are read through
	    // the open session.
	    setValuation();
	    group.setExecutionTime(duration);
	    group.setValuation(valuation);
	    group.setInitialValuation(valuation);
	    session.commitTransaction();
	} catch (Throwable e) {
	    error("Error saving report data", e);
	} finally {
	    session.close();
	}
	ReportListenerRegistry.getInstance().groupClosed(group);
    }

    @Override
    public ITestGroupReportTarget addGroup() {
	if (group == null)
	    return new DatabaseTestGroupReportTarget((DatabaseReportTarget)reportTarget, reportPath, null);
	DbSession session = group.getDbConnection().createSession();
	session.setAutoCloseAtCommit(false);
	try {
	    session.beginTransaction();
	    Grp newGroup = new Grp();
	    group = group.reload(session);
	    newGroup.setReport(group.getReport());
	    newGroup.setParent(group);
	    session.save(newGroup);
	    AbstractTestGroupReportTarget result = new DatabaseTestGroupReportTarget(
		    (DatabaseReportTarget)reportTarget, reportPath, newGroup);
	    session.commitTransaction();
	    return result;
	} catch (Throwable e) {
	    error("Error saving report data", e);
	    // On failure callers get null rather than a target.
	    return null;
	} finally {
	    session.close();
	}
    }

    @Override
    public ITestCaseReportTarget addTest() {
	if (group == null)
	    return new DatabaseTestCaseReportTarget(
		    (DatabaseReportTarget)reportTarget, null, null, reportPath);
	DbSession session = group.getDbConnection().createSession();
	session.setAutoCloseAtCommit(false);
	Test testCase = new Test();
	Report report = null;
	try {
	    session.beginTransaction();
	    // Unlike addGroup, the group is not reloaded here, so the test is linked to the current
	    // instance.
	    testCase.setGrp(group);
	    report = group.getReport();
	    session.save(testCase);
	    session.commitTransaction();
	} catch (Throwable e) {
	    error("Error saving report data", e);
	    return null;
	} finally {
	    session.close();
	}
	return new DatabaseTestCaseReportTarget((DatabaseReportTarget)reportTarget, testCase,
		report, reportPath);
    }

    @Override
    public ITestCaseReportTarget addAdminTest() {
	if (group == null)
	    return new DatabaseTestCaseReportTarget(
		    (DatabaseReportTarget)reportTarget, null, null, reportPath);
	DbSession session = group.getDbConnection().createSession();
	session.setAutoCloseAtCommit(false);
	AdminTest adminTest = new AdminTest();
	Report report = null;
	try {
	    session.beginTransaction();
	    adminTest.setGrp(group);
	    report = group.getReport();
	    session.save(adminTest);
	    session.commitTransaction();
	} catch (Throwable e) {
	    error("Error saving report data", e);
	    return null;
	} finally {
	    session.close();
	}
	return new DatabaseTestCaseReportTarget((DatabaseReportTarget)reportTarget,
		adminTest, report, reportPath);
    }

    @Override
    public ITestGroupReportTarget repeatGroup() {
	if (group == null)
	    return this;
	DbSession session = group.getDbConnection().createSession();
	session.setAutoCloseAtCommit(false);
	Grp newGroup = new Grp();
	try {
	    session.beginTransaction();
	    group = group.reload(session);
	    newGroup.setReport(group.getReport());
	    // Attaching the group to the same parent makes it a sibling, not a child.
	    group.getParent().addChild(newGroup);
	    session.save(newGroup);
	    session.commitTransaction();
	    // Switched only after a successful commit, so on failure this target keeps writing to the
	    // old group.
	    this.group = newGroup;
	} catch (Throwable e) {
	    error("Error saving report data", e);
	    return this;
	} finally {
	    session.close();
	}
	return this;
    }

    @Override
    public void dispose() {
	// do nothing
    }

    /**
     * Valuation only ever moves to a higher ordinal: children are scanned first, then tests, so
     * with children valued INFO and then ERROR, no test is read.
     */
    private void setValuation() {
	if (group == null)
	    return;
	try {
	    // the first ERROR found, in child groups or tests, ends the search
	    List<Grp> relationGrp = group.getChildren();
	    for (Grp item : relationGrp) {
		ValuationEnum val = item.getValuation();
		if (valuation.ordinal() < val.ordinal())
		    valuation = val;
		if (val.equals(ValuationEnum.ERROR))
		    return;
	    }
	    List<Test> relationTest = group.getTests();
	    for (Test item : relationTest) {
		ValuationEnum val = item.getValuation();
		if (valuation.ordinal() < val.ordinal())
		    valuation = val;
		if (val.equals(ValuationEnum.ERROR))
		    return;
	    }
	} catch (Throwable e) {
	    error("Error saving report data", e);
	}
    }

    @Override
    public String getTargetDescription() {
	// Delegates to the owning report target.
	return reportTarget.getTargetDescription();
    }

}
