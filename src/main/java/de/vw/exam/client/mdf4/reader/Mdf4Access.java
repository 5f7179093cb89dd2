/*
 * Walks the linked block structure of an MDF 4 file, which the constructor opens read-only after
 * checking its identification block. getSignalInfos follows the header's chain of data groups,
 * then each data group's chain of channel groups, then each channel group's chain of channels.
 * getMetadata reads the header's comment block and, when that block holds XML, walks its elements
 * through addProperties. Every read goes through readBlock, which seeks the one shared
 * RandomAccessFile, so an instance must not be used from several threads at once and must be
 * closed after use.
 */
package de.vw.exam.client.mdf4.reader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the structure of an ASAM MDF 4 file: the channel groups with their channels, and the
 * metadata of the file header. Signal values are not read.
 * <p>
 * An MDF 4 file starts with a 64-byte identification block, followed by the header block (##HD).
 * Every other block starts with a 24-byte header (id "##XX", 4 reserved bytes, block length and
 * link count as 64-bit little-endian integers), then its links (64-bit file offsets, 0 = none),
 * then its data.
 */
public class Mdf4Access implements AutoCloseable {

    /** Category of the metadata given directly in the header comment. */
    private static final String HEADER_CATEGORY = "Header"; //$NON-NLS-1$

    /**
     * Because the identification block has this fixed size, the header block always starts at
     * offset 64, which is why readBlock is called with ID_BLOCK_SIZE as its offset.
     */
    private static final int ID_BLOCK_SIZE = 64;
    /**
     * readBlock subtracts this from a block's length to get the size of the body it reads after
     * the header.
     */
    private static final int BLOCK_HEADER_SIZE = 24;

    /** Channel types of master channels (time, angle ...), which are the x axis, not signals. */
    private static final int CN_TYPE_MASTER = 2;
    /**
     * Both master types are compared with byte 0 of a channel's data section, where its type is
     * stored.
     */
    private static final int CN_TYPE_VIRTUAL_MASTER = 3;

    private final RandomAccessFile file;

    /**
     * Opens an MDF 4 file.
     *
     * @param filename the file
     * @throws java.io.FileNotFoundException if the file does not exist
     * @throws IOException if it cannot be read or is no MDF 4 file
     */
    public Mdf4Access(final String filename) throws IOException {
        this.file = new RandomAccessFile(filename, "r"); //$NON-NLS-1$
        try {
            final byte[] id = new byte[ID_BLOCK_SIZE];
            this.file.readFully(id);
            final String fileId = new String(id, 0, 8, StandardCharsets.US_ASCII);
            // The version is an unsigned 16-bit little-endian value at byte 28; the mask keeps
            // values above 32767 positive. A version of 420 passes the range check below, while
            // 310 or 500 fail it.
            final int version = ByteBuffer.wrap(id, 28, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
            if (!(fileId.equals("MDF     ") || fileId.equals("UnFinMF ")) || version < 400 || version >= 500) { //$NON-NLS-1$ //$NON-NLS-2$
                throw new IOException(filename + " is no MDF 4 file"); //$NON-NLS-1$
            }
        } catch (final IOException e) {
            this.file.close();
            throw e;
        }
    }

    /**
     * The channels of all channel groups, in file order; master channels are left out.
     *
     * @return the signals by channel group name; the acquisition name of a group, or
     *         "Group &lt;n&gt;" (n counting the groups of the file from 1) if it has none
     * @throws IOException if the file cannot be read
     */
    public Map<String, Collection<SignalInfo>> getSignalInfos() throws IOException {
        // LinkedHashMap keeps the channel groups in the order the loops meet them in the file.
        final Map<String, Collection<SignalInfo>> signals = new LinkedHashMap<>();
        int groupNumber = 0;
        // Link 0 of the header block is the first data group. Each loop below follows a chain in
        // which link 0 points to the next block, and an offset of 0 ends the chain.
        for (long dg = readBlock(ID_BLOCK_SIZE, "##HD").link(0); dg != 0;) { //$NON-NLS-1$
            final Block dataGroup = readBlock(dg, "##DG"); //$NON-NLS-1$
            for (long cg = dataGroup.link(1); cg != 0;) {
                final Block channelGroup = readBlock(cg, "##CG"); //$NON-NLS-1$
                // Every channel group is counted, whether it has a name or not. An unnamed third
                // group therefore becomes "Group 3" even when the first two groups have names.
                groupNumber++;
                // Link 2 of a channel group is its acquisition name, and link 1 is its first
                // channel; readText returns null when the link is 0.
                String groupName = readText(channelGroup.link(2));
                if (groupName == null || groupName.isEmpty()) {
                    groupName = "Group " + groupNumber; //$NON-NLS-1$
                }
                for (long cn = channelGroup.link(1); cn != 0;) {
                    final Block channel = readBlock(cn, "##CN"); //$NON-NLS-1$
                    final int type = channel.data.get(0) & 0xFF;
                    if (type != CN_TYPE_MASTER && type != CN_TYPE_VIRTUAL_MASTER) {
                        // An entry is created only for a non-master channel, so a group holding
                        // nothing but master channels is left out. Groups with the same name share
                        // one collection, and their channels are appended in order. A channel with
                        // no name link gets a null signal name.
                        signals.computeIfAbsent(groupName, k -> new ArrayList<>())
                                .add(new SignalInfo(readText(channel.link(2)), groupName));
                    }
                    cn = channel.link(0);
                }
                cg = channelGroup.link(0);
            }
            dg = dataGroup.link(0);
        }
        return signals;
    }

    /**
     * The metadata of the file header: its comment text and the properties of its
     * &lt;common_properties&gt;. Properties directly in it, and the comment text as "comment", get
     * the category "Header"; a property inside &lt;tree&gt; or &lt;list&gt; elements gets their
     * names as category path.
     *
     * @return the metadata, in file order
     * @throws IOException if the file cannot be read
     */
    public Collection<MetadataInfo> getMetadata() throws IOException {
        final List<MetadataInfo> metadata = new ArrayList<>();
        // Link 5 of the header block is its comment; 0 means the file has none, and the result is
        // empty.
        final long comment = readBlock(ID_BLOCK_SIZE, "##HD").link(5); //$NON-NLS-1$
        if (comment == 0) {
            return metadata;
        }
        // Any id is accepted here because the comment may be a plain-text ##TX block or an XML
        // ##MD block; toText rejects every other kind.
        final Block block = readBlock(comment, null);
        final String text = toText(block);
        // A ##TX comment is plain text and becomes the single "comment" entry as a whole.
        if (block.id.equals("##TX")) { //$NON-NLS-1$
            metadata.add(new MetadataInfo("comment", text, new String[] {HEADER_CATEGORY})); //$NON-NLS-1$
            return metadata;
        }
        // An ##MD block holds XML, and only the direct children of its root element are examined.
        final Element root = parseXml(text);
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element) {
                // Each <TX> element gives one trimmed "comment" entry, so several of them give
                // several entries.
                if (element.getTagName().equals("TX")) { //$NON-NLS-1$
                    metadata.add(new MetadataInfo("comment", element.getTextContent().trim(), //$NON-NLS-1$
                            new String[] {HEADER_CATEGORY}));
                } else if (element.getTagName().equals("common_properties")) { //$NON-NLS-1$
                    // The walk starts with an empty path so that top-level <e> elements fall back
                    // to the Header category.
                    addProperties(element, new String[0], metadata);
                }
            }
        }
        return metadata;
    }

    /**
     * Closes the file.
     *
     * @throws IOException if closing fails
     */
    @Override
    public void close() throws IOException {
        this.file.close();
    }

    /** Adds the &lt;e&gt; elements below parent, descending into &lt;tree&gt;, &lt;list&gt; and &lt;li&gt;. */
    private static void addProperties(final Element parent, final String[] path, final List<MetadataInfo> metadata) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element element)) {
                continue;
            }
            switch (element.getTagName()) {
                case "e": //$NON-NLS-1$
                    // Siblings at the same level share this one array instance as their category.
                    final String[] category = path.length == 0 ? new String[] {HEADER_CATEGORY} : path;
                    // A missing name attribute gives an empty label, because DOM returns "" for an
                    // absent attribute.
                    metadata.add(new MetadataInfo(element.getAttribute("name"), element.getTextContent(), category)); //$NON-NLS-1$
                    break;
                case "tree": //$NON-NLS-1$
                case "list": //$NON-NLS-1$
                    // Each nested level gets a new array one element longer, so the parent's path
                    // stays unchanged for its later siblings. For example, <tree
                    // name="Vehicle"><list name="Tyres"><e name="Size"> gives the category
                    // ["Vehicle", "Tyres"].
                    final String[] subPath = Arrays.copyOf(path, path.length + 1);
                    subPath[path.length] = element.getAttribute("name"); //$NON-NLS-1$
                    addProperties(element, subPath, metadata);
                    break;
                case "li": //$NON-NLS-1$
                    // <li> adds no level of its own; its content is filed under the path of the
                    // enclosing list.
                    addProperties(element, path, metadata);
                    break;
                default:
                    break;
            }
        }
    }

    private static Element parseXml(final String xml) throws IOException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The parser rejects any document that has a DOCTYPE declaration, so such a comment
            // fails here and is reported as an IOException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            return factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (final ParserConfigurationException | SAXException e) {
            throw new IOException("Invalid header comment: " + e.getMessage(), e); //$NON-NLS-1$
        }
    }

    /** @return the text of the ##TX or ##MD block at offset, or null for offset 0 */
    private String readText(final long offset) throws IOException {
        return offset == 0 ? null : toText(readBlock(offset, null));
    }

    /** @return the zero-terminated UTF-8 text of a ##TX or ##MD block */
    private static String toText(final Block block) throws IOException {
        if (!block.id.equals("##TX") && !block.id.equals("##MD")) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new IOException("Text block expected, found " + block.id); //$NON-NLS-1$
        }
        // The data section starts after the links, because readBlock slices the body at that
        // point.
        final byte[] bytes = new byte[block.data.remaining()];
        block.data.get(bytes);
        int end = 0;
        // The text ends at the first zero byte, and the padding after it is dropped; with no zero
        // byte, the whole section is used.
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        // Trimming turns a name made only of spaces into "", which getSignalInfos treats like a
        // missing group name.
        return new String(bytes, 0, end, StandardCharsets.UTF_8).trim();
    }

    /**
     * Reads the block at offset.
     *
     * @param expectedId the block id required there, or null for any
     */
    private Block readBlock(final long offset, final String expectedId) throws IOException {
        final byte[] head = new byte[BLOCK_HEADER_SIZE];
        // Seeking first makes each read independent of earlier ones. After the header is read, the
        // file pointer sits at the block's links, where the body read begins.
        this.file.seek(offset);
        this.file.readFully(head);
        final ByteBuffer header = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        final String id = new String(head, 0, 4, StandardCharsets.US_ASCII);
        final long length = header.getLong(8);
        final long linkCount = header.getLong(16);
        // && binds tighter than ||. A block fails if its id differs from the expected one, lacks
        // the "##" prefix, is shorter than 24 bytes plus 8 per link, or runs past the end of the
        // file. With 3 links, for example, any length below 48 fails.
        if (expectedId != null && !expectedId.equals(id) || !id.startsWith("##") //$NON-NLS-1$
                || length < BLOCK_HEADER_SIZE + linkCount * 8 || length > this.file.length() - offset) {
            throw new IOException("Invalid MDF block " + id + " at " + offset); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // A block of length 64 with 3 links gives a 40-byte body: 24 bytes of links and 16 bytes
        // of data.
        final byte[] body = new byte[(int) (length - BLOCK_HEADER_SIZE)];
        this.file.readFully(body);
        final ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        final long[] links = new long[(int) linkCount];
        for (int i = 0; i < links.length; i++) {
            links[i] = buffer.getLong();
        }
        // slice() starts just after the links but resets the byte order to big-endian, so the
        // little-endian order is set again.
        return new Block(id, links, buffer.slice().order(ByteOrder.LITTLE_ENDIAN));
    }

    /** A block: its id, links and data section. */
    private record Block(String id, long[] links, ByteBuffer data) {

        /** @return link i, or 0 if the block has fewer links */
        long link(final int i) {
            // Returning 0 lets callers treat a link the block does not have like an empty link,
            // which ends the chain loops.
            return i < this.links.length ? this.links[i] : 0;
        }
    }
}
