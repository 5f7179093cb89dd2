/*
 * Maps log level and log category names to two-letter codes, and builds JavaScript dictionary and
 * array literal text from string lists, quoting each entry in single quotes.
 */
package de.vw.exam.client.execution.testrunner.testrun.logging;

import de.vw.exam.client.execution.testrunner.api.enumeration.LogCategoryEnum;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;

import java.util.ArrayList;

public final class TestRunLoggingHtmlHelper {
	
	/**
	 * No public CTOR.
	 */
	private TestRunLoggingHtmlHelper() {
		
	}
	
	public static String getLoglevelClass(final String loglevel) {
		if (LogLevelEnum.ERROR.name().equals(loglevel)) {
			return "ER";
		} else if (LogLevelEnum.WARNING.name().equals(loglevel)) {
			return "WR";
		} else if (LogLevelEnum.INFO.name().equals(loglevel)) {
			return "IF";
		} else if (LogLevelEnum.DEBUG.name().equals(loglevel)) {
			return "DB";
		} else if (LogLevelEnum.INTERNAL.name().equals(loglevel)) {
			return "IT";
		}
		// Unknown names fall through unchanged, and a null name returns null because no equals
		// check matches it.
		return loglevel;
	}
	
	public static String getCategoryClass(final String category) {
		if (LogCategoryEnum.TEST_CTRL.name().equals(category)) {
			return "TC";
		} else if (LogCategoryEnum.TEST_LOGIC.name().equals(category)) {
			return "TL";
		} else if (LogCategoryEnum.LIB_CTRL.name().equals(category)) {
			return "LC";
		}
		return category;
	}
	
	/**
	 * Example: ['TEST_CTRL','X'] gives {'TEST_CTRL':'TC','X':'X'}; entries are not escaped here,
	 * unlike in createJavaScriptArray.
	 */
	public static String createCategoryJavascriptDict(final ArrayList<String> array) {
		String tmp = "{";
		
		for (int i = 0; i < array.size(); i++) {
			tmp += "\'" + array.get(i) + "\':" + "\'" + getCategoryClass(array.get(i)) + "\'";
			// A comma goes only between entries, so an empty list yields {}.
			if (i < (array.size() - 1)) {
				tmp += ",";
			}
		}
		
		tmp += "}";
		
		return tmp;
	}
	
	public static String createJavaScriptArray(final ArrayList<String> array) {
		String tmp = "[";
		
		for (int i = 0; i < array.size(); i++) {
			// Doubles each backslash, then puts a backslash before ', comma and ". Example: it's,x
			// becomes it\'s\,x.
			String source = array.get(i).replace("\\", "\\\\").replaceAll("([\\',\\\"])", "\\\\$1");
			// Then removes all Unicode \p{C} characters, such as newlines, which would otherwise
			// break the single-quoted literal.
			source = source.replaceAll("\\p{C}", "");
			
			tmp += "\'" + source + "\'";
			if (i < (array.size() - 1)) {
				tmp += ",";
			}
		}
		
		tmp += "]";
		
		return tmp;
		
	}
	
}
