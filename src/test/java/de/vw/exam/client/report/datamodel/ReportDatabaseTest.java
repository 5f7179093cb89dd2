/*
 * Runs the report data model against an embedded H2 database, created fresh in a JUnit temporary
 * directory for each test. writeReport opens the connection with schema validation and writes a
 * report in separate committed transactions: first the report and groups, then tests with subtests
 * and an error, then metadata and an attachment through DatabaseReportTargetUtil. Each test opens
 * sessions through session(), reloads the report into them and commits at the end; close disposes
 * the connection afterwards. The tests cover reading back, the filter query, the teach data named
 * query, copying selected tests and the PDF export.
 */
package de.vw.exam.client.report.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.execution.testrunner.filter.ReportTestSuiteFilter;
import de.vw.exam.client.execution.testrunner.filter.ReportTestSuiteFilterSettings;
import de.vw.exam.client.execution.testrunner.testrun.report.AttachmentDescriptor;
import de.vw.exam.client.execution.testrunner.testrun.report.DatabaseReportTargetUtil;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.report.datamodel.util.CopyUtil;
import de.vw.exam.client.report.manager.export.pdf.PDFExportController;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.project.ProjectStub;
import de.vw.exam.client.utilities.hibernate.query.DatabaseQuery;
import de.vw.exam.client.utilities.util.util.CompressData;
import de.vw.exam.shared.common.executionfile.model.TestAttributeType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.hibernate.lob.BlobImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report database in an embedded H2 database: a report written as the database report
 * targets write it, read back through the entities, filtered, replayed, copied and exported.
 */
class ReportDatabaseTest {

    /**
     * A new directory per test gives every test an empty database.
     */
    @TempDir
    Path dir;

    private DbConnection connection;

    private Report report;

    @BeforeEach
    void writeReport() throws Exception {
        final Properties validation = new Properties();
        // With schema validation on, a mismatch between mapping and schema puts the connection in
        // error, which the check below reports with its status message.
        validation.setProperty(DbConnection.SCHEMA_VALIDATION, "true");
        this.connection = DbFactory.createDbConnection(new ProjectStub(DbKind.H2, ProjectHelper.MODEL_PACKAGE, null, -1,
            this.dir.resolve("reports").toString(), null, "sa", ""), validation, null);
        assertFalse(this.connection.isInError(), () -> this.connection.getStatus().getMessage());
        DbSession s = session();
        // The report is placed under the root project of the new database.
        final Project project = ProjectHome.getRootProject(s);
        this.report = new Report();
        this.report.setName("Suite A");
        this.report.setProject(project);
        this.report.setValuation(ValuationEnum.INFO);
        this.report.setTime(new Date(0));
        s.save(this.report);
        final Grp root = new Grp();
        root.setName("root");
        root.setReport(this.report);
        s.save(root);
        final Grp group = new Grp();
        group.setName("Group 1");
        group.setReport(this.report);
        group.setParent(root);
        s.save(group);
        s.commitTransaction();

        s = session();
        // Fully qualified because the simple name Test refers to the JUnit annotation in this
        // file.
        final de.vw.exam.client.report.datamodel.Test pass =
            addTest(s, group, new de.vw.exam.client.report.datamodel.Test(), "Case pass", "tc1", ValuationEnum.PASS, 1);
        final de.vw.exam.client.report.datamodel.Test fail =
            addTest(s, group, new de.vw.exam.client.report.datamodel.Test(), "Case fail", "tc2", ValuationEnum.FAIL, 2);
        // Saved last but given serialize 0, so Init comes first when the group's tests are read
        // back.
        addTest(s, group, new AdminTest(), "Init", "tc0", ValuationEnum.ERROR, 0);
        // Keys and values are parallel lists: index 1 pairs "expected:" with "12.0", read back in
        // reportReadsBackThroughTheEntities.
        s.save(new FreeSubtest("Check voltage", ValuationEnum.FAIL, Long.valueOf(5), fail, null,
            Arrays.asList("actual:", "expected:"), Arrays.asList("11.8", "12.0")));
        s.save(new CommentSubtest("Note", ValuationEnum.INFO, Long.valueOf(6), pass, null, Arrays.asList("all fine")));
        final Error error = new Error();
        error.setDescription("voltage too low");
        error.setTest(fail);
        error.setReport(this.report);
        s.save(error);
        s.commitTransaction();

        // This metadata item is what ModelConfigUtil.getConfig finds later as the model
        // configuration "cfg-1".
        DatabaseReportTargetUtil.getInstance().createMetadataItem(this.report, "ModelConfiguration UUID", "cfg-1",
            new String[] {"ModelConfiguration"}, 7);
        final File file = Files.writeString(this.dir.resolve("notes.txt"), "attached text").toFile();
        final AttachmentDescriptor attachment = new AttachmentDescriptor("notes", "att-1", fail);
        attachment.setFile(file.getPath(), this.dir.toString(), false);
        // The attachment is stored compressed. Read back, it carries the file's name "notes.txt"
        // rather than the descriptor's "notes".
        DatabaseReportTargetUtil.getInstance().appendAttachment(attachment);
    }

