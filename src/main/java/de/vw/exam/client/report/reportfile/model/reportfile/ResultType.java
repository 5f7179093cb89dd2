/*
 * Holds the top-level groups of a result file in run order; XMLReportUtil starts its walks and its
 * duration calculation from this list.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The result part of a result file: its top-level groups.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ResultType {

    protected List<GrpType> grp = new ArrayList<>();

    /**
     * @return the top-level groups (live list)
     */
    public List<GrpType> getGrp() {
        return this.grp;
    }
}
