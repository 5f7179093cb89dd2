package de.vw.exam.client.execution.testrunner.view.browser;

import de.vw.exam.client.common.browser.filter.AbstractFilterContributionItem;

/**
 * A contribution item for the ChooseFilter command.
 * 
 *  
 */
public class DynamicFilterContributionItem extends AbstractFilterContributionItem {

    /** The id of the associated ChooseFilter command. */
    private static final String CHOOSE_FILTER_COMMAND_ID = "command.execution.executionBrowserViewFilter.nonRestricted";

    /* (non-Javadoc)
     * @see	de.vw.exam.client.common.browser.filter.AbstractFilterContributionItem#getCommandId()
     */
    @Override
    protected String getCommandId() {
        // The base class contributes this item for whichever command id is returned here, so the
        // value selects the ChooseFilter command it is bound to.
        return CHOOSE_FILTER_COMMAND_ID;
    }
}
