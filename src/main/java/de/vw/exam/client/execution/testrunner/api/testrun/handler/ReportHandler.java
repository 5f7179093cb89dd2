package de.vw.exam.client.execution.testrunner.api.testrun.handler;

import de.vw.exam.client.execution.testrunner.api.testrun.TestRunXmlRpcHandler;
import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestRunData;
import de.vw.exam.client.execution.testrunner.testrun.ReportObject;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.report.reportfile.IReportFileGlobalKeys;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.util.Api;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * This class allows external components to register report entries via the XML-RPC interface. The registered commands in this class add the
 * report entries to the current test run data.
 */
@Api
public class ReportHandler implements TestRunXmlRpcHandler {

    /**
     * Every command queues its report objects on this instance. Suite-level entries attach to the
     * current suite data, case-level entries to the current test case data.
     */
    private final TestRunData testData;

    /**
     * Creates a handler working on the current {@link TestRunData}.
     */
    public ReportHandler() {
        // The singleton is read once here, and the reference stays fixed for the handler's
        // lifetime.
        this.testData = TestRunData.getInstance();
    }

    /**
     * Special constructor for Access from Test classes in order to allow Mocks instead of the real {@link TestRunData}.
     *
     * @param data
     *            the {@link TestRunData}
     */
    protected ReportHandler(final TestRunData data) {
        this.testData = data;
    }

    /**
     * The handler keeps no per-server state, so there is nothing to set up on start or tear down
     * on stop.
     */
    @Override
    public void onStartXMLPRCServer(final ITestRunData testRunData) {
        // EMPTY
    }

    @Override
    public void onStopXMLPRCServer(final ITestRunData testRunData) {
        // EMPTY
    }

