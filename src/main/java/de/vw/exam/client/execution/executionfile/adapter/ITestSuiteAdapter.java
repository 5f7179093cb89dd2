package de.vw.exam.client.execution.executionfile.adapter;

/**
 * Suite-only operations; implemented by the adapter the platform's adapter manager returns for a
 * test suite (also when asked for its {@code IWorkbenchAdapter}).
 */
public interface ITestSuiteAdapter {

    /**
     * @param element a suite
     * @return the campaign holding it, or null for a suite that stands alone in its file
     */
    Object getParent(Object element);

    /**
     * Moves the suite one place up or down in its campaign; nothing happens at the ends or for a
     * suite outside a campaign.
     *
     * @param element a suite
     * @param up true to move up
     */
    void moveTestSuite(Object element, boolean up);

    /**
     * @param element a suite
     * @return its system configurations ("uuid name;uuid name"), "" if none
     */
    String getSystemConfiguration(Object element);

    /**
     * @param element a suite
     * @param systemConfiguration the system configurations to assign
     */
    void setSystemConfiguration(Object element, String systemConfiguration);

    /**
     * @param element a suite
     * @return the UUID of the suite's model configuration
     */
    String getVersionConfigUUID(Object element);
}
