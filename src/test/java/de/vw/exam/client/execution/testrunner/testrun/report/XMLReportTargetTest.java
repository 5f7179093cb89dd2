/*
 * Builds an XML report the way a suite run does. The report file is saved first, groups are
 * attached to the result data and filled through XMLTestGroupReportTarget, and the file is saved
 * again at the end. Reading the file back with JAXB then checks the stylesheet instruction, and
 * XMLReportUtil supplies the valuation counts, the error list and the duration. A second test
 * checks that attachments marked for deletion survive when the target cannot copy them.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.report.reportfile.control.EXAMReportFileParser;
import de.vw.exam.client.report.reportfile.model.ExamResultDataTypeEx;
import de.vw.exam.client.report.reportfile.model.GrpTypeEx;
import de.vw.exam.client.report.reportfile.model.reportfile.ExamResultDataType;
import de.vw.exam.client.report.reportfile.model.reportfile.ResultType;
import de.vw.exam.client.report.reportfile.util.ErrorTestPair;
import de.vw.exam.client.report.reportfile.util.XMLReportUtil;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XML report of a suite run, written by the group and test case targets of the XML
 * report target and read back for the overview figures. The suite level (initReport, saveData,
 * dispose) needs the workbench (preferences, EFS); it is done here as those methods do it, with a
 * {@link LocalFile} for the result file.
 */
class XMLReportTargetTest {

    /**
     * A fixed base time in milliseconds. Every group start and test time is an offset from it, so
     * the expected timestamps are exact.
     */
    private static final long T0 = 1_700_000_000_000L;

    @TempDir
    Path dir;

    @Test
    void reportOfTwoGroupsReadBackGivesCountsErrorsAndDuration() throws Exception {
        final ExamResultDataTypeEx report = new ExamResultDataTypeEx();
        report.setResultData(new ResultType());
        report.setTime(new Date(T0));
        final File file = this.dir.resolve("report.xml").toFile();
        // Saving the empty report first gives the parser the file and report that the later
        // no-argument saveReportFile writes again.
        EXAMReportFileParser.getInstance().saveResultFile(new LocalFile(file), report, "report.xsl");
        final XMLReportTarget target = new XMLReportTarget();

        // The first group starts 1 s after the base and holds one passed and one failed case.
        final ITestGroupReportTarget first = addGroup(target, report, 1_000);
        runTest(first, "passed", "pass", null);
        runTest(first, "failed", "fail", "e1");
        first.closeGroup("00:00:00:05");
        final ITestGroupReportTarget second = addGroup(target, report, 7_000);
        // A nested group, started at 8 s, holds an open case and a case whose subtest reports
        // error.
        final ITestGroupReportTarget nested = second.addGroup();
        nested.initGroup("nested", "g-nested", "", new Date(T0 + 8_000));
        runTest(nested, "open", "open", null);
        runTest(nested, "broken", "error", "e2");
        nested.closeGroup("00:00:00:10");
        // With no subtest and no error, this is the case the counts place under INFO.
        runTest(second, "info", null, null);
        second.closeGroup("00:00:01:03");
        // XMLTestSuiteReportTarget.dispose saves the report once more
        EXAMReportFileParser.getInstance().saveReportFile();

        assertTrue(Files.readString(file.toPath()).contains("<?xml-stylesheet type=\"text/xsl\" href=\"report.xsl\"?>"));
        final ExamResultDataType read = (ExamResultDataType) JAXBContext.newInstance(ExamResultDataType.class)
                .createUnmarshaller().unmarshal(file);
        // {INFO, PASS, OPEN, FAIL}; ERROR counts as FAIL
        assertArrayEquals(new int[] {1, 1, 1, 2}, XMLReportUtil.getValuationCounts(read));
        final List<ErrorTestPair> errors = XMLReportUtil.getErrors(read);
        assertEquals(2, errors.size());
        // Errors come in report order, the first group's before the nested group's.
        assertEquals("failed", errors.get(0).getTest().getName());
        assertEquals("broken", errors.get(1).getTest().getName());
        // The description is exactly the text given to addError, line break included.
        assertEquals("e2 <failed>\nline 2", errors.get(1).getError().getDescription());
        // The error keeps the time passed to addError, which is the base plus 9 s.
        assertEquals(T0 + 9_000, errors.get(1).getError().getTimestamp().toGregorianCalendar().getTimeInMillis());
        // the second top-level group ends last: 7 s + 63 s after the start
        assertEquals("00:00:01:10", XMLReportUtil.getReportDuration(read));
    }

