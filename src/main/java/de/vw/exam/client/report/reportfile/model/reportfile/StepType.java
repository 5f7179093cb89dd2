/*
 * Records one step of a test run: the sequence called and the parameter set used, each with a name
 * and description, plus an iteration count. Instances are appended to TestRunType's step list in
 * the order they ran.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One step of a test run: a sequence called with a parameter set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class StepType {

    /**
     * Boxed Integer rather than int, so an unset value stays null and JAXB leaves the element out
     * instead of writing 0.
     */
    protected Integer callStack;
    protected String sequenceName;
    protected String sequenceDescription;
    protected String parameterSetName;
    protected String parameterSetDescription;

    /**
     * @param value the iteration of the step
     */
    public void setCallStack(final Integer value) {
        this.callStack = value;
    }

    /**
     * @param value the sequence name
     */
    public void setSequenceName(final String value) {
        this.sequenceName = value;
    }

    /**
     * @param value the sequence description
     */
    public void setSequenceDescription(final String value) {
        this.sequenceDescription = value;
    }

    /**
     * @param value the parameter set name
     */
    public void setParameterSetName(final String value) {
        this.parameterSetName = value;
    }

    /**
     * @param value the parameter set description
     */
    public void setParameterSetDescription(final String value) {
        this.parameterSetDescription = value;
    }
}
