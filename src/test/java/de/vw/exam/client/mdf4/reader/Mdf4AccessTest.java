/*
 * Builds a minimal MDF 4 file in memory with a private writer, stores it in a JUnit temporary
 * directory, and checks what Mdf4Access and the XML test case report target make of it. writeMdf4
 * lays out all blocks first and links them afterwards, because a link is a byte offset and needs
 * the target's position. Every test writes its own copy of the file. The tests check the signal
 * listing, the metadata tree taken from the header comment, and the errors for a missing file and
 * for a file of another MDF version.
 */
package de.vw.exam.client.mdf4.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.execution.testrunner.testrun.report.XMLReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.XMLTestCaseReportTarget;
import de.vw.exam.client.report.reportfile.model.TestCaseTypeEx;
import de.vw.exam.client.report.reportfile.model.reportfile.MeasurementType;
import de.vw.exam.client.report.reportfile.model.reportfile.MetaDataCategory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mdf4Access on a small MDF 4 file written here: the signals and metadata a measurement of the
 * report takes over. The XML report target is used outside OSGi, where it does not
 * save its measure files (EFS); the metadata lands in its report model.
 */
class Mdf4AccessTest {

    @TempDir
    Path dir;

    @Test
    void listsSignalsByGroup() throws Exception {
        final Path file = this.dir.resolve("drive.mf4");
        Files.write(file, writeMdf4());

        // The reader is closed when the block ends, whether or not the assertion passes.
        try (Mdf4Access reader = new Mdf4Access(file.toString())) {
            final List<String> signals = new ArrayList<>();
            for (final Map.Entry<String, Collection<SignalInfo>> group : reader.getSignalInfos().entrySet()) {
                for (final SignalInfo signal : group.getValue()) {
                    // Each entry is map key, then group name, then signal name, so the assertion
                    // also checks that the map key matches the group name each signal carries.
                    signals.add(group.getKey() + ":" + signal.getGroupName() + "/" + signal.getSignalName());
                }
            }
            // the master channel "time" is no signal; the unnamed second group is numbered
            assertEquals(List.of("Engine:Engine/rpm", "Engine:Engine/torque", "Group 2:Group 2/speed"), signals);
        }
    }

    @Test
    void measurementInXmlReportTakesOverHeaderMetadata() throws Exception {
        // The source lies in a subdirectory so that the copy the target makes into the report
        // directory, checked at the end, has a different path from the source.
        final Path source = Files.createDirectories(this.dir.resolve("logger")).resolve("drive.mf4");
        Files.write(source, writeMdf4());
        final TestCaseTypeEx test = new TestCaseTypeEx();
        final XMLTestCaseReportTarget target = new XMLTestCaseReportTarget(new XMLReportTarget(),
                this.dir.toString(), test);

        target.appendMeasurement("drive", source.toString(), "", "MDF", false);

        final MeasurementType measurement = test.getMeasurements().get(0);
        // The header comment text becomes the item "comment" and each e element an item. Each tree
        // becomes a category nested in its parent, so Engine appears as the path Vehicle/Engine.
        assertEquals(List.of("Header[comment, author]", "Vehicle[VIN]", "Vehicle/Engine[type]"),
                categories("", measurement.getMetadata()));
        // The measurement file is copied into the report directory under its own file name.
        assertTrue(Files.exists(this.dir.resolve("drive.mf4")));
    }

    @Test
    void rejectsMissingAndForeignFiles() throws Exception {
        // the XML report target catches FileNotFoundException for a measurement file that is gone
        assertThrows(FileNotFoundException.class, () -> new Mdf4Access(this.dir.resolve("gone.mf4").toString()));
        final Path foreign = this.dir.resolve("foreign.mf4");
        // The file exists, so the failure comes from its content: a 64-byte ID block whose version
        // text reads 3.30, with the rest left zero.
        Files.write(foreign, Arrays.copyOf("MDF     3.30    ".getBytes(StandardCharsets.US_ASCII), 64));
        assertThrows(IOException.class, () -> new Mdf4Access(foreign.toString()));
    }

    /**
     * Flattens the category tree depth first, joining nested names with "/". For example, Vehicle
     * holding Engine yields "Vehicle[VIN]" and then "Vehicle/Engine[type]".
     */
    private static List<String> categories(final String prefix, final List<MetaDataCategory> categories) {
        final List<String> result = new ArrayList<>();
        for (final MetaDataCategory category : categories) {
            final List<String> labels = new ArrayList<>();
            category.getMetaDataItem().forEach(item -> labels.add(item.getLabel()));
            // List.toString renders the labels, for example as "[comment, author]".
            result.add(prefix + category.getCategory() + labels);
            result.addAll(categories(prefix + category.getCategory() + "/", category.getMetaData()));
        }
        return result;
    }

