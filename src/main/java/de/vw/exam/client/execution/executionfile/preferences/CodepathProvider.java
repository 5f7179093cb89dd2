/*
 * Resolves the code path again on every call: first from the exchange data the parser singleton
 * holds, then from the Eclipse preferences service. Nothing is cached, so a newly loaded file
 * takes effect at once.
 */
package de.vw.exam.client.execution.executionfile.preferences;

import org.eclipse.core.runtime.Platform;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;

/**
 * The local directory of the generated code ("pCode"): the code path of the current execution
 * file when it names one, otherwise the preference "Codepath" of the node
 * "de.vw.exam.client.execution.testrunner" (instance scope, then configuration and default scope,
 * so a plugin_customization.ini line
 * {@code de.vw.exam.client.execution.testrunner/Codepath=...} gives the default).
 */
public final class CodepathProvider {

    private static final String NODE = "de.vw.exam.client.execution.testrunner"; //$NON-NLS-1$

    private static final String KEY = "Codepath"; //$NON-NLS-1$

    private CodepathProvider() {
    }

    /**
     * @return the code path, "" if neither the file nor the preferences name one
     */
    public static String getCodepath() {
        final ExamExchangeDataType data = EXAMExchangeFileParser.getInstance().getExchangeData();
        // A null or empty code path in the file falls through to the preferences, so an empty
        // value in the file cannot override them.
        if (data != null && data.getCodePath() != null && !data.getCodePath().isEmpty()) {
            return data.getCodePath();
        }
        // With a null scope array the preferences service searches its default lookup order; the
        // "" default is returned when no scope holds the key.
        return Platform.getPreferencesService().getString(NODE, KEY, "", null); //$NON-NLS-1$
    }
}
