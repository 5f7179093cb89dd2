package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Hands out one suite report per run and collects the files to delete once a report closes.
 */
public interface IReportTarget extends ITarget {

  public final static int CLOSE = 1000;

  /**
   * A target is inactive unless an implementation overrides this.
   */
  public default boolean isActive() throws CoreException {
    return false;
  }

  /**
   * Start a new report.
   */
  public ITestSuiteReportTarget getNewReport();

  /**
   * Each report has a set of files which should be deleted when the report is closed. Therefore the central set has to be transmitted.
   */
  public IReportTarget setToDeleteLater(Map<String, List<FutureBoolean>> toDeleteLater);

  /**
   * Plugged target can request deletions for themselves
   */
  public void addForLaterDelete(String uuid, List<FutureBoolean> setToDeleteLater);

}
