/*
 * Combines the filter settings of several children into a single campaign-level view. Each flag
 * getter returns true if any child has the flag set, and each setter writes the value to every
 * child. Each ...Greyed method reports a mixed state: it returns true only when at least one child
 * has the flag set and another does not. Reports belong to the individual children, so the report
 * accessors do nothing here.
 */
package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.client.report.datamodel.Report;

import java.util.Collection;

/**
 * Settings container for the Report Filter
 */
public class ReportTestCampaignFilterSettings implements IReportFilterSettings {
    /**
     * Children are held by reference, so the setters change the caller's settings objects
     * directly.
     */
    private Collection<IReportFilterSettings> children;

    public ReportTestCampaignFilterSettings(final Collection<IReportFilterSettings> children) {
        this.children = children;
    }

    @Override
    public boolean isInfo() {
        // Any-of rule: children [true, false] give true; an empty collection gives false.
        for (IReportFilterSettings filter : children) {
            if (filter.isInfo()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The method stops at the first disagreement: [true, true] gives false, while [true, false,
     * true] returns true at the second child. An empty collection or a single child always gives
     * false.
     */
    public boolean isInfoGreyed() {
        boolean active = false;
        boolean inactive = false;
        for (IReportFilterSettings filter : children) {
            if (filter.isInfo()) {
                active = true;
            } else {
                inactive = true;
            }

            if (active && inactive) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setInfo(boolean enableInfo) {
        for (IReportFilterSettings filter : children) {
            // Writing the campaign value overwrites each child's own choice, so isInfoGreyed is
            // false afterwards.
            filter.setInfo(enableInfo);
        }
    }

    @Override
    public boolean isPass() {
        // Same any-of rule as isInfo, applied to the pass flag.
        for (IReportFilterSettings filter : children) {
            if (filter.isPass()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same mixed-state rule as isInfoGreyed; for example, one passing child and one non-passing
     * child give true.
     */
    public boolean isPassGreyed() {
        boolean active = false;
        boolean inactive = false;
        for (IReportFilterSettings filter : children) {
            if (filter.isPass()) {
                active = true;
            } else {
                inactive = true;
            }

            if (active && inactive) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setPass(boolean enablePass) {
        for (IReportFilterSettings filter : children) {
            filter.setPass(enablePass);
        }
    }

    @Override
    public boolean isOpen() {
        // Same any-of rule, applied to the open flag.
        for (IReportFilterSettings filter : children) {
            if (filter.isOpen()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mixed state for the open flag; it returns as soon as two children differ.
     */
    public boolean isOpenGreyed() {
        boolean active = false;
        boolean inactive = false;
        for (IReportFilterSettings filter : children) {
            if (filter.isOpen()) {
                active = true;
            } else {
                inactive = true;
            }

            if (active && inactive) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setOpen(boolean enableWarn) {
        for (IReportFilterSettings filter : children) {
            // Writes the value to each child's open flag, even though the parameter is named
            // enableWarn.
            filter.setOpen(enableWarn);
        }
    }

    @Override
    public boolean isFail() {
        // Same any-of rule, applied to the fail flag.
        for (IReportFilterSettings filter : children) {
            if (filter.isFail()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mixed state for the fail flag; all children set, or none set, gives false.
     */
    public boolean isFailGreyed() {
        boolean active = false;
        boolean inactive = false;
        for (IReportFilterSettings filter : children) {
            if (filter.isFail()) {
                active = true;
            } else {
                inactive = true;
            }

            if (active && inactive) {
                return true;
            }
        }

        return false;
    }
    @Override
    public void setFail(boolean enableFail) {
        for (IReportFilterSettings filter : children) {
            filter.setFail(enableFail);
        }
    }

    @Override
    public boolean isError() {
        // Same any-of rule, applied to the error flag.
        for (IReportFilterSettings filter : children) {
            if (filter.isError()) {
                return true;
            }
        }

        return false;
    }
    /**
     * Mixed state for the error flag, using the same early exit as the other ...Greyed methods.
     */
    public boolean isErrorGreyed() {
        boolean active = false;
        boolean inactive = false;
        for (IReportFilterSettings filter : children) {
            if (filter.isError()) {
                active = true;
            } else {
                inactive = true;
            }

            if (active && inactive) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setError(boolean enableError) {
        for (IReportFilterSettings filter : children) {
            filter.setError(enableError);
        }
    }

    @Override
    public boolean isActivateNew() {
        // True if at least one child activates new items.
        for (IReportFilterSettings filter : children) {
            if (filter.isActivateNew()) {
                return true;
            }
        }

        return false;
    }
    /**
     * Mixed state for activateNew; for example, children [false, true] give true.
     */
    public boolean isActivateNewGreyed() {
        boolean active = false;
        boolean inactive = false;
        for (IReportFilterSettings filter : children) {
            if (filter.isActivateNew()) {
                active = true;
            } else {
                inactive = true;
            }

            if (active && inactive) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setActivateNew(boolean activateNew) {
        // Every child gets the same activateNew value, which ends any mixed state.
        for (IReportFilterSettings filter : children) {
            filter.setActivateNew(activateNew);
        }
    }

    /**
     * Returns null at campaign level because each child keeps its own report.
     */
    @Override
    public Report getReport() {
        // not sensible for multi-selections
        return null;
    }

    /**
     * Ignored, so a report cannot be assigned to all children at once through this object.
     */
    @Override
    public void setReport(Report report) {
        // not sensible for multi-selections
    }
}
