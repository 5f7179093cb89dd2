/*
 * Maps the three test-run logging categories to the fixed integers 1, 2 and 3 and back, and lists
 * their names in declaration order.
 */
package de.vw.exam.client.execution.testrunner.api.enumeration;

import de.vw.exam.client.utilities.util.util.Api;

/**
 * Enumeration für die Testlauf-Logging-Kategorie
 */
@Api
public enum LogCategoryEnum {

	TEST_CTRL(1), TEST_LOGIC(2), LIB_CTRL(3);

	private int value;

	LogCategoryEnum(int val) {
		value = val;
	}

	public Integer toInt() {
		return value;
	}

	/**
	 * The Integer is unboxed, so null throws a NullPointerException; any number outside 1 to 3
	 * returns null.
	 */
	public static LogCategoryEnum fromInt(Integer i) {
		switch (i) {
		case 1:
			return TEST_CTRL;
		case 2:
			return TEST_LOGIC;
		case 3:
			return LIB_CTRL;
		default:
			return null;
		}
	}
	
	public static String[] getValues() {
		return new String[] {TEST_CTRL.name(), TEST_LOGIC.name(), LIB_CTRL.name() };
	}
}
