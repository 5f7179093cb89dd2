package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.shared.common.util.FutureBoolean;

public interface ITarget {


  /**
   * Shared results that are already triggered: false means keep the file.
   */
  public final static FutureBoolean DO_NOT_DELETE = new FutureBoolean().trigger(false);

  /**
   * True means the caller may delete the file at once.
   */
  public final static FutureBoolean DELETE_IMMEDIATELY = new FutureBoolean().trigger(true);

  /**
   * Returns a String detailing the target as e.g. file path or database
   * connection.
   *
   * @return The description.
   */
  public String getTargetDescription();

  /**
   * Dispose all resources.
   */
  default public void dispose() {
    return;
  }
}
