package de.vw.exam.client.execution.testrunner.testrun.logging;

import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;

import java.util.HashMap;

import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

/**
 * This class implements a dynamically created contributor for the {@link de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum LogLevels} of the testrun logging view.
 */
public abstract class AbstractFilterLogLevelContributionFactory extends ExtensionContributionFactory {
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.menus.ExtensionContributionFactory#createContributionItems(org.eclipse.ui.services.IServiceLocator, org.eclipse.ui.menus.IContributionRoot)
	 */
	@Override
	public void createContributionItems(final IServiceLocator serviceLocator, final IContributionRoot additions) {
		// One radio item per LogLevelEnum constant, in declaration order. The enum name is used
		// both as the label and as the parameter value.
		for (final LogLevelEnum logLevel : LogLevelEnum.values()) {
			// The empty id is replaced by setId below.
			final CommandContributionItemParameter param = new CommandContributionItemParameter(serviceLocator, "", getCommandId(), CommandContributionItem.STYLE_RADIO);
			param.label = logLevel.name();
			final HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(getParameterId(), logLevel.name());
			param.parameters = parameters;
			final CommandContributionItem item = new CommandContributionItem(param);
			item.setVisible(true);
			// The id comes from the current time in milliseconds plus the log level name, so items
			// created within the same millisecond still get distinct ids.
			item.setId("nonRestricted." + System.currentTimeMillis() + "." + logLevel.name());
			// A null visibility expression means the item is always shown.
			additions.addContributionItem(item, null);
		}
	}
	
	/**
	 * @return The command id for which this contributor should be created.
	 */
	protected abstract String getCommandId();
	
	/**
	 * @return The parameter id for the log level.
	 */
	protected abstract String getParameterId();
	
}
