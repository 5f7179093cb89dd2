package de.vw.exam.client.execution.testrunner.api.util;

import de.vw.exam.client.utilities.util.util.Api;

/**
 * Help context ids are formed by appending a topic name to this prefix.
 */
@Api
public interface Help {
	/** The plugin prefix for help ids */
	String HELP_PLUGIN_PREFIX = "de.vw.exam.client.assistance.help.";
}
