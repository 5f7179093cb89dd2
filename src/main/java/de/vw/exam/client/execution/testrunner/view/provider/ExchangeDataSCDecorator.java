/*
 * Adds a system-configuration overlay icon and a text suffix to test suites that have a non-empty
 * system configuration. The raw value is turned into display text by SystemConfigUtil.
 */
package de.vw.exam.client.execution.testrunner.view.provider;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * This decorator adds the System configuration to the view.
 */
public class ExchangeDataSCDecorator extends LabelProvider implements ILightweightLabelDecorator {

    /**
     * {@inheritDoc}
     */
    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof TestSuiteType) {
        	TestSuiteType ts = (TestSuiteType) element;
            // An empty string means no configuration, and such suites get neither the overlay nor
            // the suffix.
            if (!ts.getSystemConfiguration().equals("")) {
                decoration.addOverlay(Activator.getImageDescriptor("icons/ovr16/systemconfig_ovr.gif"));
                String sysConfig = ts.getSystemConfiguration();
                // The raw configuration value is replaced by its display text before it is
                // appended to the label.
                sysConfig =  SystemConfigUtil.getSystemConfigurationText(sysConfig);
                decoration.addSuffix("system-configuration: " + sysConfig);
            }
        }
    }
}
