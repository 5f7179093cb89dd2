/*
 * Adapts the shared browser view from AbstractBrowserView for execution. The tree is restricted to
 * kinds derived from test campaigns, test suites and test groups, and a fixed list of contributor
 * ids is excluded. The view, toggle-filter, link-with-editor and context ids are supplied as fixed
 * strings. Each method is a hook that the base class calls, and the class keeps no state beyond
 * its constants.
 */
package de.vw.exam.client.execution.testrunner.view.browser;

import de.vw.exam.client.common.browser.AbstractBrowserView;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.List;
import java.util.Set;

/**
 * The ExchangeBrowserView presents a filterable tree with test campaigns,
 * test suites and test groups.
 *
 *
 */
public class ExchangeBrowserView extends AbstractBrowserView {
   /** ID of the toggle filter command. */
   private static final String TOGGLE_COMMAND_ID = "command.execution.toggleFilterInExecutionBrowserView.nonRestricted";

   /** ID of the link with editor command. */
   private static final String LINK_WITH_EDITOR_COMMAND_ID = "command.execution.linkEditorWithExecutionBrowserView.nonRestricted";

   /** ID of the Context for this View. */
   private static final String CONTEXT_ID = "de.vw.exam.client.execution.testrunner.executionbrowser.context";

   /*
    * @see
    * de.vw.exam.client.common.browser.AbstractBrowserView#getOmittedContributors()
    */
   @Override
   public List<String> getOmittedContributors() {
      // Extends the base class's list rather than replacing it, so its exclusions remain; the list
      // returned by super must therefore be modifiable, otherwise add throws
      // UnsupportedOperationException.
      List<String> omittedContributors = super.getOmittedContributors();
      omittedContributors.add("de.vw.exam.client.design.sysconfig");
      omittedContributors.add("de.vw.exam.client.report.manager");
      omittedContributors.add("de.vw.exam.client.tfs.tagger");
      omittedContributors.add("de.vw.exam.client.design.composer");
      omittedContributors.add("de.vw.exam.client.requirements.doors");
      omittedContributors.add("de.vw.exam.client.design.emapping");
      omittedContributors.add("de.vw.exam.client.design.vmapping");
      omittedContributors.add("de.vw.exam.client.design.modeler");
      omittedContributors.add("de.vw.exam.client.design.param");
      omittedContributors.add("de.vw.exam.client.execution.ui");

      return omittedContributors;
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * de.vw.exam.client.common.browser.AbstractBrowserView#createFilter()
    */
   @Override
   protected Set<ElementKind> createFilter() {
      // ElementKindUtil.getShownTypesTO turns the three given kinds into the set the base class
      // filters by; the result is returned unchanged.
      final Set<ElementKind> ret = ElementKindUtil
            .getShownTypesTO(new ElementKind[] { ElementKind.TEST_CAMPAIGN, ElementKind.TEST_SUITE, ElementKind.TEST_GROUP });
      return ret;
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * de.vw.exam.client.common.browser.AbstractBrowserView#getViewId()
    */
   @Override
   protected String getViewId() {
      // Returned as a literal rather than a constant; like the command ids, it carries the
      // nonRestricted suffix.
      return "view.testrunner.executionBrowser.nonRestricted";
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * de.vw.exam.client.common.browser.AbstractBrowserView
    * #getToggleFilterCommandID()
    */
   @Override
   protected String getToggleFilterCommandID() {
      return TOGGLE_COMMAND_ID;
   }

   /*
    * (non-Javadoc)
    *
    * @see de.vw.exam.client.common.browser.AbstractBrowserView#
    * getLinkWithEditorCommandId()
    */
   @Override
   protected String getLinkWithEditorCommandId() {
      return LINK_WITH_EDITOR_COMMAND_ID;
   }

   /*
    * @see
    * de.vw.exam.client.common.browser.AbstractBrowserView#getContextId()
    */
   @Override
   protected String getContextId() {
      return CONTEXT_ID;
   }
}
