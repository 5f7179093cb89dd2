package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestData;

import java.util.Deque;
import java.util.LinkedList;

/**
 * This class represents a report function call with its parameters for a test.
 */
public class ReportObject {

    /**
     * Index of the report function to be called.
     */
    private final int functionIndex;
    /**
     * Deque for all function parameters.
     */
    private final Deque<Object> parameter = new LinkedList<Object>();
    /**
     * the belonging test data object to this report object.
     */
    private final ITestData testData;

    /**
     * Constructor
     * 
     * @param function
     *            the report function to be called.
     * @param testdata
     *            the test data related to the report function call.
     */
    public ReportObject(final int function, final ITestData testdata) {
        // The meaning of the index is defined by the code that dispatches the report call.
        this.functionIndex = function;
        this.testData = testdata;
    }

    /**
     * Adds a parameter for the invocation of the report function.
     * 
     * @param par
     *            the parameter to be added.
     */
    public void addParameter(final Object par) {
        // Parameters are polled in the order they were added. Null values are accepted and come
        // back as null.
        parameter.add(par);
    }

    /**
     * Accessor method for the report function.
     * 
     * @return the report function index.
     */
    public int getFunction() {
        return functionIndex;
    }

    /**
     * Removes and returns the next parameter of the function call.
     * 
     * @return the parameter.
     */
    @SuppressWarnings("unchecked")
    public <T> T poll() {
        // An empty deque gives null. The unchecked cast means a wrong type only fails with a
        // ClassCastException where the caller uses the value.
        return (T) parameter.poll();
    }

    /**
     * @return the polled boolean parameter.
     */
    public boolean pollBool() {
        // A missing or null parameter throws a NullPointerException on unboxing, and a value of
        // another type throws a ClassCastException.
        return (Boolean) parameter.poll();
    }

    /**
     * @return the polled integer parameter.
     */
    public int pollInt() {
        return (Integer) parameter.poll();
    }

    /**
     * Accessor method for the test data.
     * 
     * @return the related test data object.
     */
    public ITestData getTestData() {
        return testData;
    }
}
