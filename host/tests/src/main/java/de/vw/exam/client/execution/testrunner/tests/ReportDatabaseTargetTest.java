package de.vw.exam.client.execution.testrunner.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.report.DatabaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.ITestCaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.ITestGroupReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.ITestSuiteReportTarget;
import de.vw.exam.client.report.common.links.LinkFactory;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.utilities.hibernate.query.DatabaseQuery;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * J12/J14: the database report target, configured by the preferences and a report project of the
 * workspace, writes a suite into the report database (read back through a link) and exports it as
 * PDF.
 */
class ReportDatabaseTargetTest {

    @Test
    void databaseTargetWritesReportAndPdf() throws Exception {
        final Path dir = Files.createTempDirectory("reportdb");
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("reportdb-it");
        project.create(null);
        project.open(null);
        Files.writeString(project.getLocation().toFile().toPath().resolve("report-database.properties"),
            "DBKIND=H2\nSERVICE_OR_SID=" + dir.resolve("reports").toString().replace("\\", "/") + "\nUSER=sa\nPWD=\n");
        final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        store.setValue("ReportTargetName", project.getName());
        store.setValue("PDFActivePreference", true);
        store.setValue("PDFTemplate", "Standard");
        Display.getDefault().syncExec(() -> TestRunData.getInstance().logging().initConsole("IT", new Date()));
        FileTools.createSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME);
        final DatabaseReportTarget target = new DatabaseReportTarget();
        try {
            Files.writeString(dir.resolve("index.html"), "<html>suite log</html>");
            final String testLog = Files.writeString(dir.resolve("test.html"), "<html>test log</html>").toString();
            final TestSuiteType suite = new TestSuiteType();
            suite.setId("suite-1");
            final TestGroupType groupType = new TestGroupType();
            groupType.setParent(suite);
            final ITestSuiteReportTarget suiteTarget = target.getNewReport();
            suiteTarget.findOrCreateProject("Chapter", "chapter");
            suiteTarget.initReport(suite, "IT report", dir.toString(), new Date());
            final ITestGroupReportTarget group = suiteTarget.addGroup(false);
            group.initGroup("Group 1", "g1", "group", new Date());
            for (final String valuation : new String[] {"PASS", "FAIL"}) {
                final TestCaseType testCase = new TestCaseType();
                testCase.setName("Case " + valuation);
                testCase.setParent(groupType);
                final ITestCaseReportTarget test = group.addTest();
                test.initTest(testCase, "tc-" + valuation, new Date());
                test.createSubtest("Step", valuation, new Date(), "thread", "FREE_SUBTEST");
                test.addSubTestItem("actual:", "42", "thread");
                test.closeTest("00:00:00:01", new Date(), testLog);
            }
            group.closeGroup("00:00:00:02");
            suiteTarget.dispose(dir.toString(), false);

            final DatabaseQuery query = new DatabaseQuery(
                ProjectHelper.getDbConnection(ProjectHelper.getReportProjectNamed(project.getName())));
            final Report stored = (Report) query.execute("from Report").get(0);
            final Report report = (Report) LinkFactory.resolveLink(LinkFactory.createLink(stored));
            assertEquals("IT report", report.getName());
            assertEquals(Boolean.FALSE, report.getIsRunning());
            assertEquals(ValuationEnum.FAIL, report.getValuation());
            assertEquals("Chapter", report.getProject().getName());
            assertEquals(List.of(ValuationEnum.FAIL),
                query.execute("select g.valuation from Grp g where g.parent is not null"));
            assertEquals(List.of("Case PASS=PASS", "Case FAIL=FAIL"),
                query.execute("select concat(t.name, '=', t.valuation) from Test t order by t.serialize"));
            assertEquals(List.of("42", "42"), query.execute("select i.value from SubtestItem i"));
            final byte[] pdf = Files.readAllBytes(dir.resolve("IT report.pdf"));
            assertEquals("%PDF-", new String(pdf, 0, 5, StandardCharsets.US_ASCII));
        } finally {
            target.dispose();
            TestRunData.getInstance().logging().closeConsole();
            store.setToDefault("ReportTargetName");
            store.setToDefault("PDFActivePreference");
            store.setToDefault("PDFTemplate");
            project.delete(true, true, null);
        }
    }
}
