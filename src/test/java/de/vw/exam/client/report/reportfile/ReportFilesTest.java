/*
 * Writes a measurement file and a teach data file with the parsers of the local report and checks
 * what comes back. The measurement model is built the way the XML measure report target builds it,
 * saved through EXAMMeasureFileParser into a LocalFile in the temporary directory and read again,
 * so the signal references inside the views must survive the round trip. The teach data file is
 * saved twice, as the suite target saves it, then checked with plain DOM and XPath rather than the
 * parser's own reader.
 */
package de.vw.exam.client.report.reportfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.client.report.reportfile.control.EXAMMeasureFileParser;
import de.vw.exam.client.report.reportfile.control.TeachDataFileParser;
import de.vw.exam.client.report.reportfile.model.measurefile.ExamMeasurementType;
import de.vw.exam.client.report.reportfile.model.measurefile.MeasureViewType;
import de.vw.exam.client.report.reportfile.model.measurefile.SignalDataType;
import de.vw.exam.client.report.reportfile.model.measurefile.SignalSystemType;
import de.vw.exam.client.report.reportfile.model.measurefile.SignalViewType;
import de.vw.exam.client.report.reportfile.model.measurefile.ViewCursorType;
import de.vw.exam.client.report.reportfile.model.teachData.FileType;
import de.vw.exam.client.report.reportfile.model.teachData.ObjectFactory;
import de.vw.exam.client.report.reportfile.model.teachData.TeachData;
import de.vw.exam.client.report.reportfile.model.teachData.TeachDataItemType;
import de.vw.exam.client.report.reportfile.model.teachData.TeachDataType;

import java.io.File;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The measurement and teach data files of the local report, written as the XML
 * report targets fill them and read back.
 * Outside OSGi EFS is not available, so the files are given as {@link LocalFile}s.
 */
class ReportFilesTest {

    @TempDir
    Path dir;

    @Test
    void measurementFileKeepsSignalReferences() throws Exception {
        // as XMLMeasureTestCaseReportTarget.appendMeasurement and setMainCursor build it
        final ExamMeasurementType measurement = new ExamMeasurementType();
        final MeasureViewType view = new MeasureViewType();
        view.setViewName("");
        measurement.getMeasureviews().add(view);
        final SignalSystemType system = new SignalSystemType();
        system.setSystem("Engine");
        view.getSystems().add(system);
        for (final String name : new String[] {"rpm", "torque"}) {
            final SignalDataType signal = new SignalDataType();
            signal.setLabel(name);
            // The id is the signal's position in the list, "0" and then "1", so ids stay unique.
            signal.setId(String.valueOf(measurement.getSignals().size()));
            signal.setGroupName("Engine");
            measurement.getSignals().add(signal);
            final SignalViewType signalView = new SignalViewType();
            signalView.setEnable(Boolean.FALSE);
            signalView.setSignal(signal);
            system.getSignalViews().add(signalView);
        }
        final ViewCursorType cursor = new ViewCursorType();
        // The cursor points at the second view, the one for "torque".
        cursor.setMainSignal(system.getSignalViews().get(1));
        view.setTracecursor(cursor);

        final LocalFile store = new LocalFile(this.dir.resolve("m.xml").toFile());
        EXAMMeasureFileParser.getInstance().saveMeasurement(measurement, store);
        final ExamMeasurementType read = EXAMMeasureFileParser.getInstance().readMeasurement(store);

        final SignalSystemType readSystem = read.getMeasureviews().get(0).getSystems().get(0);
        // After reading, the view's signal is a SignalDataType again with its label, so the
        // reference was resolved.
        assertEquals("torque", ((SignalDataType) readSystem.getSignalViews().get(1).getSignal()).getLabel());
        // The first view refers to the same entry as the first item of the signals list.
        assertEquals(read.getSignals().get(0), readSystem.getSignalViews().get(0).getSignal());
    }

    @Test
    void teachDataFileHoldsTaughtTextAndFiles() throws Exception {
        // as XMLTestSuiteReportTarget.teachData/teachFile: the file is saved on the first teach call
        // and again at the end of the suite
        final File file = this.dir.resolve("teachData.xml").toFile();
        final TeachDataType teachData = new TeachDataType();
        teachData.setTestsuite("suite-1");
        // The first save holds only the suite name. The second save below writes the whole model
        // over it, so the file ends with exactly two items.
        TeachDataFileParser.getInstance().saveFile(new LocalFile(file), teachData);
        final ObjectFactory factory = new ObjectFactory();
        final TeachDataItemType text = factory.createTeachDataItemType();
        text.setCallstack(0);
        text.setIdentifier("limits");
        text.setTest("tc-1");
        final TeachData data = factory.createTeachData();
        // The '<' and the newline must come back unchanged through XML escaping.
        data.setData("a < b\nc");
        text.setData(data);
        teachData.getItems().add(text);
        final TeachDataItemType taughtFile = factory.createTeachDataItemType();
        taughtFile.setCallstack(1);
        taughtFile.setIdentifier("limits");
        taughtFile.setTest("tc-1");
        final FileType fileRef = factory.createFileType();
        fileRef.setFilename("table_1.csv");
        taughtFile.setFile(fileRef);
        teachData.getItems().add(taughtFile);
        TeachDataFileParser.getInstance().saveFile(new LocalFile(file), teachData);

        // Parsed with plain DOM, so the check depends only on the XML written, not on the parser.
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        final XPath xpath = XPathFactory.newInstance().newXPath();
        assertEquals("suite-1", xpath.evaluate("/teachData/testsuite", doc));
        assertEquals("2", xpath.evaluate("count(/teachData/items)", doc));
        // The item is selected by all three keys, callstack, test and identifier, as a lookup
        // would select it.
        assertEquals("a < b\nc", xpath.evaluate("/teachData/items[callstack='0' and test='tc-1' and identifier='limits']/data", doc));
        // A taught file is stored as a file element with the name in its filename attribute.
        assertEquals("table_1.csv", xpath.evaluate("/teachData/items[callstack='1']/file/@filename", doc));
    }
}
