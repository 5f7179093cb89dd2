package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

/**
 * A step (sequence with parameter set) run in a test.
 */
public class Testrunitem extends ReportModelEntity {

    private String parameterSetDescription;
    private String parameterSetName;
    private String sequenceDescription;
    private String sequenceName;
    private Integer callStack;
    private Test test;

    public String getParameterSetDescription() {
        return this.parameterSetDescription;
    }

    public void setParameterSetDescription(final String parameterSetDescription) {
        this.parameterSetDescription = parameterSetDescription;
    }

    public String getParameterSetName() {
        return this.parameterSetName;
    }

    public void setParameterSetName(final String parameterSetName) {
        this.parameterSetName = parameterSetName;
    }

    public String getSequenceDescription() {
        return this.sequenceDescription;
    }

    public void setSequenceDescription(final String sequenceDescription) {
        this.sequenceDescription = sequenceDescription;
    }

    public String getSequenceName() {
        return this.sequenceName;
    }

    public void setSequenceName(final String sequenceName) {
        this.sequenceName = sequenceName;
    }

    public Integer getCallStack() {
        return this.callStack;
    }

    public void setCallStack(final Integer callStack) {
        this.callStack = callStack;
    }

    public Test getTest() {
        return this.test;
    }

    public void setTest(final Test test) {
        this.test = test;
    }

    @Override
    public Testrunitem reload(final DbSession session) {
        return (Testrunitem) super.reload(session);
    }
}
