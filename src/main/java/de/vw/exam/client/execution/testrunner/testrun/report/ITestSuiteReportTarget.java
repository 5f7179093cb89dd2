package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.Date;

/**
 * Report target for a whole test suite. Groups are created below it through addGroup, and it is
 * finished with saveData followed by dispose.
 */
public interface ITestSuiteReportTarget extends ITarget {

  /******************************************
   * constants for calling methods
   *****************************************/

    int INITREPORT = 301;
    int ADDMETADATAITEM = 302;
    int OVERWRITEMETADATAITEM = 311;
    int ADDSTATISTICDATAITEM = 303;
    int FINDORCREATEPROJECT = 304;
    int ADDGROUP = 305;
    int SAVEDATA = 306;
    int ADDMODELMESSAGE = 307;
    int APPENDATTACHMENT = 308;
    int TEACHDATA = 309;
    int TEACHFILE = 310;
    /**
     * Suite codes lie in the 300 to 311 range, starting at DISPOSE = 300. OVERWRITEMETADATAITEM
     * (311) is declared beside ADDMETADATAITEM but numbered last.
     */
    int DISPOSE = 300;

  /******************************************
   * methods to save data into the report
   *****************************************/

    /**
   * creates a new TestGroup report.
   */
    ITestGroupReportTarget addGroup(boolean addGroupTestCaseItem);

    /**
     * Key comes before parameter here, which is the reverse of the test case variant.
     */
    void addMetaDataItem(String key, String parameter, String... params);

    /**
   * alike addMetaDataItem above plus writing to integratedMetaData.
   */
    void overwriteMetaDataItem(String key, String parameter, String... params);

    FutureBoolean appendAttachment(String hint, String fileName, boolean move, String moveMechnism);

    void addModelMessage(String model, String hint, String message, Date time);

    void addStatisticDataItem(String title, String d);

    void findOrCreateProject(String projectName, String projectVersionName);

    void initReport(TestSuiteType startType, String testsuiteEnvName, String origToolName, Date startingDate);

    /**
     * saves the report data
     */
    void dispose(String session, boolean createStatistics);

    /**
     * should be done directly before dispose()
     */
    void saveData();

    /**
     * provide special data optionally (might be ignored)
     * 
     * @param uuid
     * @param identifier
     * @param callstack
     * @param dataOrfilePath
     * @param isFile
     * @param deleteFile
     * @return by default DELETE_IMMEDIATELY
     */
    default FutureBoolean teachData(String uuid, String identifier, int callstack, String dataOrfilePath,
	    boolean isFile, boolean deleteFile) {
	// The default ignores every argument. A target that wants to keep or read the data must
	// override this.
	return DELETE_IMMEDIATELY;
    }

    /**
     * provide special data optionally (might be ignored)
     * 
     * @param uuid
     * @param identifier
     * @param callstack
     * @param filePath
     * @param name
     * @param deleteFile
     * @return by default DELETE_IMMEDIATELY
     */
    default FutureBoolean teachFile(String uuid, String identifier, int callstack, String filePath,
	    String name, boolean deleteFile) {
	// Like teachData, the default ignores its arguments. Override it to actually take over the
	// file.
	return DELETE_IMMEDIATELY;
    }

}
