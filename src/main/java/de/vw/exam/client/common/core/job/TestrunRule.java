/*
 * Eclipse scheduling rule that makes jobs holding any TestrunRule instance exclude each other,
 * while each instance contains only itself.
 */
package de.vw.exam.client.common.core.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Scheduling rule of test runs: jobs holding a TestrunRule never run at the same time, so a new
 * or resumed test run waits until the running one (or a code synchronisation holding this rule)
 * has finished.
 */
public class TestrunRule implements ISchedulingRule {

    @Override
    public boolean contains(final ISchedulingRule rule) {
        return rule == this;
    }

    @Override
    public boolean isConflicting(final ISchedulingRule rule) {
        // Conflict is decided by type, not identity, so two separate instances still exclude each
        // other.
        return rule instanceof TestrunRule;
    }
}
