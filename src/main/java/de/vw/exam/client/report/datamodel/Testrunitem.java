/*
 * Records one run of a sequence with a parameter set inside a test, in fields that are only
 * written, one setter at a time.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

/**
 * A step (sequence with parameter set) run in a test.
 */
public class Testrunitem extends ReportModelEntity {

    private String parameterSetDescription;
    private String parameterSetName;
    private String sequenceDescription;
    private String sequenceName;
    /**
     * An Integer, so it may stay null, while Teachdataitem keeps its call index in a primitive
     * int.
     */
    private Integer callStack;
    private Test test;

    public void setParameterSetDescription(final String parameterSetDescription) {
        this.parameterSetDescription = parameterSetDescription;
    }

    public void setParameterSetName(final String parameterSetName) {
        this.parameterSetName = parameterSetName;
    }

    public void setSequenceDescription(final String sequenceDescription) {
        this.sequenceDescription = sequenceDescription;
    }

    public void setSequenceName(final String sequenceName) {
        this.sequenceName = sequenceName;
    }

    public void setCallStack(final Integer callStack) {
        this.callStack = callStack;
    }

    /**
     * Only this side of the link is set; the testrunitems set of Test is left as it was.
     */
    public void setTest(final Test test) {
        this.test = test;
    }
}
