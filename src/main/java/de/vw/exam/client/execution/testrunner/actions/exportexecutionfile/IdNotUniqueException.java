package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

/**
 * Exception that is thrown, if the used IDs are not unique.
 */
public class IdNotUniqueException extends IllegalStateException {
   // ----------------------------------------------------------
   // Fields & Constructors and initializer
   // ----------------------------------------------------------
   private static final long serialVersionUID = 2350913743575616521L;

   // ------------------------------------------------------------
   // Constructors
   // ----------------

   /**
    * {@inheritDoc}
    */
   public IdNotUniqueException() {
      // Unchecked as a subclass of IllegalStateException, so callers need not declare it and a
      // catch of IllegalStateException also catches it.
      super();
   }

   /**
    * {@inheritDoc}
    */
   public IdNotUniqueException(String s, Throwable cause) {
      super(s, cause);
   }

   /**
    * {@inheritDoc}
    */
   public IdNotUniqueException(String s) {
      super(s);
   }

   /**
    * {@inheritDoc}
    */
   public IdNotUniqueException(Throwable cause) {
      super(cause);
   }

}
