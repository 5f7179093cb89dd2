/*
 * Defines the two export modes, each pairing a display literal with the element kind of the
 * structures it exports.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

public enum ExportPackageExecutionFilesMode {
   /**
    * Declaration order here sets the order of the wizard's radio buttons.
    */
   TEST_SUITES("TestSuites", ElementKind.TEST_SUITE), TEST_CAMPAIGNS("TestCampaigns", ElementKind.TEST_CAMPAIGN);
   private final String literal;
   private final ElementKind type;

   private ExportPackageExecutionFilesMode(String literal, ElementKind type) {
      this.literal = literal;
      this.type = type;
   }

   public String getLiteral() {
      return literal;
   }

   public ElementKind getType() {
      return type;
   }
}
