/*
 * Supplies the choices of the PDF export and manages the user's valuation filters. All filter
 * definitions live in one preference string in the plug-in's instance scope. showFilterDialog
 * edits that string, validate checks it, and the dialog stores it; getFilters and
 * PDFExportController read it back through readPreference and parseFilters. The designs are the
 * PdfReportDesign constants, and the views are the two fixed names.
 */
package de.vw.exam.client.report.manager.export.pdf;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.manager.api.export.pdf.IReportDesignFile;
import de.vw.exam.client.utilities.util.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The choices of the PDF export: designs, views ({@value #VIEW_GROUPS}: tests below their groups;
 * {@value #VIEW_TESTS}: a flat list of tests) and filters. A filter is a named set of valuations;
 * only tests with one of them are exported. The filters are defined by the user, one per line as
 * {@code name=FAIL,ERROR}, and kept in the plug-in preferences.
 */
public class ExportPDFReportFileProvider {

    /** View showing the tests below their groups. */
    public static final String VIEW_GROUPS = "Groups"; //$NON-NLS-1$

    /** View listing the tests without groups. */
    public static final String VIEW_TESTS = "Tests"; //$NON-NLS-1$

    /** Preference holding the filter definitions. */
    static final String FILTER_DEFINITIONS = "PDFFilterDefinitions"; //$NON-NLS-1$

    /** The plug-in whose preferences hold the PDF settings. */
    private static final String PLUGIN_ID = "de.vw.exam.client.execution.testrunner"; //$NON-NLS-1$

    /**
     * Used only to log a failed save of the filter preferences.
     */
    private final Logger logger;

    /**
     * @param logger receives storage errors
     */
    public ExportPDFReportFileProvider(final Logger logger) {
        this.logger = logger;
    }

    /**
     * @return the designs
     */
    public List<IReportDesignFile> loadReportDesignFiles() {
        // Wrapped in an ArrayList so the returned list can be resized, unlike the fixed-size view
        // that Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(PdfReportDesign.values()));
    }

    /**
     * @return the views
     */
    public List<String> getViews() {
        // A fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(VIEW_GROUPS, VIEW_TESTS);
    }

    /**
     * @return the names of the defined filters
     */
    public List<String> getFilters() {
        // Names come back in definition order because parseFilters fills a LinkedHashMap, and a
        // name defined twice appears once. When the preference is unset, or the platform is not
        // running, the "" input yields no filters.
        return new ArrayList<>(parseFilters(readPreference(FILTER_DEFINITIONS)).keySet());
    }

    /**
     * Lets the user edit the filter definitions and stores them.
     *
     * @param shell the parent shell
     */
    public void showFilterDialog(final Shell shell) {
        // The current definitions prefill the text. JFace runs validate on every edit and disables
        // OK while it returns a message, so only valid definitions reach the store.
        final InputDialog dialog = new InputDialog(shell, "PDF Report Filters", //$NON-NLS-1$
            "One filter per line: name=valuation,valuation,... (valuations: " //$NON-NLS-1$
                + Arrays.toString(ValuationEnum.values()) + ")", //$NON-NLS-1$
            readPreference(FILTER_DEFINITIONS), ExportPDFReportFileProvider::validate) {

            @Override
            protected int getInputTextStyle() {
                // Replaces the single-line default so the field accepts one filter per line.
                return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
            }
        };
        if (dialog.open() == IDialogConstants.OK_ID) {
            final ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
            // Trimmed before storing, so leading and trailing blank lines are not kept.
            store.setValue(FILTER_DEFINITIONS, dialog.getValue().trim());
            try {
                store.save();
            } catch (final IOException e) {
                this.logger.error("Cannot store the PDF report filters", e); //$NON-NLS-1$
            }
        }
    }

    /**
     * @return null if the definitions are valid, else the error
     */
    private static String validate(final String definitions) {
        // \R matches any line break (\n, \r\n or \r). Blank lines are allowed and skipped.
        for (final String line : definitions.split("\\R")) { //$NON-NLS-1$
            if (line.isBlank()) {
                continue;
            }
            // The limit of 2 splits only at the first '=', so "a=b=c" gives the name "a" and the
            // valuation text "b=c", which then fails the valuation check.
            final String[] parts = line.split("=", 2); //$NON-NLS-1$
            if (parts.length != 2 || parts[0].isBlank()) {
                return "Not name=valuations: " + line; //$NON-NLS-1$
            }
            // Every comma-separated entry must name a valuation, ignoring case and surrounding
            // spaces. For example, "Failed=fail, error" passes when FAIL and ERROR are constants.
            for (final String valuation : parts[1].split(",")) { //$NON-NLS-1$
                if (ValuationEnum.valueOfIgnoreCase(valuation.trim()) == null) {
                    return "Unknown valuation: " + valuation; //$NON-NLS-1$
                }
            }
        }
        return null;
    }

    /**
     * @param definitions the filter definitions
     * @return the filters by name, in the order defined; invalid lines are skipped
     */
    static Map<String, Set<ValuationEnum>> parseFilters(final String definitions) {
        final Map<String, Set<ValuationEnum>> filters = new LinkedHashMap<>();
        for (final String line : definitions.split("\\R")) { //$NON-NLS-1$
            final String[] parts = line.split("=", 2); //$NON-NLS-1$
            // Unlike validate, this skips malformed lines silently and leaves unknown valuations
            // out of the set. A line such as "x=foo" therefore still defines a filter "x" with an
            // empty set, and PDFExportController then exports no tests for it.
            if (parts.length == 2 && !parts[0].isBlank()) {
                final Set<ValuationEnum> valuations = EnumSet.noneOf(ValuationEnum.class);
                for (final String valuation : parts[1].split(",")) { //$NON-NLS-1$
                    final ValuationEnum v = ValuationEnum.valueOfIgnoreCase(valuation.trim());
                    if (v != null) {
                        valuations.add(v);
                    }
                }
                // Names are trimmed here but not in validate, so " a" and "a" collide, and the
                // later line replaces the earlier one.
                filters.put(parts[0].trim(), valuations);
            }
        }
        return filters;
    }

    /**
     * @param key a preference of the plug-in
     * @return its value, "" if unset or outside a running platform
     */
    static String readPreference(final String key) {
        // Passing null contexts makes the preferences service use its default scope lookup order.
        // When the platform is not running, "" is returned without calling the platform at all.
        return Platform.isRunning() ? Platform.getPreferencesService().getString(PLUGIN_ID, key, "", null) : ""; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