    /**
     * @param callID
     *            Describes the id of the test sequences. Calls which are performed on the same time using a thread must have different call IDs.
     *            In this case use the following substring syntax: __<ThreadName>__ in the call ID. The number of "__" separated parts defines
     *            the stack depth of the item.
     * @param seqName
     *            The name of the test sequence (the test action like ignition on)
     * @param seqDescription
     *            Additional description of the test sequence
     * @param parName
     *            The name of the parameter (value) business name
     * @param parDescription
     *            The description of the parameter (value)
     * @return <i>OK</i>
     */
    public String addTestRunItem(final String callID, final String seqName, final String seqDescription, final String parName,
        final String parDescription) {
        // Failures are logged and the caller still gets "OK", so an XML-RPC client cannot tell
        // whether the item was recorded.
        try {
            int stack = 0;
            // The depth is the number of "__" separators, and String.split drops trailing empty
            // parts. "seq" gives 0, "seq__T1" gives 1, "seq__T1__x" gives 2, and "seq__T1__" gives
            // 1. A null callID throws, and that is caught below.
            stack = callID.split("__").length - 1;
            createReportObject(117, testData.getAktTestCaseData(), stack, seqName, seqDescription, parName,
                parDescription);

        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
        return "OK";
    }

    /**
     *
     * @param label
     *            The Label of the MetaInformation(BusinessName)
     * @param value
     *            The value of the Meta entry
     * @return <i>OK</i>
     */
    public String appendMetaDataItem(final String label, final String value) {
        // The default category is a one-element array holding an empty string, not an empty array.
        return appendMetaDataItem(label, value, new String[] { "" });
    }

    /**
     * Appends Test suite Metadata to the Client Test report file
     *
     * @param label
     *            The Label of the category of this Metadata
     * @param value
     *            The value of the Meta entry
     * @param category
     *            The array of Category strings
     * @return <i>OK</i>
     */
    public String appendMetaDataItem(final String label, final String value, final Object[] category) {
        try {
            final ArrayList<String> cat = new ArrayList<>();
            // A null category array or a null element throws here. The catch below logs it,
            // nothing is queued, and "OK" is still returned.
            for (final Object element : category) {
                cat.add(element.toString());
            }
            // Suite-level metadata uses 302, the same function appendVersionDataItem uses.
            createReportObject(302, testData.getAktTestSuiteData(), label, value, cat.toArray(new String[0]));
        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
        return "OK";
    }

    /**
     * Overwrites Test suite Metadata In the Client Test report file
     *
     * @param label
     *            The Label of the category of this Metadata
     * @param value
     *            The value of the Meta entry
     * @param category
     *            The array of Category strings
     * @return <i>OK</i>
     */
    public String overwriteMetaDataItem(final String label, final String value, final Object[] category) {
        try {
            final ArrayList<String> cat = new ArrayList<>();
            for (final Object element : category) {
                cat.add(element.toString());
            }
            createReportObject(311, testData.getAktTestSuiteData(), label, value, cat.toArray(new String[0]));
        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
        return "OK";
    }

    /**
     * Appends Test case Metadata to the Client Test report file
     *
     * @param label
     *            The Label of the category of this Metadata
     * @param value
     *            The value of the Meta entry
     * @return <i>OK</i>
     */
    public String appendTestMetaDataItem(final String label, final String value) {
        return appendTestMetaDataItem(label, value, new String[] { "" });
    }

    /**
     * Appends Test case Metadata to the Client Test report file
     *
     * @param label
     *            The Label of the category of this Metadata
     * @param value
     *            The value of the Meta entry
     * @param category
     *            The array of Category strings
     * @return <i>OK</i>
     */
    public String appendTestMetaDataItem(final String label, final String value, final Object[] category) {
        try {
            // The array is filled directly; a null element fails the same way as in the list-based
            // variants.
            final String[] cat = new String[category.length];
            for (int i = 0; i < category.length; i++) {
                cat[i] = category[i].toString();
            }
            createReportObject(121, testData.getAktTestCaseData(), label, value, cat);
        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
        return "OK";
    }

    /**
     * Overwrites Test case Metadata to the Client Test report file
     *
     * @param label
     *            The Label of the category of this Metadata
     * @param value
     *            The value of the Meta entry
     * @param category
     *            The array of Category strings
     * @return <i>OK</i>
     */
    public String overwriteTestMetaDataItem(final String label, final String value, final Object[] category) {
        try {
            final ArrayList<String> cat = new ArrayList<>();
            for (final Object element : category) {
                cat.add(element.toString());
            }
            createReportObject(131, testData.getAktTestCaseData(), label, value, cat.toArray(new String[0]));
        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
        return "OK";
    }

    /**
     * Append Message to the model verification report file
     *
     * @param label
     *            The Label of the category of this metadata
     * @param description
     *            plain text description
     * @param valuation
     *            the test valuation
     * @return <i>OK</i>
     */
    public String appendModelMessage(final String label, final String description, final String valuation) {
        // getAktTestSuiteData is called inside this try, so a failure there is handled by these
        // catch clauses.
        try {
            final ReportObject object = new ReportObject(307, testData.getAktTestSuiteData());
            object.addParameter(label);
            object.addParameter(description);
            object.addParameter(valuation);
            object.addParameter(new Date());
            testData.addReportObject(object);
        } catch (final NullPointerException e) {
            // Be Quiet
        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
        return "OK";
    }

    /**
     * assign the actual testcase to the specified one
     *
     * @param name
     *            The name for the specific testcase
     * @param description
     *            The Description for the specific testcase
     * @param valuation
     *            The valuation for the specific testcase
     * @param testcaseid
     *            The testcaseid for the specific testcase
     * @param testcomment
     *            The testcomment for the specific testcase
     * @param metadata
     *            The metadata for the specific testcase
     * @return <i>OK</i>
     */
    public String appendTestCase(final String name, final String description, final String valuation, final String testcaseid, final String testcomment,
        final Object[][] metadata) {
        try {
            final ReportObject object = new ReportObject(126, testData.getAktTestCaseData());
            object.addParameter(name);
            object.addParameter(description);
            object.addParameter(valuation);
            object.addParameter(testcaseid);
            object.addParameter(testcomment);
            // The parameters are added in this fixed order: the timestamp comes before metadata,
            // and metadata may be null.
            object.addParameter(new Date());
            object.addParameter(metadata);
            testData.addReportObject(object);
        } catch (final NullPointerException e) {
            // Be Quiet
        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
        return "OK";
    }

    /**
     *
     * Append the actual testcase to the specified one
     *
     * @param name
     *            The name for the specific testcase
     * @param description
     *            The Description for the specific testcase
     * @param valuation
     *            The valuation for the specific testcase
     * @param testcaseid
     *            The testcaseid for the specific testcase
     * @param testcomment
     *            The testcomment for the specific testcase
     * @return <i>OK</i>
     */
    public String appendTestCase(final String name, final String description, final String valuation, final String testcaseid, final String testcomment) {
        // null is passed as metadata, so the report object still has seven parameters.
        return appendTestCase(name, description, valuation, testcaseid, testcomment, null);
    }

    /**
     * Start a new Report. Closes the current test case, test group and report and opens a new report.
     *
     * @param name
     *            name of the new report
     * @return <i>OK</i>
     */
    public String startNewReport(final String name) {
        // Unlike most commands there is no catch here, so any exception reaches the XML-RPC
        // caller. The test case is closed first, then the group (which queues 202), then the
        // report. Only after that is the new report opened.
        testData.getAktTestCaseData().close();
        testData.getAktTestGroupData().close();
        testData.getAktTestSuiteData().closeReport();
        testData.getAktTestSuiteData().openReport(name);
        return "OK";
    }

    /**
     * Appends a statistics item to the Client Test report.
     *
     * @param label
     *            The label (category) of this statistics data
     * @param value
     *            The value of the statistics entry
     * @return <i>OK</i>
     */
    public String appendStatisticDataItem(final String label, final String value) {
        // No try is needed here because createReportObject catches everything itself. The getter
        // call, however, runs before that try block.
        createReportObject(303, testData.getAktTestSuiteData(), label, value);
        return "OK";
    }

    /**
     * Append a new attachment (file) to the current test case in the Client test report file.
     *
     * @param filename
     *            The filename of the attachment
     * @param description
     *            Additional description about this attachment
     * @param deleteFile
     *            Should the file be deleted after integration into the client report
     * @return Unique ID of the attachment
     */
    public String appendAttachmentItem(final String filename, final String description, final int deleteFile) {
        // The id is created before queuing and returned even if queuing failed and was logged.
        final String uuid = UUID.randomUUID().toString();
        createReportObject(106, testData.getAktTestCaseData(), filename, description, deleteFile, uuid);
        return uuid;
    }

    /**
     * Appending subtest attachments to test reports
     *
     * @param filename
     *            filename of the attachment
     * @param description
     *            attachment description
     * @param deleteFile
     *            selected Delete attachment checkbox?
     * @param threadId
     *            the id of the thread which calls the subtest
     * @return Unique ID of the attachment
     */
    public String appendSubTestAttachmentItem(final String filename, final String description, final int deleteFile, final String threadId) {
        final String uuid = UUID.randomUUID().toString();
        createReportObject(128, testData.getAktTestCaseData(), filename, description, deleteFile, threadId, uuid);
        return uuid;
    }

    /**
     * Appending attachments to report
     *
     * @param filename
     *            filename of the attachment
     * @param description
     *            attachment description
     * @param deleteFile
     *            selected Delete attachment checkbox?
     * @return Unique ID of the attachment
     */
    public String appendReportAttachmentItem(final String filename, final String description, final int deleteFile) {
        final String uuid = UUID.randomUUID().toString();
        createReportObject(308, testData.getAktTestSuiteData(), filename, description, deleteFile, uuid);
        return uuid;
    }

    /**
     * Append a new sub test to the current test case report data with the given comment and valuation, and add the comment as
     * "actual-value:" sub test item.
     *
     * @param comment
     *            of the subtest which is listed in the Protocols
     * @param valuation
     *            which defines how test was passed
     * @return <i>OK</i>
     *
     */
    @Deprecated
    public String appendSubTestComment(final String comment, final String valuation) {
        // This queues two objects in order, subtest 103 first and then item 104 labelled
        // "actual-value:". The item goes through the deprecated appendSubTestItem, so its thread
        // id is "".
        appendSubTest(comment, valuation);
        return appendSubTestItem("actual-value:", comment);
    }

    public String appendSubTestComment(final String comment, final String valuation, final String threadId) {
        // This is the same two-step sequence as above, with the given thread id on both the
        // subtest and its item.
        appendSubTest(comment, valuation, threadId);
        return appendSubTestItem("actual-value:", comment, threadId);
    }

    @Deprecated
    public String appendSubTest(final String name, final String valuation, final String threadId) {
        // The default subtest type is "FREE_SUBTEST".
        return appendSubTest(name, valuation, threadId, "FREE_SUBTEST");
    }

    public String appendSubTest(final String name, final String valuation, final String threadId, final String subtestType) {
        // The timestamp is taken when the call arrives, not when the report is written.
        createReportObject(103, testData.getAktTestCaseData(), name, valuation, new Date(), threadId, subtestType);
        return "OK";
    }

    @Deprecated
    public String appendSubTest(final String name, final String valuation) {
        // This uses an empty thread id and the default "FREE_SUBTEST" type.
        return appendSubTest(name, valuation, "", "FREE_SUBTEST");
    }

    /**
     * Sets the comment for a test case in the report.
     *
     * @param comment
     *            that should be set
     * @return <i>OK</i>
     */
    public String setTestComment(final String comment) {
        createReportObject(125, testData.getAktTestCaseData(), comment);
        return "OK";
    }

    /**
     * Append a new sub test item to the current test case report data. See also documentation of appendSubTestComment
     *
     * @param label
     *            label of the sub test item
     * @param value
     *            value of the sub test item
     * @param threadId
     *            the id of the thread which calls the subtest
     * @return <i>OK</i>
     */
    public String appendSubTestItem(final String label, final String value, final String threadId) {
        createReportObject(104, testData.getAktTestCaseData(), label, value, threadId);
        return "OK";
    }

    @Deprecated
    public String appendSubTestItem(final String label, final String value) {
        // An empty thread id stands in for the calling thread.
        createReportObject(104, testData.getAktTestCaseData(), label, value, "");
        return "OK";
    }

    /**
     * Updates the valuation of a sub test of the specified thread.
     *
     * @param valuation
     *            Valuation of an existing sub test. (Pass, Fail, PassWithWarning, FuncUnit)
     * @param threadId
     *            the id of the thread which calls the subtest
     * @return <i>OK</i>
     */
    public String updateSubTestValuation(final String valuation, final String threadId) {
        createReportObject(105, testData.getAktTestCaseData(), valuation, threadId);
        return "OK";
    }

    @Deprecated
    public String updateSubTestValuation(final String valuation) {
        // Like the deprecated appendSubTestItem, this uses an empty thread id.
        createReportObject(105, testData.getAktTestCaseData(), valuation, "");
        return "OK";
    }

    /**
     * Sets the valuation of the current test case.
     *
     * @param valuation
     *            Valuation of the test. (Pass, Fail, PassWithWarning, FuncUnit)
     * @return <i>OK</i>
     */
    public String setTestValuation(final String valuation) {
        createReportObject(119, testData.getAktTestCaseData(), valuation);
        return "OK";
    }

    /**
     * Save an measurement item into the TestReport.
     *
     * @param filename
     *            the name of the measurement (reference) file
     * @param description
     *            of the measurement file
     * @return <i>OK</i>
     */
    public String saveMeasurement(final String filename, final String description) {
        createReportObject(107, testData.getAktTestCaseData(), filename, description);
        return "OK";
    }

    /**
     * Append a new placeholder measurement item to the Testreport.
     *
     * @param name
     *            name of the measurement
     * @param description
     *            Description of the measurement
     * @return <i>OK</i>
     */
    public String appendPlaceholderMeasurement(final String name, final String description) {
        createReportObject(142, testData.getAktTestCaseData(), name, description);
        return "OK";
    }

    /**
     * Append a new measurement item to the Testreport.
     *
     * @param name
     *            name of the measurement
     * @param filename
     *            file of the measurement
     * @param description
     *            Description of the measurement
     * @param type
     *            type of the measurement
     * @param deleteFile
     *            Should the file be deleted after integration into the client report
     * @return <i>OK</i>
     */
    public String appendMeasurement(final String name, final String filename, final String description, final String type, final int deleteFile) {
        // deleteFile is passed through as an int; no conversion happens here.
        createReportObject(140, testData.getAktTestCaseData(), name, filename, description, type, deleteFile);
        return "OK";
    }

    /**
     * Add metadata to a measurement
     *
     * @param name
     *            name of the measurement
     * @param label
     *            metadata label
     * @param value
     *            metadata value
     * @param category
     *            The array of Category strings
     * @return <i>OK</i>
     */
    public String appendMeasurementMetadata(final String name, final String label, final String value, final Object[] category) {
        try {
            final ArrayList<String> cat = new ArrayList<>();
            for (final Object element : category) {
                cat.add(element.toString());
            }
            // The measurement name comes before label and value, unlike the other metadata calls.
            createReportObject(141, testData.getAktTestCaseData(), name, label, value,
                cat.toArray(new String[cat.size()]));
        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
        return "OK";
    }

    /**
     * Adds signal data to a measurement file.
     *
     * @param filename
     *            of the measurement_ref file
     * @param name
     *            Name of the signal data
     * @param data
     *            The signal data
     * @return <i>OK</i>
     */
    public String addSignalData(final String filename, final String name, final String data) {
        createReportObject(120, testData.getAktTestCaseData(), filename, name, data);
        return "OK";
    }

    /**
     * Add a new measure View to a measurement_ref.
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @return <i>OK</i>
     */
    public String addMeasureView(final String filename, final String measureview) {
        createReportObject(123, testData.getAktTestCaseData(), filename, measureview);
        return "OK";
    }

    /**
     * Sets the visibility of the legend.
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the legend should be shown or hidden
     * @return <i>OK</i>
     */
    public String showLegend(final String filename, final String measureview) {
        createReportObject(124, testData.getAktTestCaseData(), filename, measureview);
        return "OK";
    }

    /**
     * Set to horizontal mode all analogue signal systems in the specified view.
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View
     * @return <i>OK</i>
     */
    public String setHorizontalSignalsMode(final String filename, final String measureview) {
        // The three signal-mode commands differ only in the mode constant passed on.
        setSystemsMode(filename, measureview, IReportFileGlobalKeys.HORIZONTAL_Y_AXIS_MODE);
        return "OK";
    }

    /**
     * Set to vertical mode all analogue signal systems in the specified view.
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View
     * @return <i>OK</i>
     */
    public String setVerticalSignalsMode(final String filename, final String measureview) {
        setSystemsMode(filename, measureview, IReportFileGlobalKeys.VERTICAL_Y_AXIS_MODE);
        return "OK";
    }

    /**
     * Set to separate mode all analogue signal systems in the specified view.
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View
     * @return <i>OK</i>
     */
    public String setSeparateSignalsMode(final String filename, final String measureview) {
        setSystemsMode(filename, measureview, IReportFileGlobalKeys.SEPARATE_SIGNALS_MODE);
        return "OK";
    }

    /**
     * Change mode of all Systems in the specified location
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View
     * @param mode
     *            the systems mode to set
     */
    private void setSystemsMode(final String filename, final String measureview, final Integer mode) {
        // All three modes share function 116; the mode constant is the last parameter.
        createReportObject(116, testData.getAktTestCaseData(), filename, measureview, mode);
    }

    /**
     * Set the signal visible for the report
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @return <i>OK</i>
     */
    public String setVisibleForReport(final String filename, final String measureview) {
        createReportObject(108, testData.getAktTestCaseData(), filename, measureview);
        return "OK";
    }

    /**
     * Set the main Cursor on
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @param x
     *            the position where the main Cursor is set
     * @param signal
     *            Name of the signal
     * @return <i>OK</i>
     */
    public String setMainCursorOn(final String filename, final String measureview, final Double x, final String signal) {
        // The on and off variants share function 109 and both pass five parameters; x may be null.
        createReportObject(109, testData.getAktTestCaseData(), filename, measureview, "on", x, signal);
        return "OK";
    }

    /**
     * Set the main Cursor off
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @return <i>OK</i>
     */
    public String setMainCursorOff(final String filename, final String measureview) {
        // The placeholder strings keep the same five-parameter layout as setMainCursorOn.
        createReportObject(109, testData.getAktTestCaseData(), filename, measureview, "off", "not defined yet",
            "not defined yet");
        return "OK";
    }

    /**
     * Set the trace Cursor on
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @param x
     *            the position where the trace Cursor is set
     * @param signal
     *            Name of the signal
     * @return <i>OK</i>
     */
    public String setTraceCursorOn(final String filename, final String measureview, final Double x, final String signal) {
        // The trace cursor uses 110 with the same layout as the main cursor.
        createReportObject(110, testData.getAktTestCaseData(), filename, measureview, "on", x, signal);
        return "OK";
    }

    /**
     * Set the trace Cursor off
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @return <i>OK</i>
     */
    public String setTraceCursorOff(final String filename, final String measureview) {
        // The placeholder strings keep the same five-parameter layout as setTraceCursorOn.
        createReportObject(110, testData.getAktTestCaseData(), filename, measureview, "off", "not defined yet",
            "not defined yet");
        return "OK";
    }

    /**
     * Switch a Signal on
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @param signal
     *            Name of the signal
     * @return <i>OK</i>
     */
    public String switchSignalOn(final String filename, final String measureview, final String signal) {
        // The on state is passed as the string "yes", not as a boolean; switchSignalOff sends
        // "no".
        createReportObject(111, testData.getAktTestCaseData(), filename, measureview, signal, "yes");
        return "OK";
    }

    /**
     * Switch a Signal off
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @param signal
     *            Name of the signal
     * @return <i>OK</i>
     */
    public String switchSignalOff(final String filename, final String measureview, final String signal) {
        createReportObject(111, testData.getAktTestCaseData(), filename, measureview, signal, "no");
        return "OK";
    }

    /**
     * Switch all Signals Visible
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @return <i>OK</i>
     */
    public String switchAllSignalsOn(final String filename, final String measureview) {
        // switchAllSignalsOn and switchAllSignalsOff share 112 and differ only in "yes"/"no".
        createReportObject(112, testData.getAktTestCaseData(), filename, measureview, "yes");
        return "OK";
    }

    /**
     * Switch all signals To Invisible
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @return <i>OK</i>
     */
    public String switchAllSignalsOff(final String filename, final String measureview) {
        createReportObject(112, testData.getAktTestCaseData(), filename, measureview, "no");
        return "OK";
    }

    /**
     * Switch a signal to another system
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @param signal
     *            Name of the signal
     * @param system
     *            Name of the system where the signal should be added
     * @return <i>OK</i>
     */
    public String setSystemForSignal(final String filename, final String measureview, final String signal, final String system) {
        createReportObject(114, testData.getAktTestCaseData(), filename, measureview, signal, system);
        return "OK";
    }

    /**
     * Sets the range for a specified system.
     *
     * @param filename
     *            of the measurement_ref file
     * @param measureview
     *            Name of the View where the data should be added
     * @param system
     *            Name of the system
     * @param min
     *            The minimum Value for this system
     * @param max
     *            The maximum value for this system
     * @return <i>OK</i>
     */
    public String setSystemRange(final String filename, final String measureview, final String system, final Double min, final Double max) {
        // min and max are boxed and may be null; they are passed through unchecked.
        createReportObject(115, testData.getAktTestCaseData(), filename, measureview, system, min, max);
        return "OK";
    }

    /**
     * Unregisters the thread with the given id from the current test case.
     *
     * @param threadId The id of the thread which calls the subtest
     * @return OK
     */
    public String unregisterThread(final String threadId) {
        // This uses the current test case, so it should come after that thread's subtest entries.
        createReportObject(127, testData.getAktTestCaseData(), threadId);
        return "OK";
    }

    /**
     * Add version data to the global test report. The entry is only added if the component is registered for the first time in
     * its category.
     * @param component  The name of the component
     * @param version The version of the component
     * @param category
     *            The array of Category strings, "Versions" is put in front if not present
     * @return <i>OK</i>
     */
    public String appendVersionDataItem(final String component, final String version, final Object[] category) {
        try {
            final ArrayList<String> cat = new ArrayList<>();
            // "Versions" is prepended unless it is already first, and the match is case-sensitive.
            // ["ECU"] becomes ["Versions","ECU"], ["Versions","ECU"] stays as it is, and []
            // becomes ["Versions"]. The length check keeps category[0] from being read on an empty
            // array.
            if ((category.length == 0) || (!"Versions".equals(category[0].toString()))) {
                cat.add("Versions");
            }
            for (final Object element : category) {
                cat.add(element.toString());
            }
            // Only the first registration of a component under these categories queues an entry;
            // repeated calls queue nothing and still return "OK".
            if (testData.getAktTestSuiteData().registerComponent(component, cat.toArray(new String[cat.size()]))) {
                createReportObject(302, testData.getAktTestSuiteData(), component, version, cat.toArray(new String[0]));
            }
        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
        return "OK";
    }

    /**
     * Creates a report object with the given parameters and adds it to the test run data.
     *
     * @param function
     *            the report function id
     * @param data
     *            the test data the report object belongs to
     * @param parameters
     *            the parameters of the report object
     */
    private void createReportObject(final int function, final ITestData data, final Object... parameters) {
        // Every Throwable is caught, Errors included, so a failed entry is logged and dropped, and
        // the remaining commands keep working.
        try {
            final ReportObject object = new ReportObject(function, data);
            // Parameters are added in the order given; null elements are passed on as they are.
            for (final Object element : parameters) {
                object.addParameter(element);
            }
            testData.addReportObject(object);
        } catch (final Throwable e) {
            Log.logger(this).error("Reporting Error in XML-RPC Layer", e);
        }
    }

}
