package de.vw.exam.client.utilities.util.functionalrights;

import de.vw.exam.shared.ws1.types.FunctionalRight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.AbstractSourceProvider;

/**
 * Stand-in for the product's functional-rights service, which asks a rights server: here the
 * granted rights come from a setting, the preference {@value #PREF_GRANTED_RIGHTS} of node
 * {@value #PREF_NODE}, a comma-separated list of {@link FunctionalRight} names (unset: none
 * granted). As every preference it can be set in the workspace's preferences or by default in a
 * plugin_customization file ({@code de.vw.exam.client.utilities.util.functionalrights/GrantedRights=EXPORT_EXECUTION_STRUCTURE}).
 * <p>
 * Registered in plugin.xml as workbench source provider; its variable {@value #SOURCE_NAME} holds
 * the names of the granted rights.
 */
public class FunctionalRightsSourceProvider extends AbstractSourceProvider implements IFunctionalRightsService {

    /** The name the provider and its variable are registered under. */
    public static final String SOURCE_NAME = "de.vw.exam.client.application.core.functionalRights"; //$NON-NLS-1$

    /** The preference node of the setting. */
    public static final String PREF_NODE = "de.vw.exam.client.utilities.util.functionalrights"; //$NON-NLS-1$

    /** The setting: comma-separated names of the granted rights. */
    public static final String PREF_GRANTED_RIGHTS = "GrantedRights"; //$NON-NLS-1$

    @Override
    public boolean hasFunctionalRight(final FunctionalRight r) {
        return getGrantedRights().contains(r.name());
    }

    @Override
    public Map<String, Object> getCurrentState() {
        return Collections.singletonMap(SOURCE_NAME, getGrantedRights());
    }

    @Override
    public String[] getProvidedSourceNames() {
        return new String[] {SOURCE_NAME};
    }

    @Override
    public void dispose() {
        // nothing held
    }

    private static List<String> getGrantedRights() {
        final String setting = Platform.getPreferencesService().getString(PREF_NODE, PREF_GRANTED_RIGHTS, "", null); //$NON-NLS-1$
        final List<String> rights = new ArrayList<>();
        for (final String name : setting.split(",")) { //$NON-NLS-1$
            if (!name.isBlank()) {
                rights.add(name.trim());
            }
        }
        return rights;
    }
}
