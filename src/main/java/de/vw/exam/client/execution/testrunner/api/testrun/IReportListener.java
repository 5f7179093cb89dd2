package de.vw.exam.client.execution.testrunner.api.testrun;

import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.utilities.util.util.Api;

/**
 * Interface dass von jeder Klasse implementiert werden muss, die Veraenderungen
 * im Report mitbekommen moechte
 */
@Api
public interface IReportListener {

	/**
	 * The report, groups and tests each have an opened and a closed callback; implementors must
	 * provide all six.
	 */
	public void reportOpened(Report report);

	public void reportClosed(Report report);

	public void groupOpened(Grp group);

	public void groupClosed(Grp group);

	public void testOpened(Test test);

	public void testClosed(Test test);
}
