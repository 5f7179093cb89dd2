package de.vw.exam.client.execution.testrunner.api.util;

import de.vw.exam.client.execution.testrunner.api.testrun.data.TestSuiteData;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.utilities.util.user.Login;
import de.vw.exam.client.utilities.util.user.UserInfo;
import de.vw.exam.shared.common.executionfile.model.MetaDataItemType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.util.Optional;

/**
 * Utility methods to retrieve either the authorizing or the executing user.
 */
public class TestrunUserUtil {

	/**
	 * Marks a suite without an authorizing user. It differs from null, which in the cache means
	 * not yet extracted, so a missing user is looked up only once.
	 */
	private static final String NO_USER = "$$$_NO_USER_$$$";
	private static TestSuiteType currentSuiteForReporting = null;
	private static String currentUserForReporting = null;

	private TestrunUserUtil() {
		// utility class
	}

	/**
	 * The authorizing user has to be determined based on the set test suite for reporting.
	 * @return the user
	 */
	public static String getAuthorizingUserForReporting() {
		// Outside report generation the executing user is used.
		if (currentSuiteForReporting == null)
			return getExecutingUser();

		// Lazily filled and cleared whenever the reporting suite changes or is reset.
		if (currentUserForReporting == null) {
			currentUserForReporting = extractUser(currentSuiteForReporting);
		}
		if (NO_USER.equals(currentUserForReporting)) {
			return getExecutingUser();
		}
		return currentUserForReporting;
	}

	/**
	 * The authorizing user has to be determined based on the set test suite for test execution.
	 * @return the user
	 */
	public static String getAuthorizingUserForTestrun() {
		// Not cached: the currently running suite is read on every call.
		TestSuiteData data = TestRunData.getInstance().getAktTestSuiteData();
		if (data == null || data.getTestSuite() == null) {
			// not supposed to happen but be defensive
			throw new IllegalArgumentException("Could not detect currently running TestSuite");
		}

		String user = extractUser(data.getTestSuite());
		if(NO_USER.equals(user)) {
			return getExecutingUser();
		}
		return user;
	}

	/**
	 * Returns the executing user
	 * @return the executing user
	 */
	public static String getExecutingUser() {
		UserInfo info = Login.instance().getUserInfo();
		return info.getName();
	}

	/**
	 * Set the test suite that is currently being processed for report generation.
	 * @param testSuite
	 */
	public static void setCurrentSuiteForReporting(TestSuiteType testSuite) {
		// The cached user belongs to the previous suite and must be cleared so the next lookup
		// reads the new one.
		currentSuiteForReporting = testSuite;
		currentUserForReporting = null;
	}

	/**
	 * Reset the report information when generation has finished.
	 */
	public static void resetCurrentSuiteForReporting() {
		// This static state is shared by all callers, so it must be reset once generation has
		// finished.
		currentSuiteForReporting = null;
		currentUserForReporting = null;
	}

	/**
	 * Uses the first metadata item labelled "authorizing_user". Missing metadata, a missing item,
	 * or a null or empty value all yield NO_USER.
	 */
	private static String extractUser(TestSuiteType testSuite) {
		if (testSuite.getMetaData() == null)
			return NO_USER;

		Optional<MetaDataItemType> item = testSuite.getMetaData().getMetaDataItem().stream()
			.filter(s -> {
				return ("authorizing_user".equals(s.getLabel()));
			}).findFirst();

		if (item.isPresent()) {
			String value = item.get().getValue();
			if (value == null || value.isEmpty())
				return NO_USER;

			return value;
		}
		return NO_USER;
	}
}