    /**
     * An attachment to be deleted stays where it is when the report folder cannot take its copy,
     * and when the calling thread has no subtest to hold it.
     */
    @Test
    void attachmentThatIsNotInTheReportIsNotDeleted() throws Exception {
        final String source = Files.writeString(this.dir.resolve("trace.txt"), "trace").toString();
        final GrpTypeEx groupXML = new GrpTypeEx();
        final TestCaseType testCase = new TestCaseType();
        testCase.setName("attaching");
        // The folder "gone" is never created, so the copy cannot land and the returned future
        // completes with false.
        final ITestCaseReportTarget gone = new XMLTestGroupReportTarget(new XMLReportTarget(),
                this.dir.resolve("gone").toString(), groupXML).addTest();
        gone.initTest(testCase, "attaching", new Date(T0));
        // get blocks until the target triggers the result.
        assertFalse(gone.appendAttachment(source, "trace", true, "u1").get());
        gone.createSubtest("check", "pass", new Date(T0), "main", "SimpleSubtest");
        assertFalse(gone.appendSubTestAttachment(source, "trace", true, "main", "u2").get());

        final ITestCaseReportTarget test = new XMLTestGroupReportTarget(new XMLReportTarget(), this.dir.resolve("report").toString(),
                groupXML).addTest();
        // This target's folder exists, and no subtest has been created for it, so the missing
        // subtest is what makes the call return false.
        Files.createDirectories(this.dir.resolve("report"));
        test.initTest(testCase, "attaching", new Date(T0));
        assertFalse(test.appendSubTestAttachment(source, "trace", true, "main", "u3").get());
        // Although the delete flag was true, every failed call left the source file where it was.
        assertTrue(Files.exists(Path.of(source)));
    }

    /** As XMLTestSuiteReportTarget.addGroup, then the group's initGroup. */
    private ITestGroupReportTarget addGroup(final XMLReportTarget target, final ExamResultDataTypeEx report,
            final long start) {
        // The group is attached both ways: it is listed in the result data, so it is marshalled,
        // and it is given that data as its parent.
        final GrpTypeEx groupXML = new GrpTypeEx();
        groupXML.setParent(report.getResultData());
        report.getResultData().getGrp().add(groupXML);
        final ITestGroupReportTarget group = new XMLTestGroupReportTarget(target, this.dir.toString(), groupXML);
        // The name and id derive from the start offset: 1000 gives "group1000" and "g1000", with a
        // start at the base plus 1 s.
        group.initGroup("group" + start, "g" + start, "", new Date(T0 + start));
        return group;
    }

    private static void runTest(final ITestGroupReportTarget group, final String name, final String subtestValuation,
            final String error) {
        // Every test is stamped at the base plus 9 s, whatever its group's start.
        final Date time = new Date(T0 + 9_000);
        final TestCaseType testCase = new TestCaseType();
        testCase.setName(name);
        testCase.setDescription("");
        final ITestCaseReportTarget test = group.addTest();
        test.initTest(testCase, name, time);
        if (subtestValuation != null) {
            // One subtest carries the valuation that the counts read.
            test.createSubtest("check", subtestValuation, time, "main", "SimpleSubtest");
        }
        if (error != null) {
            test.addError(error, error + " <failed>\nline 2", time);
        }
        test.closeTest("00:00:00:01", time, null);
    }
}
