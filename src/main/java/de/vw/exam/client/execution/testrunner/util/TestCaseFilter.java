package de.vw.exam.client.execution.testrunner.util;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestAttributeType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;

/**
 * TestCaseFilter is a set of strings regular expressions which are used to find
 * special TestCaseTypes.
 */
public class TestCaseFilter implements Serializable {
	/**
	 * Class for strings regular expressions used by TestCaseFilters
	 */
	private static class AttributeFilter implements Serializable {
		/**
		 * Changing this value prevents previously serialized filters from being read back.
		 */
		private static final long serialVersionUID = -2311399912725027304L;

		/**
		 * filter state (true: matching TestCases stay active)
		 */
		public boolean activate = true;

		/**
		 * filter pattern (flags=Pattern.DOTALL)
		 */
		public Pattern regex;

		/**
		 * check administrative TestCases
		 */
		public boolean checkAdministrative = false;

		/**
		 * Construct an AttributeFilter
		 * 
		 * \param active filter state
		 * \param regex filter pattern
		 * \param administrative check administrative TestCases
		 */
		public AttributeFilter(boolean active, String regex, boolean administrative) {
			this.activate = active;
			// DOTALL lets '.' match line breaks in multi-line values. Unlike setRegex, an invalid
			// pattern here throws to the caller.
			this.regex = Pattern.compile(regex, Pattern.DOTALL);
			this.checkAdministrative = administrative;
		}
	}

	private static final long serialVersionUID = 6839815121589292663L;

	/**
	 * TestCaseFilter name
	 */
	private final String name;

	/**
	 * Filter map
	 */
	private final HashMap<String, AttributeFilter> filters;

	/**
	 * Construct an TestCaseFilter.
	 * 
	 * \param name TestCaseFilter name
	 */
	public TestCaseFilter(String name) {
		this.name = name;
		this.filters = new HashMap<String, AttributeFilter>();
	}

	/**
	 * Change a TestAttribute with its regex filter.
	 * 
	 * \param testAttribute name of TestAttribute
	 * \param activate filter state
	 * \param regex filter pattern
	 * \param administrative check administrative TestCases
	 */
	public void setFilter(String testAttribute, boolean activate, String regex,
			boolean administrative) {
		// This replaces any existing filter for the same attribute.
		this.filters.put(testAttribute, new AttributeFilter(activate, regex,
				administrative));
	}

	/**
	 * Remove a TestAttribute from filter.
	 * 
	 * \param testAttribute name of TestAttribute
	 */
	public void removeFilter(String testAttribute) {
		this.filters.remove(testAttribute);
	}

	/**
	 * Returns all test attribute filters.
	 * 
	 * \retval filters test attribute filters
	 */
	public String[] getFilters() {
		// The order is unspecified because the filters are kept in a HashMap.
		return this.filters.keySet().toArray(new String[] {});
	}

	/**
	 * Returns true if a filter exists by the name.
	 * 
	 * \param testAttribute attribute name
	 */
	public boolean existFilter(String testAttribute) {
		return this.filters.containsKey(testAttribute);
	}

	/**
	 * Returns the name of this TestCaseFilter.
	 * 
	 * \retval name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the filter state for a TestAttribute.
	 * 
	 * \param testAttribute name of TestAttribute
	 * \retval active filter state
	 */
	public boolean getActive(String testAttribute) {
		AttributeFilter af = this.filters.get(testAttribute);
		if (af == null) {
			// empty filter activate
			return true;
		}
		return af.activate;
	}

	/**
	 * Returns the filter pattern for a TestAttribute.
	 * 
	 * \param testAttribute name of TestAttribute
	 * \retval regex filter pattern
	 */
	public String getRegex(String testAttribute) {
		AttributeFilter af = this.filters.get(testAttribute);
		if (af == null) {
			// empty regex
			return new String();
		}
		return af.regex.pattern();
	}

	/**
	 * Returns the check administrative state for a TestAttribute.
	 * 
	 * \param testAttribute name of TestAttribute
	 * \retval administrative checkAdministrative
	 */
	public boolean getCheckAdministrative(String testAttribute) {
		AttributeFilter af = this.filters.get(testAttribute);
		if (af == null) {
			// empty checkAdministrative
			return false;
		}
		return af.checkAdministrative;
	}

	/**
	 * Sets the filter state for a TestAttribute.
	 * 
	 * \param testAttribute name of TestAttribute
	 * \param active filter state
	 */
	public void setActive(String testAttribute, boolean active) {
		AttributeFilter af = this.filters.get(testAttribute);
		// The setters only change existing filters and never create one for an unknown attribute.
		if (af != null) {
			af.activate = active;
		}
	}

