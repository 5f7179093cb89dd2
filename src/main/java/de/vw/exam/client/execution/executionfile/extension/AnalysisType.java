/*
 * Extends the generated test case type with in-memory fields that describe one analysis flow taken
 * from a report: its UUID, sequence module, composition, call id and variable mapping, plus the
 * report test it came from. Every field is a plain getter and setter pair with no checks, so each
 * stays null until it is set. Nothing here ties the fields together or checks them against the
 * report.
 */
package de.vw.exam.client.execution.executionfile.extension;

import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;

/**
 * A test case of a repeat-analysis suite: replays one analysis flow recorded in a report. It
 * names the flow (uuid), its sequence module, composition, call id and variable mapping, and
 * keeps the report's test it was recorded in. Written to a file it is a plain test case; these
 * fields live only in memory.
 */
public class AnalysisType extends TestCaseType {

    /**
     * Identifies the flow; this class never compares it with the report's contents.
     */
    private String uuid;

    private String sequenceModule;

    private String composition;

    private String callId;

    /**
     * Kept as a single string; nothing here parses its format.
     */
    private String variableMapping;

    /**
     * Holds the reference passed to setTest as it is, and getTest returns that same instance.
     */
    private Test test;

    /**
     * @return the UUID of the analysis flow
     */
    public String getUuid() {
        return this.uuid;
    }

    /**
     * @param uuid the UUID of the analysis flow
     */
    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the module of the analysis sequence
     */
    public String getSequenceModule() {
        return this.sequenceModule;
    }

    /**
     * @param sequenceModule the module of the analysis sequence
     */
    public void setSequenceModule(final String sequenceModule) {
        this.sequenceModule = sequenceModule;
    }

    /**
     * @return the composition
     */
    public String getComposition() {
        return this.composition;
    }

    /**
     * @param composition the composition
     */
    public void setComposition(final String composition) {
        this.composition = composition;
    }

    /**
     * @return the call id
     */
    public String getCallId() {
        return this.callId;
    }

    /**
     * @param callId the call id
     */
    public void setCallId(final String callId) {
        this.callId = callId;
    }

    /**
     * @return the variable mapping
     */
    public String getVariableMapping() {
        return this.variableMapping;
    }

    /**
     * @param variableMapping the variable mapping
     */
    public void setVariableMapping(final String variableMapping) {
        this.variableMapping = variableMapping;
    }

    /**
     * @return the report's test the flow was recorded in
     */
    public Test getTest() {
        return this.test;
    }

    /**
     * @param test the report's test the flow was recorded in
     */
    public void setTest(final Test test) {
        this.test = test;
    }
}
