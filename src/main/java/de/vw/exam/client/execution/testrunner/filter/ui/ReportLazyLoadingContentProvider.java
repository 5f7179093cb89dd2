/*
 * Tree content provider that treats every Report as a leaf, so trees built on it stop at reports;
 * other elements keep the inherited lazy-loading answer.
 */
package de.vw.exam.client.execution.testrunner.filter.ui;

import de.vw.exam.client.report.common.lazyloading.LazyLoadingContentProvider;
import de.vw.exam.client.report.datamodel.Report;

public class ReportLazyLoadingContentProvider extends
		LazyLoadingContentProvider {

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof Report)
			return false;
		else
			return super.hasChildren(element);
	}

}
