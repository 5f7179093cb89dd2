package de.vw.exam.client.execution.executionfile.adapter;

import org.eclipse.jface.resource.ImageDescriptor;

import de.vw.exam.client.execution.executionfile.control.TestElementData;

/**
 * Reads and edits an element of the execution tree (campaign, suite, group, test case). Obtained
 * from the platform's adapter manager for the element.
 */
public interface IExchangeFileAdapter {

    /**
     * @param element an element
     * @return the element's name
     */
    String getName(Object element);

    /**
     * @param element an element
     * @return the element's description, "" if it has none
     */
    String getDescription(Object element);

    /**
     * @param element an element
     * @return the element's icon
     */
    ImageDescriptor getImageDescriptor(Object element);

    /**
     * @param element an element
     * @return the element's runs; 1 for a campaign
     */
    int getRuns(Object element);

    /**
     * Sets the runs of a suite, group or test case.
     *
     * @param element an element
     * @param runs the new runs (not below 0)
     */
    void setRuns(Object element, int runs);

    /**
     * @param element an element
     */
    void incrementRuns(Object element);

    /**
     * Lowers the runs by one, not below 0.
     *
     * @param element an element
     */
    void decrementRuns(Object element);

    /**
     * @param element an element
     * @return true if the element or any part of it is activated to run
     */
    boolean getTestRunState(Object element);

    /**
     * @param element an element
     * @return counts and durations of the element's test cases
     */
    TestElementData getData(Object element);

    /**
     * @param element an element
     * @return the name of the test case the element is, "" otherwise
     */
    String getTestCase(Object element);

    /**
     * @param element an element
     * @return the name of the group the element is or lies in, "" if none
     */
    String getParentTestGroup(Object element);

    /**
     * @param element an element
     * @return the name of the suite the element is or lies in, "" if none
     */
    String getTestSuite(Object element);

    /**
     * @param element an element
     * @return the name of the campaign the element is or lies in, "" if none
     */
    String getTestCampaign(Object element);
}
