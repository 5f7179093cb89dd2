/*
 * Carries one change in a test run to TestStateListener instances. The type is one of the
 * constants below, and data holds the object the change is about. The constructors set only type,
 * data and starttime. status, exception and both counters are public fields that the sender
 * assigns directly.
 */
package de.vw.exam.client.execution.testrunner.api.testrun;

import de.vw.exam.client.utilities.util.util.Api;

import java.util.Date;

/**
 * Event, erzeugt durch die Testdaten.
 */
@Api
public class TestRunEvent {

  public static final int TESTSTATE = 1;

  public static final int ERRORS = 2; // eine Exception ist passiert

  public static final int METADATA = 3;

  public static final int NEW_TESTCASE = 4;

  public static final int NEW_TESTGROUP = 5;

  public static final int NEW_TESTSUITE = 6;

  public static final int NEW_TESTCAMPAIGN = 7;

  public static final int UPDATE_TIMES = 8;
  
  public static final int SYSTEMCONFIGURATION = 9;

  public static final int KILL_TESTRUN = 100;

  public Object data = null;

  public int type = 0;

  /**
   * Defaults to -1 until a sender assigns a value. type defaults to 0, which matches none of the
   * constants.
   */
  public int status = -1;

  public Date starttime = null;

  public boolean exception = false;

  public int completeTestCount;

  public int aktTestCount;

  public TestRunEvent(int type) {
    this(type, null, null);
  }

  public TestRunEvent(int type, Object data) {
    this(type, data, null);
  }

  public TestRunEvent(int type, Object data, Date starttime) {
    this.data = data;
    this.type = type;
    this.starttime = starttime;
  }
}
