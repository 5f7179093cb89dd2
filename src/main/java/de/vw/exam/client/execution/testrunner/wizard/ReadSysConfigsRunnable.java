package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.execution.testrunner.util.SystemConfigData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This {@link IRunnableWithProgress} implementation is used to read system
 * configuration files with display of progress. Use {@link #getResult()} to get
 * the result.
 * 
 */
public class ReadSysConfigsRunnable implements
		IRunnableWithProgress {

	private final String sysConfigPath;
	/**
	 * Stays null if run was never called or threw.
	 */
	private SystemConfigData result = null;
	private ExamExchangeDataType exchangeData;

	/**
	 * C'tor
	 * 
	 * @param sysConfigPath
	 *            the path for which to read system configuration files
	 * @param exchangeData
	 *            the exchange data passed on when reading the system
	 *            configuration files
	 */
	public ReadSysConfigsRunnable(String sysConfigPath, final ExamExchangeDataType exchangeData) {
		this.sysConfigPath = sysConfigPath;
		this.exchangeData = exchangeData;
	}

	/**
	 * The IOException is wrapped in an InvocationTargetException so the container's run can pass
	 * it on. Callers get the original error through getCause(). The task length is UNKNOWN because
	 * the number of files is not known beforehand.
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		monitor.beginTask("Reading SystemConfigurations from pCode path", IProgressMonitor.UNKNOWN);
		try {
			this.result = SystemConfigUtil.readAllSystemConfigFiles(
					this.sysConfigPath, this.exchangeData);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} finally {
			// Runs even when reading fails, so the progress display is always ended.
			monitor.done();
		}
	}

	/**
	 * Returns the result of the {@link #run(IProgressMonitor)}-invocation - may
	 * be {@code null}.
	 * 
	 * @return the result of the {@link #run(IProgressMonitor)}-invocation - may
	 *         be {@code null}.
	 */
	public SystemConfigData getResult() {
		return this.result;
	}

}
