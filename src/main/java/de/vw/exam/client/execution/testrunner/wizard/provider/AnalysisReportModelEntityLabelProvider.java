/*
 * Picks the label text and icon for each node of the analysis report tree by testing the element's
 * type in a fixed order: FreeSubtest, Test, Grp, then Report. Free subtests whose name starts with
 * "Begin Analysis:" show the name without that prefix and get the analysis-sequence icon. Other
 * free subtests show their full name and no icon. Both methods throw on null or on any other type.
 */
package de.vw.exam.client.execution.testrunner.wizard.provider;

import de.vw.exam.client.report.datamodel.FreeSubtest;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The {@link LabelProvider} used for the Elements of the analysis report tree.
 * 
 */
public class AnalysisReportModelEntityLabelProvider extends LabelProvider {

	/**
	 * {@inheritDoc}
	 */
        @Override
	public String getText(final Object element) {

		String result = null;

		// set correct text for element type
		if (element instanceof FreeSubtest) {
			final FreeSubtest subTest = (FreeSubtest) element;

			if (subTest.getName().startsWith("Begin Analysis:")) {
				// The prefix is 15 characters, so "Begin Analysis: Brakes" becomes " Brakes",
				// which trim turns into "Brakes".
				result = subTest.getName().substring("Begin Analysis:".length()).trim();
			} else {
				result = subTest.getName();
			}

		} else if (element instanceof Test) {
			final Test test = (Test) element;

			result = test.getName();

		} else if (element instanceof Grp) {
			final Grp group = (Grp) element;

			result = group.getName();

		} else if (element instanceof Report) {
			final Report report = (Report) element;

			result = report.getName();

		} else if (element == null) {

			// instanceof is false for null, so null reaches this branch; it is tested here so that
			// the else below never calls getClass on null.
			throw new NullPointerException("Cannot render NULL-elements");

		} else {

			throw new IllegalArgumentException("Type \"" + element.getClass().getSimpleName() + "\" not supported by "
					+ this.getClass().getSimpleName());
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public Image getImage(final Object element) {

		Image result = null;

		// get image for element type
		if (element instanceof FreeSubtest) {
			final FreeSubtest subTest = (FreeSubtest) element;

			if (subTest.getName().startsWith("Begin Analysis:")) {
				result = ImageHelper.getImage(ImageConstants.ANALYSIS_SEQUENCE);
			} else {
				// Free subtests that do not begin an analysis get no icon.
				result = null;
			}
		} else if (element instanceof Test) {
			result = ImageHelper.getImage(ImageConstants.IMG_DESC_TESTCASE);

		} else if (element instanceof Grp) {
			result = ImageHelper.getImage(ImageConstants.IMG_DESC_GROUP);

		} else if (element instanceof Report) {
			result = ImageHelper.getImage(ImageConstants.IMG_DESC_REPORT);

		} else if (element == null) {

			throw new NullPointerException("Cannot render NULL-elements");

		} else {

			throw new IllegalArgumentException("Type \"" + element.getClass().getSimpleName() + "\" not supported by "
					+ this.getClass().getSimpleName());
		}

		return result;
	}

}
