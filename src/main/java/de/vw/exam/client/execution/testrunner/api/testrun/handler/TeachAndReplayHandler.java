package de.vw.exam.client.execution.testrunner.api.testrun.handler;

import de.vw.exam.client.execution.testrunner.api.testrun.TestRunXmlRpcHandler;
import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestRunData;
import de.vw.exam.client.execution.testrunner.teachandreplay.ReplayDataProvider;
import de.vw.exam.client.execution.testrunner.testrun.ReportObject;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.report.datamodel.Teachdata;
import de.vw.exam.client.report.datamodel.Teachdataitem;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.util.Api;
import de.vw.exam.client.utilities.util.util.CompressData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

/**
 * A wrapper which exposes the teach and replay functions to the test scripts through the XML-RPC layer
 * of the test runner.
 */
@Api
public class TeachAndReplayHandler implements TestRunXmlRpcHandler {

    /**
     * Deprecated Constant for a normal testcase data mode.
     */
    public final static int NORMAL = 0;
    
    private final TestRunData testData = TestRunData.getInstance(); 
    
    //counts the calls per key; the key is the test case id followed by the identifier
    private static Map<String,Integer> identifierMap = new HashMap<String,Integer>();
   
    /** {@inheritDoc} */
    @Override
    public void onStartXMLPRCServer(final ITestRunData testRunData) {
    }

    /** {@inheritDoc} */
    @Override
    public void onStopXMLPRCServer(final ITestRunData testRunData) {
    }
    
    /**
     * { DEPRECATED} <br>
     * 
     * @return 0 will be returned
     * @deprecated 
     */
    @Deprecated
    public int getGlobalMode() {
        return NORMAL;
    }

    /**
     * {Deprecated} <br>
     * 
     * @return allways 0
     * @deprecated
     */
    @Deprecated
    public int getMode() {
        return NORMAL;
    }
    
    
    /**
     * This Method reports the data handed over so that it is saved as teach data.
     * 
     * @param identifier stores the identifier which identifies the data.
     * @param data the data which will be saved
     * @param file marks if data in first parameter is the plain text or a filename. If the given value is
     *             'true' in any letter case then it will be assumed that the data parameter contains a filename, otherwise
     *             it will be some plain text.
     * @return just "OK" 
     */
    public String teachData(final String identifier, final String data, final String file) {
        String uuid = this.testData.getAktTestCaseData().getTestCase().getId();
        if (null == uuid) {
            // A test case without an id is counted and looked up under the identifier alone.
            uuid = "";
        }
        final String id = uuid + identifier;
        // Each teach or replay call for the same key takes the next index, starting at 0: the
        // first call stores 0, the second 1, and so on. Teach and replay share this one counter,
        // so the n-th replay call for a key finds the item stored by the n-th teach call, provided
        // clearStack ran before each run.
        Integer callstack = TeachAndReplayHandler.identifierMap.get(id);
        if (null == callstack) {
            callstack = -1;
        }
        callstack = callstack + 1;
        TeachAndReplayHandler.identifierMap.put(id, callstack);
        boolean isFile = false;
        // file must not be null, or this call throws before anything is reported, although the
        // call index is already used up.
        if (file.equalsIgnoreCase("True")) {
            isFile = true;
        }
        // 309: report function for teach data
        this.createReportObject(309, this.testData.getAktTestSuiteData(), uuid, identifier, callstack, data, isFile);
        return "OK";
    }
    
    /**
     * This Method reports the file handed over so that it is saved as teach data.
     * 
     * @param identifier stores the identifier which identifies the data.
     * @param file the filename of the file which will be saved
     * @param name the file name; any path in front of it is cut off
     * @return just "OK"
     */
    public String teachFile(final String identifier, final String file, final String name) {
        String filename = name;
        String uuid = this.testData.getAktTestCaseData().getTestCase().getId();
        if (null == uuid) {
            uuid = "";
        }
        final String id = uuid + identifier;
        Integer callstack = TeachAndReplayHandler.identifierMap.get(id);
        if (null == callstack) {
            callstack = -1;
        }
        callstack = callstack + 1;
        TeachAndReplayHandler.identifierMap.put(id, callstack);
        // Only the platform separator is cut. On Windows "C:\d\a.bin" becomes "a.bin", while a
        // name written with "/" is kept whole.
        final int idx = filename.lastIndexOf(File.separator);
        if (idx > -1) {
            filename = filename.substring(idx+1);
        }
        // 310: report function for teach file
        this.createReportObject(310, this.testData.getAktTestSuiteData(), uuid, identifier, callstack, file, filename);
        return "OK";
    }
    
