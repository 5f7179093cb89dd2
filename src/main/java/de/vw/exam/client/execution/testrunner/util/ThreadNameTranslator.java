package de.vw.exam.client.execution.testrunner.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Translates the names of the JVM Threads
 */
public class ThreadNameTranslator {

		private ThreadNameTranslator() {}

		public static final String MAIN_THREAD = "MainThread";
		private static int index = 1;
		private static Map<String, String> translations = new HashMap<String, String>();
		
		/**
		 * This method translate a thread name to a readable thread name
		 * where it changes a number to a neat string.
		 * @param name thread name
		 * @return readable thread name
		 */
		public static String translate(String name) {
			// example: Timer-0 translates to Thread-1
			// example: MainThread translates to MainThread
			if (MAIN_THREAD.equals(name))
				return name;
			
			String rval = translations.get(name);
			if (rval == null) {
				// Numbers are handed out in first-seen order, starting at 1. A name keeps its
				// label until reset.
				rval = "Thread-" + index;
				index++;
				translations.put(name, rval);
			}
			return rval;
		}
		
		/**
		 * This method reset the threadname translator
		 */
		public static void reset() {
			// After a reset, numbering starts again at 1, so earlier labels can be reused for
			// different threads.
			translations.clear();
			index = 1;
		}
}