	/**
	 * Sets the filter pattern for a TestAttribute.
	 * 
	 * \param testAttribute name of TestAttribute
	 * \param regex filter pattern
	 */
	public void setRegex(String testAttribute, String regex) {
		AttributeFilter af = this.filters.get(testAttribute);
		if (af != null) {
			try {
				af.regex = Pattern.compile(regex, Pattern.DOTALL);
			} catch (Throwable t) {
				// the regex is not valid, keep the previous pattern
			}
		}
	}

	/**
	 * Sets the check administrative state for a TestAttribute.
	 * 
	 * \param testAttribute name of TestAttribute
	 * \param administrative check administrative TestCases
	 */
	public void setCheckAdministrative(String testAttribute,
			boolean administrative) {
		AttributeFilter af = this.filters.get(testAttribute);
		if (af != null) {
			af.checkAdministrative = administrative;
		}
	}

	/**
	 * Apply all filter to the current execution state.
	 */
	public void applyFilter() {
		// Does nothing when the parser holds no exchange data.
		ExamExchangeDataType exchangeData = EXAMExchangeFileParser
				.getInstance().getExchangeData();
		if (exchangeData != null) {
			this.applyFilter(exchangeData);
		}
	}

	/**
	 * Apply all filter to the execution state exchangeData.
	 * 
	 * \param exchangeData the execution state
	 */
	public void applyFilter(ExamExchangeDataType exchangeData) {
		// A campaign is checked first here, and its suites are all filtered.
		if (exchangeData.getTestCampaign() != null) {
			for (TestSuiteType testSuite : exchangeData.getTestCampaign()
					.getTestSuite()) {
				applyFilterRecursive(testSuite);
			}
		} else {
			applyFilterRecursive(exchangeData.getTestSuite());
		}
	}

	/**
	 * Recursive descent execution state data.
	 * 
	 * \param execStateType element of the execution state
	 */
	private void applyFilterRecursive(Object execStateType) {
		// Suites contain groups, and groups may nest further groups or test cases. Objects of any
		// other type are ignored.
		if (execStateType instanceof TestSuiteType) {
			List<TestGroupType> testGroups = ((TestSuiteType) execStateType)
					.getTestGroup();
			for (TestGroupType testGroup : testGroups) {
				applyFilterRecursive(testGroup);
			}
		} else if (execStateType instanceof TestGroupType) {
			TestGroupType tg = (TestGroupType) execStateType;
			for (Object t : tg.getTestGroupOrTestCase()) {
				applyFilterRecursive(t);
			}
		} else if (execStateType instanceof TestCaseType) {
			TestCaseType tc = (TestCaseType) execStateType;
			boolean active = this.checkTestCase(tc);

			// set active state of this Test-Case
			IExecutionStateAdapter adapter = Platform
					.getAdapterManager().getAdapter(tc,
							IExecutionStateAdapter.class);
			adapter.setActivationState(tc, active);
			// Runs after every test case so that parent elements reflect the new state.
			adapter.updateHierarchy(tc);
		}
	}

	/**
	 * Check the state of the TestCaseType tc.
	 * 
	 * \param tc TestCaseType to check
	 * \retval active state of the TestCaseType
	 */
	private boolean checkTestCase(TestCaseType tc) {
		// Only elements of type exactly "testCase" are filtered unconditionally. Administrative
		// elements are filtered only by filters that have checkAdministrative set.
		boolean active = true, init = true, isTestCase = tc.getType().equals(
				"testCase");
		// The key "Testname" is matched against the element's name instead of an attribute value.
		AttributeFilter af = this.filters.get("Testname");

		if (af != null) {
			if (isTestCase || /* Testcase */
			af.checkAdministrative /* Administrative Group, Package, Package List */
			) {
				init = false;
				Matcher matcher = af.regex.matcher(tc.getName());
				// find() accepts a match anywhere in the text; use ^ and $ in the pattern to
				// require a full match.
				if (matcher.find()) {
					// Every applicable filter must agree. With activate true, only matches stay
					// active; with activate false, only non-matches stay active.
					active &= af.activate;
				} else {
					active &= !af.activate;
				}
			}
		}

		List<TestAttributeType> attributes = tc.getTestAttribute();
		for (TestAttributeType ta : attributes) {
			// Attribute filters are looked up by label. Each attribute with a matching label is
			// checked, including repeated labels.
			af = this.filters.get(ta.getLabel());
			if (af != null) {
				if (isTestCase || /* Testcase */
				af.checkAdministrative /* Administrative Group, Package, Package List */
				) {
					init = false;
					Matcher matcher = af.regex.matcher(ta.getValue());
					if (matcher.find()) {
						active &= af.activate;
					} else {
						active &= !af.activate;
					}
				}
			}
		}
		// When no filter applied, the current state is kept. Only the state "active" counts as
		// active.
		if (init) {
			return tc.getState().equals("active");
		} else {
			return active;
		}
	}
}