    /**
     * This method is called by a test script in order to request the data of a teach and replay run.
     * The data is looked up by the test case, the identifier and the number of calls for this identifier.<br>
     * 
     * @param identifier stores the identifier which identifies the data. 
     * @return Returns the data asociated with the given parameter or "" if no replay data was found. Data longer than
     *         32000 characters is written to a temporary file and the path of that file is returned.
     */
    public String replayData(final String identifier) {
        // Returns before the counter is touched, so replay calls made while no replay data is
        // loaded do not use up a call index.
        final Teachdata teachdata = ReplayDataProvider.getInstance().getReplayData();
        if (teachdata == null) {
            return "";
        }
        String uuid = this.testData.getAktTestCaseData().getTestCase().getId();
        if (null == uuid) {
            uuid = "";
        }
        final String id = uuid + identifier;
        Integer callstack = TeachAndReplayHandler.identifierMap.get(id);
        if (null == callstack) {
            callstack = -1;
        }
        callstack = callstack + 1;
        TeachAndReplayHandler.identifierMap.put(id, callstack);
        
        String rt = "";
        final DbSession dbsession = teachdata.getDbConnection().createSession();
        dbsession.setAutoFlushAtCommit(false);
        dbsession.beginTransaction();
        try {
            final Query query = dbsession.getNamedQuery("findTeachData");
            // Parameters are positional: call index, teach data id, test case id, identifier. Only
            // the first match is read.
            query.setInteger(0, callstack);
            query.setLong(1, teachdata.getId());
            query.setString(2, uuid);
            query.setString(3, identifier);
            query.setMaxResults(1);
            final List<Teachdataitem> result = query.list();
            if ( result.size() > 0) {
                final Teachdataitem item = result.get(0);
                // Items with a filename hold taught files, which belong to replayFile. For these,
                // replayData returns "" and the call index is still used up.
                if (item.getFilename() == null || item.getFilename().isEmpty()) {
                    try {
                        final String data = CompressData.doUncompressToString(item.getData().getBinaryStream());
                        rt = this.getDataOrFile(data);
                    } catch (IOException e) {
                        Log.logger(this).error("Could not get replay data from database.", e);
                    } catch (SQLException e) {
                        Log.logger(this).error("Could not get replay data from database.", e);
                    }
                }
            }
        } finally {
            dbsession.commitTransaction();
        }
        return rt;
    }
    
    /**
     * Text longer than 32000 characters is written to a new file in the system temp directory, and
     * the path is returned instead. 32000 characters come back inline, while 32001 go to a file
     * named uniquely after "teachdata.txt". The file uses the platform default encoding.
     */
    protected String getDataOrFile(final String data) throws IOException {
        if (data.length() > 32000) {
            String tempdir = FileTools.getSystemTempDir();
            final String name = FileTools.getUniqueFilename(tempdir, "teachdata.txt");
            tempdir = tempdir + File.separator + name;
            final File file = new File(tempdir);
            try (final Writer output = new BufferedWriter(new FileWriter(file))) {
                output.write(data);
            }
            return tempdir;
        }
        return data;
    }
    
    
    /**
     * This method is called by a test script in order to request the file of a teach and replay run.
     * The data is looked up by the test case, the identifier and the number of calls for this identifier.
     * 
     * @param identifier stores the identifier which identifies the data. 
     * @param targetfilename describes the target filename for this teach data
     * @return "OK" if the replay file was written, "" if no replay data was found or it could not be written
     */
    public String replayFile(final String identifier, final String targetfilename) {
        final Teachdata teachdata = ReplayDataProvider.getInstance().getReplayData();
        if (teachdata == null) {
            return "";
        }
        String uuid = this.testData.getAktTestCaseData().getTestCase().getId();
        if (null == uuid) {
            uuid = "";
        }
        final String id = uuid + identifier;
        Integer callstack = TeachAndReplayHandler.identifierMap.get(id);
        if (null == callstack) {
            callstack = -1;
        }
        callstack = callstack + 1;
        TeachAndReplayHandler.identifierMap.put(id, callstack);
        
        final DbSession dbsession = teachdata.getDbConnection().createSession();
        dbsession.setAutoFlushAtCommit(false);
        dbsession.beginTransaction();
        try {
            final Query query = dbsession.getNamedQuery("findTeachData");
            query.setInteger(0, callstack);
            query.setLong(1, teachdata.getId());
            query.setString(2, uuid);
            query.setString(3, identifier);
            query.setMaxResults(1);
            final List<Teachdataitem> result = query.list();
            if (result.size() <= 0) {
                return "";
            }
            final Teachdataitem item = result.get(0);
            // Items without a filename hold plain data, which belongs to replayData. For these, ""
            // is returned and the call index is still used up.
            if (item.getFilename() == null || item.getFilename().isEmpty()) {
                return "";
            }
            final int index = targetfilename.lastIndexOf(File.separator);
            // Uses index > 0, so a name whose only separator is its first character counts as
            // having no directory. In every case a problem only logs a warning, and writing is
            // still attempted.
            if (index > 0) {
                final String path = targetfilename.substring(0, index);
                final File dir = new File(path);
                if (!dir.exists() && !dir.mkdirs()) {
                    Log.logger(this).warn("Could not create parent directory hierarchy for file '" + targetfilename + "'. Replay file may fail.");
                }
            } else {
                Log.logger(this).warn("Given target file name '" + targetfilename + "' doesn't seem to be a valid file name. " +
                                      "Replay file may fail.");
            }
            try {
                CompressData.doUncompressToFile(item.getData().getBinaryStream(), targetfilename);
            } catch (IOException e) {
                Log.logger(this).error(e.getMessage(), e);
                return "";
            } catch (SQLException e) {
                Log.logger(this).error("Could not get replay data from database.", e);
                return "";
            }
        } finally {
            // Ends the transaction on every path, including the early returns above.
            dbsession.commitTransaction();
        }
        return "OK";
    }
    
    private void createReportObject(final int function, final ITestData data, final Object... parameters) {
        try {
            final ReportObject obj = new ReportObject(function, data);
            for (final Object para : parameters) {
                obj.addParameter(para);
            }
            this.testData.addReportObject(obj);
        } catch (Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
    }
    
    /**
     * Resets every call index, so the next call on any key gets index 0 again. Replay indices only
     * line up with the taught ones if this runs between runs.
     */
    public static void clearStack() {
        TeachAndReplayHandler.identifierMap.clear();
    }
}
