/*
 * Starts the real workbench as a separate process with command-line options and checks what it
 * leaves in its workspace. The XML report of each suite is parsed with DOM and checked for
 * valuations, error texts and subtest items, and the HTML overview is checked for the reports it
 * references. The third test passes an option without its value and checks the logged error.
 */
package de.vw.exam.client.execution.testrunner.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Unattended runs of the example campaign through the command-line mode of the real workbench,
 * with the pRunner stand-in running the example's python test modules.
 */
class CommandLineRunIT {

    private static final String EXAMPLE = new File(Workbench.ROOT, "examples/exchange/ExampleCampaign.xml").getPath();

    private static final String SYSTEM_CONFIGURATION = "ed5018f6a0c041d39a0e45f7f5edeea7 ExampleSystem";

    /**
     * The example campaign has two suites, Wipers and Lighting, so one run writes two XML reports
     * plus an HTML overview.
     */
    @Test
    void runsTheCampaignAndReportsWhatTheTestModulesDid() throws Exception {
        // With start_exit the workbench starts the run and then closes itself. awaitExit must then
        // give 0 within 300 seconds, and try-with-resources closes the workbench whatever happens.
        try (Workbench workbench = Workbench.start("-e", EXAMPLE, "-s", SYSTEM_CONFIGURATION, "-m", "start_exit")) {
            assertEquals(0, workbench.awaitExit(300), "the run did not close the workbench");
            final List<Path> reports = reports(workbench);
            assertEquals(2, reports.size(), reports::toString);

            final Element wipers = parse(reports, "Wipers__");
            // Map equality ignores order, so this compares only the names and valuations of the
            // cases.
            assertEquals(Map.of("PowerOn", "PASS", "WiperSlow", "ERROR", "PowerOff", "PASS"), valuations(wipers));
            final Element slow = testCase(wipers, "WiperSlow");
            assertTrue(text(slow, "errors").contains("ConnectionError: The wiper motor control unit does not answer"));

            final Element lighting = parse(reports, "Lighting__");
            assertEquals(Map.of("PowerOn", "PASS", "LowBeam", "PASS", "HighBeam", "FAIL", "PowerOff", "PASS"),
                valuations(lighting));
            final Element lowBeam = testCase(lighting, "LowBeam");
            // text follows the path: the first subtests element in the case, then the first name
            // below it.
            assertEquals("Low beam left", text(lowBeam, "subtests", "name"));
            assertEquals("current", text(lowBeam, "subTestItem", "label"));
            assertEquals("4.37 A", text(lowBeam, "subTestItem", "value"));
            assertEquals("FAIL", text(testCase(lighting, "HighBeam"), "subtests", "subTestValuation"));

            final String overview = Files.readString(find(workbench.workspace.resolve("reports"), "Testrun__", ".html").get(0));
            // The overview must reference the first report by its file name without .xml.
            assertTrue(overview.contains(reports.get(0).getFileName().toString().replace(".xml", "")), overview);
            assertTrue(overview.contains("ConnectionError"), overview);
        }
    }

    @Test
    void runsTheCampaignAsOftenAsAsked() throws Exception {
        try (Workbench workbench = Workbench.start("-e", EXAMPLE, "-s", SYSTEM_CONFIGURATION, "-r", "2", "-m", "start_exit")) {
            assertEquals(0, workbench.awaitExit(300), "the run did not close the workbench");
            // Two suites for each of the two repetitions give four reports.
            assertEquals(4, reports(workbench).size());
        }
    }

    @Test
    void anOptionWithoutItsValueEndsInTheUsageText() throws Exception {
        // -r is last and has no value, so argument parsing fails and the workbench closes with no
        // run.
        try (Workbench workbench = Workbench.start("-m", "exit", "-r")) {
            assertEquals(0, workbench.awaitExit(180), "the workbench did not close itself");
            assertTrue(workbench.log().contains("Error evaluating Commandline Arguments!"), workbench.log());
            // No reports folder exists here, and find then returns an empty list instead of
            // failing.
            assertTrue(reports(workbench).isEmpty());
        }
    }

    private static List<Path> reports(final Workbench workbench) throws IOException {
        // An empty prefix matches every name, so this is every XML file in the tree except
        // exchange.xml.
        return find(workbench.workspace.resolve("reports"), "", ".xml").stream()
            .filter(p -> !p.getFileName().toString().equals("exchange.xml")).toList();
    }

    private static List<Path> find(final Path folder, final String prefix, final String suffix) throws IOException {
        // Files.walk throws on a missing folder; an empty list lets the tests assert on the count
        // instead.
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(p -> p.getFileName().toString().startsWith(prefix)
                && p.getFileName().toString().endsWith(suffix)).sorted().toList();
        }
    }

    private static Element parse(final List<Path> reports, final String prefix) throws Exception {
        // orElseThrow fails with NoSuchElementException when no report has the prefix.
        final Path report = reports.stream().filter(p -> p.getFileName().toString().startsWith(prefix)).findFirst().orElseThrow();
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(report.toFile()).getDocumentElement();
    }

    /** The valuation of each test case (the last run of a case that ran more than once). */
    private static Map<String, String> valuations(final Element report) {
        // put replaces the value for a name already seen, so the last case with a name decides its
        // valuation.
        final Map<String, String> valuations = new LinkedHashMap<>();
        final NodeList cases = report.getElementsByTagName("testCase");
        for (int i = 0; i < cases.getLength(); i++) {
            final Element testCase = (Element) cases.item(i);
            valuations.put(text(testCase, "name"), text(testCase, "valuation"));
        }
        return valuations;
    }

    private static Element testCase(final Element report, final String name) {
        final NodeList cases = report.getElementsByTagName("testCase");
        for (int i = 0; i < cases.getLength(); i++) {
            if (name.equals(text((Element) cases.item(i), "name"))) {
                return (Element) cases.item(i);
            }
        }
        // An AssertionError makes a missing case show up as a test failure, with its name.
        throw new AssertionError("no test case " + name);
    }

    /** The text of the first element on the path of tag names below the given element. */
    private static String text(final Element element, final String... path) {
        Element current = element;
        for (final String tag : path) {
            // Each step searches all descendants of the element before it, not only its children;
            // a missing tag gives null, and the next step then throws.
            current = (Element) current.getElementsByTagName(tag).item(0);
        }
        return current.getTextContent();
    }
}
