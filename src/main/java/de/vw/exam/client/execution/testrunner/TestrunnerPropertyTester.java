package de.vw.exam.client.execution.testrunner;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;

import org.eclipse.core.expressions.PropertyTester;

/**
 * This class holds a property tester to recognize if there is currently a Test running.
 * Test can only be started if no other Test is running at the moment!
 * 
 */
public class TestrunnerPropertyTester extends PropertyTester 
{		
    /** The property id which is tested by this class. */
    public static final String TEST_RUNNING = "isTestRunning";

    /**
     * For isTestRunning this returns true when the state is -1 or 5 and false for any other state.
     * Other properties always give false. args and expectedValue are ignored.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) 
    {
        // evaluates the property
        if (TEST_RUNNING.equals(property)) 
        {
            // check for current TestState
            int testState = TestRunData.getInstance().getTestRunState();
            
            boolean result = true; 
            switch (testState) 
            {
                // -1: no test run, 5: suspended
                case ITestRunnerGlobalKeys.FINISH:
                case ITestRunnerGlobalKeys.SUSPEND:
                    result = false;
                    break;
                default:                    
                    result = true;
            }            
            
            
            // The negation turns the false set for -1 and 5 into true.
            return !result;          
        }
        return false;
    }    
}
