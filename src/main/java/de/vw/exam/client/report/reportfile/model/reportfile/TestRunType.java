/*
 * Wraps the ordered steps of one test case; the list starts empty, so a run without steps is
 * written with no step elements.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The steps a test case ran through.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TestRunType {

    protected List<StepType> step = new ArrayList<>();

    /**
     * @return the steps (live list)
     */
    public List<StepType> getStep() {
        return this.step;
    }
}
