/*
 * Checks the number mapping of LogLevelEnum, the per-category threshold that TestrunLogging
 * builds, and that the combo item array lines up with the enum's ordinals.
 */
package de.vw.exam.client.execution.testrunner.api.enumeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.execution.testrunner.api.testrun.data.TestCategoryLoglevel;
import de.vw.exam.client.execution.testrunner.testrun.logging.TestrunLogging;

import org.junit.jupiter.api.Test;

/**
 * The level filter the test run logging applies to every console line (TestrunLogging.writeMessage
 * asks its TestCategoryLoglevel), with levels set as the pRunner sets them (numbers, TestRunHandler).
 */
class LogLevelEnumTest {

    @Test
    void consoleDigitsAreTheLevelNumbersTheFilterUses() {
        // ConsoleReaderJob maps the line prefixes 1..5 to these levels; the pRunner gets and sets
        // levels by the same numbers (TestRunHandler.getLogLevels/setLogLevel)
        final LogLevelEnum[] byDigit = {LogLevelEnum.INTERNAL, LogLevelEnum.DEBUG, LogLevelEnum.INFO,
            LogLevelEnum.WARNING, LogLevelEnum.ERROR};
        // Digits 1 to 5 map to INTERNAL, DEBUG, INFO, WARNING and ERROR in rising severity, and
        // toInt returns the same digit.
        for (int digit = 1; digit <= 5; digit++) {
            assertEquals(byDigit[digit - 1], LogLevelEnum.fromInt(digit));
            assertEquals(digit, byDigit[digit - 1].toInt());
        }
        // 0 lies outside the mapped digits and gives null, not an exception.
        assertNull(LogLevelEnum.fromInt(0));
    }

    @Test
    void categoryLevelLetsThroughOnlyAsSevereMessages() {
        // set as TestRunHandler.setLogLevel does for the pRunner
        final TestrunLogging logging = new TestrunLogging();
        // Category 1 with level 4 sets TEST_CTRL to WARNING, as the assertions below read it.
        logging.setLogLevel(LogCategoryEnum.fromInt(1), LogLevelEnum.fromInt(4));
        logging.setLogLevel(LogCategoryEnum.LIB_CTRL, LogLevelEnum.OFF);
        final TestCategoryLoglevel levels = logging.getLogLevel();

        // A threshold of WARNING lets WARNING and the more severe ERROR through and drops INFO.
        assertTrue(levels.includesLogLevel(LogCategoryEnum.TEST_CTRL, LogLevelEnum.ERROR));
        assertTrue(levels.includesLogLevel(LogCategoryEnum.TEST_CTRL, LogLevelEnum.WARNING));
        assertFalse(levels.includesLogLevel(LogCategoryEnum.TEST_CTRL, LogLevelEnum.INFO));
        // default DEBUG drops only INTERNAL
        assertTrue(levels.includesLogLevel(LogCategoryEnum.TEST_LOGIC, LogLevelEnum.DEBUG));
        assertFalse(levels.includesLogLevel(LogCategoryEnum.TEST_LOGIC, LogLevelEnum.INTERNAL));
        // OFF drops everything
        assertFalse(levels.includesLogLevel(LogCategoryEnum.LIB_CTRL, LogLevelEnum.ERROR));
    }

    @Test
    void comboItemsAreSelectedByOrdinal() {
        // The combo's item at a level's ordinal must be that level's name, so a selected index can
        // be turned straight into a level by ordinal.
        final String[] items = LogLevelEnum.getValues();
        for (final LogLevelEnum level : LogLevelEnum.values()) {
            assertEquals(level.name(), items[LogLevelEnum.valueOf(level.name()).ordinal()]);
        }
    }
}
