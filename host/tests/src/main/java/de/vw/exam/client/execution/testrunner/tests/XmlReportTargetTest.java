/*
 * Drives the XML report target directly, with no test run: one suite, one group and two test
 * cases, each with a subtest, two measure files and signal data. It then parses the files written
 * into a temporary folder. XPath checks cover the result file, the measure file of the failed case
 * and the teach data file.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static de.vw.exam.client.execution.testrunner.tests.Workbenches.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.client.execution.testrunner.testrun.report.ITestCaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.ITestGroupReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.ITestSuiteReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.XMLReportTarget;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The XML report target writes the result file, a measure data file and the teach data
 * file of a suite through EFS, with the JAXB implementation embedded in the bundle.
 */
class XmlReportTargetTest {

    @Test
    void xmlTargetWritesResultMeasureAndTeachFiles() throws Exception {
        final Path dir = Files.createTempDirectory("xmlreport");
        // The model objects are linked as suite, group, case through setParent, the same hierarchy
        // the report targets are built in.
        final TestSuiteType suite = new TestSuiteType();
        suite.setId("suite-1");
        final TestGroupType groupType = new TestGroupType();
        groupType.setParent(suite);
        final ITestSuiteReportTarget suiteTarget = new XMLReportTarget().getNewReport();
        suiteTarget.initReport(suite, "IT report", dir.toString(), new Date());
        final ITestGroupReportTarget group = suiteTarget.addGroup(false);
        group.initGroup("Group 1", "g1", "group", new Date());
        // Two cases whose only subtests are valued PASS and FAIL, so the group valuation checked
        // below must come out as FAIL.
        for (final String valuation : new String[] {"PASS", "FAIL"}) {
            final TestCaseType testCase = new TestCaseType();
            testCase.setName("Case " + valuation);
            testCase.setParent(groupType);
            final ITestCaseReportTarget test = group.addTest();
            test.initTest(testCase, "tc-" + valuation, new Date());
            test.createSubtest("Step", valuation, new Date(), "thread", "SimpleSubtest");
            // Each case opens two measure files, measPASS and otherPASS for the first case.
            // setVisibleForReport then refers back to the first one after the second has been
            // opened.
            test.appendMeasureData("meas" + valuation, "signals");
            test.addSignalData("meas" + valuation, "xAxis", "1,2");
            test.addSignalData("meas" + valuation, "speed", "3,4");
            test.appendMeasureData("other" + valuation, "switches away, saving the first file");
            // switching back reads the saved file again
            test.setVisibleForReport("meas" + valuation, "");
            // Closing the test and then the group completes the group entry before the suite is
            // disposed.
            test.closeTest("00:00:00:01", new Date(), null);
        }
        group.closeGroup("00:00:00:02");
        // Teach data goes to the suite target, keyed by the test id tc-FAIL given in initTest.
        suiteTarget.teachData("tc-FAIL", "limits", 0, "a < b", false, true);
        // The files are checked only after dispose, which writes out the report parsed below.
        suiteTarget.dispose(dir.toString(), false);

        final XPath xpath = XPathFactory.newInstance().newXPath();
        // The result file is named after the report name given in initReport.
        final Document report = parse(dir.resolve("IT report.xml"));
        assertEquals("FAIL", xpath.evaluate("/examResultData/resultData/grp/valuation", report));
        assertEquals("examResultDataFile", xpath.evaluate("/examResultData/fileType/id", report));
        // measures[1] is the first measure file the FAIL case opened, not the later other file.
        assertEquals("measFAIL.xml", xpath.evaluate("//testCase[name='Case FAIL']/measures[1]/filename", report));
        assertEquals("teachData.xml", xpath.evaluate("/examResultData/teachData/filename", report));
        final Document measure = parse(dir.resolve("measFAIL.xml"));
        // This shows that the showInReport flag set on the reopened file was written out.
        assertEquals("true", xpath.evaluate("/examMeasureData/measureViews/showInReport", measure));
        assertEquals("1", xpath.evaluate("/examMeasureData/measureViews/systems[system='yAxis1']/signalViews/signal", measure));
        assertEquals("a < b", xpath.evaluate("/teachData/items[test='tc-FAIL']/data", parse(dir.resolve("teachData.xml"))));
    }
}
