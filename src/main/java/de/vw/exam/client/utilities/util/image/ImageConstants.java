/*
 * Gathers fixed image descriptors for model and report elements, all pointing into the icons/obj16
 * folder of the test runner bundle. As interface fields they are public, static and final, created
 * once when the interface is initialised, and compared by value through
 * ExamImageDescriptor.equals. IMG_DESC_TESTCASE is the same object as TEST_CASE, so a change to
 * TEST_CASE's path changes both.
 */
package de.vw.exam.client.utilities.util.image;

/**
 * Images of model and report elements, shipped as icons of the test runner bundle.
 */
public interface ImageConstants {

    /** The bundle holding the icons. */
    String PLUGIN_ID = "de.vw.exam.client.execution.testrunner"; //$NON-NLS-1$

    /**
     * Paths are relative to the bundle root; through ImageHelper, a path that does not exist gives
     * the missing image.
     */
    ExamImageDescriptor RELEASE_CONFIG = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/releaseconfig.gif"); //$NON-NLS-1$

    ExamImageDescriptor MODEL_CONFIG = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/modelconfig.gif"); //$NON-NLS-1$

    ExamImageDescriptor TEST_CAMPAIGN = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/testcampaign.gif"); //$NON-NLS-1$

    ExamImageDescriptor TEST_SUITE = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/testsuite.gif"); //$NON-NLS-1$

    ExamImageDescriptor TEST_CASE = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/testcase.gif"); //$NON-NLS-1$

    ExamImageDescriptor ADMINISTRATIVE_CASE = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/administrativecase.gif"); //$NON-NLS-1$

    ExamImageDescriptor SYSTEM_CONFIGURATION = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/systemconfiguration.gif"); //$NON-NLS-1$

    /** A test suite that has a report assigned (suite icon with an overlay). */
    ExamImageDescriptor TESTSUITE_OVR = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/testsuite_report.gif"); //$NON-NLS-1$

    ExamImageDescriptor ANALYSIS_SEQUENCE = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/analysissequence.gif"); //$NON-NLS-1$

    ExamImageDescriptor IMG_DESC_REPORT = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/report.gif"); //$NON-NLS-1$

    ExamImageDescriptor IMG_DESC_GROUP = new ExamImageDescriptor(PLUGIN_ID, "icons/obj16/folder.gif"); //$NON-NLS-1$

    /** The same image as {@link #TEST_CASE}. */
    ExamImageDescriptor IMG_DESC_TESTCASE = TEST_CASE;
}