    /** Writes ID, HD with comment, DG 1 / CG "Engine" (time, rpm, torque) and DG 2 / CG (speed). */
    private static byte[] writeMdf4() {
        final Mdf4Writer w = new Mdf4Writer();
        // Worked offsets: HD at 64 is 24+6*8+32 = 104 bytes long, so DG 1 starts at 168 and DG 2
        // at 232, each 64 bytes long. CG 1 then starts at 296.
        final int hd = w.block("##HD", 6, 32);
        final int dg1 = w.block("##DG", 4, 8);
        final int dg2 = w.block("##DG", 4, 8);
        final int cg1 = w.block("##CG", 6, 32);
        final int cg2 = w.block("##CG", 6, 32);
        // HD link 0 is the first DG and link 5 the metadata comment. DG link 0 is the next DG and
        // link 1 its CG. CG link 1 is the first channel and link 2 the name.
        w.link(hd, 0, dg1);
        w.link(hd, 5, w.text("##MD", "<HDcomment><TX>Test drive</TX><common_properties>"
                + "<e name=\"author\">Tester</e><tree name=\"Vehicle\"><e name=\"VIN\">WVW123</e>"
                + "<tree name=\"Engine\"><e name=\"type\">TDI</e></tree></tree></common_properties></HDcomment>"));
        w.link(dg1, 0, dg2);
        w.link(dg1, 1, cg1);
        w.link(dg2, 1, cg2);
        // Only CG 1 gets a name link; CG 2 has none, so the reader names it "Group 2".
        w.link(cg1, 2, w.text("##TX", "Engine"));
        w.link(cg1, 1, w.channels(new String[] {"time", "rpm", "torque"}));
        w.link(cg2, 1, w.channels(new String[] {"speed"}));
        return w.bytes();
    }

    /** Lays out MDF 4 blocks in a buffer; links are set once the target block exists. */
    private static final class Mdf4Writer {

        /**
         * The buffer has a fixed size, and absolute puts past 4096 throw
         * IndexOutOfBoundsException, so the whole file must fit. end starts after the 64-byte ID
         * block.
         */
        private final ByteBuffer buf = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        private int end = 64;

        Mdf4Writer() {
            // The ID block holds the version text, and offset 28 holds the same version as the
            // number 410.
            this.buf.put(0, "MDF     4.10    test    ".getBytes(StandardCharsets.US_ASCII));
            this.buf.putShort(28, (short) 410);
        }

        int block(final String id, final int links, final int dataSize) {
            final int at = this.end;
            // Block layout: 4-byte id, length at +8, link count at +16, links from +24, then
            // dataSize bytes of data.
            final int length = 24 + 8 * links + dataSize;
            this.buf.put(at, id.getBytes(StandardCharsets.US_ASCII));
            this.buf.putLong(at + 8, length);
            this.buf.putLong(at + 16, links);
            // Rounds the next start up to a multiple of 8. For example, 64 + 104 + 7 = 175, and
            // 175 / 8 * 8 = 168.
            this.end = (at + length + 7) / 8 * 8;
            return at;
        }

        int text(final String id, final String text) {
            // The text is stored NUL-terminated in UTF-8, in a block without links.
            final byte[] bytes = (text + "\0").getBytes(StandardCharsets.UTF_8);
            final int at = block(id, 0, bytes.length);
            this.buf.put(at + 24, bytes);
            return at;
        }

        /** @return the first of a chain of channels; the first one is the master channel */
        int channels(final String[] names) {
            int next = 0;
            // Works backwards so each new channel can link to the one written before it. A next of
            // 0 ends the chain at the last channel.
            for (int i = names.length - 1; i >= 0; i--) {
                final int cn = block("##CN", 8, 72);
                link(cn, 0, next);
                link(cn, 2, text("##TX", names[i]));
                // This sets the first data byte after the eight links. It is 2 only for the first
                // channel of a group with several channels, marking it as the master. The single
                // channel "speed" gets 0 and is therefore listed as a signal.
                this.buf.put(cn + 24 + 8 * 8, (byte) (i == 0 && names.length > 1 ? 2 : 0));
                next = cn;
            }
            return next;
        }

        void link(final int block, final int index, final int target) {
            this.buf.putLong(block + 24 + 8 * index, target);
        }

        byte[] bytes() {
            // The result is cut at end, so it includes the padding of the last block but not the
            // unused rest of the buffer.
            return Arrays.copyOf(this.buf.array(), this.end);
        }
    }
}
