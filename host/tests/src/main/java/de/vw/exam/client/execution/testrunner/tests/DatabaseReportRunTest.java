/*
 * Runs the example campaign with database and PDF reporting switched on in the plug-in's
 * preferences. It then checks the report rows through a DatabaseQuery, the PDF count under the
 * report path, and the events recorded by the contributed listener and report target. The platform
 * creates those contributions, not the test, so they share state with it only through the static
 * EVENTS list and the contributedTargetActive flag. The test sets that flag before the run and
 * resets it in finally.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static de.vw.exam.client.execution.testrunner.tests.Workbenches.runExample;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.execution.testrunner.api.testrun.IReportListener;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.report.ITestSuiteReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.XMLReportTarget;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.utilities.hibernate.query.DatabaseQuery;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * A run of the example campaign, started as the command-line mode starts it,
 * writes the database report of the report project the preferences name and its PDF, and calls
 * the report listener and the report target this fragment contributes to the plug-in's extension
 * points.
 */
class DatabaseReportRunTest {

    /**
     * A CopyOnWriteArrayList lets the contributions append events while the assertions iterate
     * over the list.
     */
    static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    /**
     * Volatile so that the value set on the test thread is seen by whichever thread calls isActive
     * during the run.
     */
    static volatile boolean contributedTargetActive;

    /** Contributed to the reportlistener extension point (fragment.xml). */
    public static class RecordingListener implements IReportListener {
        /**
         * Each callback records its kind and name, and the closing ones add the valuation. The
         * test looks for entries verbatim, such as "testClosed WiperSlow ERROR" and "reportClosed
         * ERROR".
         */
        public void reportOpened(final Report report) { EVENTS.add("reportOpened " + report.getName()); }
        public void reportClosed(final Report report) { EVENTS.add("reportClosed " + report.getValuation()); }
        public void groupOpened(final Grp group) { EVENTS.add("groupOpened " + group.getName()); }
        public void groupClosed(final Grp group) { EVENTS.add("groupClosed " + group.getName()); }
        public void testOpened(final Test test) { EVENTS.add("testOpened " + test.getName()); }
        public void testClosed(final Test test) { EVENTS.add("testClosed " + test.getName() + " " + test.getValuation()); }
    }

    /** Contributed to the reporttarget extension point (fragment.xml); active only in this test. */
    public static class ContributedTarget extends XMLReportTarget {
        @Override
        public boolean isActive() {
            // Inactive outside this test, so the always-contributed target takes part in no other
            // run.
            return contributedTargetActive;
        }

        @Override
        public ITestSuiteReportTarget getNewReport() {
            // Recorded on each call; the test expects two, matching the two reports of the run.
            EVENTS.add("contributed target: new report");
            return super.getNewReport();
        }
    }

    @org.junit.jupiter.api.Test
    void runWritesTheDatabaseReportAndItsPdfAndCallsTheContributions() throws Exception {
        final Path database = Files.createTempDirectory("reportdb");
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("reportdb-run");
        project.create(null);
        project.open(null);
        // Writes report-database.properties into the project folder, naming an H2 database under
        // the temp directory with user sa and an empty password.
        Files.writeString(project.getLocation().toFile().toPath().resolve("report-database.properties"),
            "DBKIND=H2\nSERVICE_OR_SID=" + database.resolve("reports") + "\nUSER=sa\nPWD=\n");
        final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // Switches on database and PDF reporting into the project above and sets the template and
        // system configuration the run uses. Each key is reset to its default in finally.
        store.setValue("DBActivePreference", true);
        store.setValue("ReportTargetName", project.getName());
        store.setValue("PDFActivePreference", true);
        store.setValue("PDFTemplate", "Standard");
        store.setValue("LastSystemConfiguration", "ed5018f6a0c041d39a0e45f7f5edeea7 ExampleSystem");
        contributedTargetActive = true;
        // Cleared so that events from earlier runs are not counted.
        EVENTS.clear();
        try {
            runExample();

            final DatabaseQuery query = new DatabaseQuery(ProjectHelper.getDbConnection(ProjectHelper.getReportProjectNamed(project.getName())));
            // Report names carry a suffix after a double underscore. Stripping it leaves the suite
            // names in id order, Lighting then Wipers.
            assertEquals(List.of("Lighting", "Wipers"), query.execute("select r.name from Report r order by r.id").stream()
                .map(name -> ((String) name).replaceAll("__.*", "")).toList());
            // Each test row renders as name=valuation, for example PowerOn=PASS, in id order
            // within the Wipers report.
            assertEquals(List.of("PowerOn=PASS", "WiperSlow=ERROR", "PowerOff=PASS"), query.execute(
                "select concat(t.name, '=', t.valuation) from Test t where t.grp.report.name like 'Wipers%' order by t.id"));
            assertTrue(query.execute("select e.description from Error e").toString().contains("ConnectionError"));
            try (Stream<Path> files = Files.walk(Paths.get(store.getString("ReportPathPreference")))) {
                // Two reports give one PDF each, so two .pdf files are expected somewhere under
                // the ReportPathPreference folder.
                assertEquals(2, files.filter(p -> p.toString().endsWith(".pdf")).count());
            }
            assertTrue(EVENTS.contains("testClosed WiperSlow ERROR"), EVENTS::toString);
            assertTrue(EVENTS.contains("reportClosed ERROR"), EVENTS::toString);
            assertEquals(2, EVENTS.stream().filter("contributed target: new report"::equals).count(), EVENTS::toString);
        } finally {
            contributedTargetActive = false;
            for (final String key : List.of("DBActivePreference", "ReportTargetName", "PDFActivePreference", "PDFTemplate",
                "LastSystemConfiguration")) {
                store.setToDefault(key);
            }
            project.delete(true, true, null);
        }
    }
}
