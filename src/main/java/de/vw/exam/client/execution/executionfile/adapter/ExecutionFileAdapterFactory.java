/*
 * Picks the adapter for an element. Every request for a suite gets the shared TestSuiteAdapter,
 * the file root gets the element adapter only as IWorkbenchAdapter, and everything else gets the
 * element adapter; the choice is then checked against the requested type.
 */
package de.vw.exam.client.execution.executionfile.adapter;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * Gives the platform's adapter manager the adapters of the execution tree: for suites a
 * {@link TestSuiteAdapter}, for campaigns, groups and test cases an
 * {@link ExecutionElementAdapter}, each as {@link IWorkbenchAdapter}, {@link IExchangeFileAdapter},
 * {@link IExecutionStateAdapter} (and for suites {@link ITestSuiteAdapter}); for the file root
 * only the {@link IWorkbenchAdapter}. Registered in plugin.xml (org.eclipse.core.runtime.adapters).
 */
public class ExecutionFileAdapterFactory implements IAdapterFactory {

    /**
     * Shared by all elements, since both adapters keep no per-instance state.
     */
    private static final ExecutionElementAdapter ELEMENT_ADAPTER = new ExecutionElementAdapter();

    private static final TestSuiteAdapter SUITE_ADAPTER = new TestSuiteAdapter();

    @Override
    public <T> T getAdapter(final Object adaptableObject, final Class<T> adapterType) {
        final Object adapter;
        if (adaptableObject instanceof TestSuiteType) {
            adapter = SUITE_ADAPTER;
        } else if (adaptableObject instanceof ExamExchangeDataType && adapterType != IWorkbenchAdapter.class) {
            adapter = null;
        } else {
            adapter = ELEMENT_ADAPTER;
        }
        // Returns null when the chosen adapter lacks the requested type, e.g. ITestSuiteAdapter
        // for a group, since ExecutionElementAdapter does not implement it.
        return adapterType.isInstance(adapter) ? adapterType.cast(adapter) : null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] { IWorkbenchAdapter.class, IExchangeFileAdapter.class, IExecutionStateAdapter.class,
                ITestSuiteAdapter.class };
    }
}