    @AfterEach
    void close() {
        this.connection.dispose();
    }

    @Test
    void reportReadsBackThroughTheEntities() throws Exception {
        final DbSession s = session();
        // this.report was saved in a session that is already committed, so it is reloaded into the
        // new one before its collections are read.
        final Report r = this.report.reload(s);
        // The root is the only group without a parent.
        final Grp root = r.getGrps().stream().filter(g -> g.getParent() == null).findFirst().get();
        final Grp group = root.getChildren().get(0);
        assertEquals("Group 1", group.getName());
        final List<String> tests = new ArrayList<>();
        group.getTests().forEach(t -> tests.add(t.getName() + "=" + t.getValuation()));
        // The order follows the serialize values 0, 1 and 2, not the order of saving.
        assertEquals(Arrays.asList("Init=ERROR", "Case pass=PASS", "Case fail=FAIL"), tests);
        assertTrue(group.getTests().get(0) instanceof AdminTest);
        assertEquals(ValuationEnum.ERROR, ReportHome.calculateReportValuation(r));
        // With false the counts sum to two here; with true they sum to three, as checked in the
        // copy test.
        assertEquals(Arrays.toString(new int[] {0, 1, 0, 1, 0}), Arrays.toString(r.getValuationCounts(false)));

        final de.vw.exam.client.report.datamodel.Test fail = group.getTests().get(2);
        final Subtest subtest = fail.getSubtests().iterator().next();
        assertTrue(subtest instanceof FreeSubtest);
        assertEquals("expected:", subtest.getSubTestItems().get(1).getKey());
        assertEquals("12.0", subtest.getSubTestItems().get(1).getValue());
        // A CommentSubtest gives its item the key "comment:".
        assertEquals("comment:", group.getTests().get(1).getSubtests().iterator().next().getSubTestItems().get(0).getKey());
        assertEquals("voltage too low", r.getErrors().iterator().next().getDescription());
        assertEquals("cfg-1", de.vw.exam.client.report.datamodel.util.ModelConfigUtil.getConfig(r).getUuid());
        final Attachment attachment = fail.getAttachments().iterator().next();
        assertEquals("notes.txt", attachment.getName());
        assertEquals("attached text", CompressData.doUncompressToString(attachment.getAttachData().getBinaryStream()));
        s.commitTransaction();
    }

    @Test
    void filterQueryReturnsTheValuationOfEachCase() {
        final ReportTestSuiteFilterSettings settings = new ReportTestSuiteFilterSettings();
        settings.setReport(this.report);
        settings.setFail(true);
        final List<Object> activated = new ArrayList<>();
        // The proxy records the case name of each setActivationState call and returns null for
        // every call. A method returning a primitive would fail on that null.
        final IExecutionStateAdapter adapter = (IExecutionStateAdapter) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {IExecutionStateAdapter.class}, (p, m, a) -> {
                if (m.getName().equals("setActivationState")) {
                    activated.add(((TestCaseType) a[0]).getName());
                }
                return null;
            });
        final TestSuiteType suite = new TestSuiteType();
        final TestGroupType group = new TestGroupType();
        suite.getTestGroup().add(group);
        // Report tests are matched through the testCaseId attribute: tc1 was saved as PASS and tc2
        // as FAIL.
        for (final String id : new String[] {"tc1", "tc2"}) {
            final TestCaseType testCase = new TestCaseType();
            testCase.setName(id);
            testCase.setType("testCase");
            final TestAttributeType attribute = new TestAttributeType();
            attribute.setLabel("testCaseId");
            attribute.setValue(id);
            testCase.getTestAttribute().add(attribute);
            group.getTestGroupOrTestCase().add(testCase);
        }
        new ReportTestSuiteFilter(settings, new DatabaseQuery(this.connection), adapter).apply(suite);
        // Only fail is selected, so only the failing case is activated.
        assertEquals(Arrays.asList("tc2"), activated);
    }

    @Test
    void findTeachDataReturnsTheItemTaughtForCaseAndIdentifier() throws Exception {
        DbSession s = session();
        final Teachdata teachdata = new Teachdata();
        teachdata.setReport(this.report);
        s.save(teachdata);
        // Each row after the first differs from the queried one in one field (callstack, test or
        // identifier), so only the value "20" matches the query.
        for (final String[] taught : new String[][] {{"0", "uuid-1", "speed", "10"}, {"1", "uuid-1", "speed", "20"},
            {"0", "uuid-2", "speed", "30"}, {"0", "uuid-1", "gear", "40"}}) {
            final Teachdataitem item = new Teachdataitem();
            item.setCallstack(Integer.parseInt(taught[0]));
            item.setTest(taught[1]);
            item.setIdentifier(taught[2]);
            // The cast requires doCompressString to return a ByteArrayInputStream. Its available()
            // then gives the whole compressed length for the blob.
            final ByteArrayInputStream data = (ByteArrayInputStream) CompressData.doCompressString(taught[3]);
            item.setData(new BlobImpl(data, data.available()));
            teachdata.addTeachdataitem(item);
            s.save(item);
        }
        s.commitTransaction();

        s = session();
        // The positional parameters are callstack 1, the teach data id, test uuid-1 and identifier
        // speed. setMaxResults keeps the first match.
        final List<?> result = s.getNamedQuery("findTeachData").setInteger(0, 1).setLong(1, teachdata.getId())
            .setString(2, "uuid-1").setString(3, "speed").setMaxResults(1).list();
        assertEquals("20", CompressData.doUncompressToString(((Teachdataitem) result.get(0)).getData().getBinaryStream()));
        s.commitTransaction();
    }

    @Test
    void copyOfSelectedTestsHoldsOnlyThemAndTheirContent() {
        DbSession s = session();
        final Report source = this.report.reload(s);
        final de.vw.exam.client.report.datamodel.Test fail = source.getGrps().stream()
            .flatMap(g -> g.getTests().stream()).filter(t -> t.getName().equals("Case fail")).findFirst().get();
        // Only the failing test is imported. Its group, error, subtests and attachment come with
        // it.
        final Report copy = new CopyUtil().importReport(source, Set.of(fail), source.getProject(), null);
        s.commitTransaction();

        s = session();
        // The copy was made in the committed session, so it is reloaded before reading.
        final Report r = copy.reload(s);
        final List<String> tests = new ArrayList<>();
        r.getGrps().forEach(g -> g.getTests().forEach(t -> tests.add(g.getName() + "/" + t.getName())));
        assertEquals(Arrays.asList("Group 1/Case fail"), tests);
        final de.vw.exam.client.report.datamodel.Test test = r.getErrors().iterator().next().getTest();
        assertEquals("12.0", test.getSubtests().iterator().next().getSubTestItems().get(1).getValue());
        assertEquals(1, test.getAttachments().size());
        // The source report still counts its three tests after the copy.
        assertEquals(3, Arrays.stream(this.report.reload(s).getValuationCounts(true)).sum());
        s.commitTransaction();
    }

    @Test
    void pdfExportHoldsTheTestNames() throws Exception {
        // The PDF is written into the given directory, named after the report.
        new PDFExportController("Standard", "reports").exportPdf(this.dir.toString(), this.report, false);
        try (PDDocument pdf = PDDocument.load(this.dir.resolve("Suite A.pdf").toFile())) {
            final String text = new PDFTextStripper().getText(pdf);
            // Each test appears as "name [VALUATION]". The extracted text is passed as the failure
            // message.
            assertTrue(text.contains("Case pass [PASS]") && text.contains("Case fail [FAIL]") && text.contains("Init [ERROR]"), text);
            assertTrue(text.contains("Group 1") && text.contains("voltage too low"), text);
        }
    }

    /**
     * Every session starts with an open transaction, so the caller must commit it.
     */
    private DbSession session() {
        final DbSession s = this.connection.createSession();
        s.beginTransaction();
        return s;
    }

    /**
     * serialize decides the position of the test when its group's tests are read back.
     */
    private static de.vw.exam.client.report.datamodel.Test addTest(final DbSession s, final Grp group,
        final de.vw.exam.client.report.datamodel.Test test, final String name, final String id,
        final ValuationEnum valuation, final int serialize) {
        test.setName(name);
        test.setTestCaseId(id);
        test.setValuation(valuation);
        test.setSerialize(serialize);
        test.setGrp(group);
        s.save(test);
        return test;
    }
}
