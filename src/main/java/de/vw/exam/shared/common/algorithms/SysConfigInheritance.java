/*
 * Works out which implementation each interface gets when several system configurations are
 * selected together, following their inheritance links. calculateEffectiveAssignments first walks
 * the parent links through collectAncestors, which fills one shared map from each involved
 * configuration to its transitive ancestors. It then groups every involved configuration's own
 * assignments by interface. Finally it merges each group, skipping the assignments that
 * isOverridden finds shadowed by a descendant in that same group. The ancestor map must be
 * complete before the grouping and merging steps, because both steps read only configurations that
 * are its keys.
 */
package de.vw.exam.shared.common.algorithms;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Effective interface assignments of a selection of system configurations.
 * <p>
 * Every selected configuration brings its own assignments and those of all configurations it
 * inherits from, transitively. For each interface:
 * <ul>
 * <li>an assignment made by a configuration overrides the assignments of the configurations it
 * inherits from (directly or indirectly);</li>
 * <li>the assignments that remain come from configurations not related by inheritance; if they
 * name the same implementation, that is the effective one, otherwise the interface is in conflict
 * and maps to {@link #CONFLICT} (""), which the conflict check of the test runner reports.</li>
 * </ul>
 * The result iterates in the order of the selection, so the first conflict found belongs to the
 * earliest selected configuration.
 */
public final class SysConfigInheritance {

    /** The implementation of an interface that has conflicting assignments. */
    public static final String CONFLICT = ""; //$NON-NLS-1$

    private SysConfigInheritance() {
    }

    /**
     * @param provider the system configurations
     * @param sysConfigUuids the selected configurations, in selection order
     * @return interface UUID to implementation UUID, or to "" for a conflict
     */
    public static Map<String, String> calculateEffectiveAssignments(final SysConfigProvider provider,
            final List<String> sysConfigUuids) {
        // every configuration involved, with all configurations it inherits from
        final Map<String, Set<String>> ancestors = new LinkedHashMap<>();
        // Walking in selection order puts each selected configuration into the map before the
        // ancestors it first reaches, and that order carries through to every map built from it.
        for (final String uuid : sysConfigUuids) {
            collectAncestors(provider, uuid, ancestors);
        }

        // per interface: the configurations that assign it themselves, and what they assign
        final Map<String, Map<String, String>> assignments = new LinkedHashMap<>();
        // Only the selection and its ancestors contribute. A configuration reached by several
        // paths is a single key, so its assignments are read once.
        for (final String uuid : ancestors.keySet()) {
            for (final Map.Entry<String, String> e : provider.getAssignments(uuid).entrySet()) {
                // Interfaces keep the order in which they are first met. Per interface, the inner
                // map holds one value for each configuration that assigns it itself.
                assignments.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>()).put(uuid, e.getValue());
            }
        }

        final Map<String, String> result = new LinkedHashMap<>();
        for (final Map.Entry<String, Map<String, String>> e : assignments.entrySet()) {
            final Map<String, String> byConfig = e.getValue();
            String impl = null;
            for (final Map.Entry<String, String> assignment : byConfig.entrySet()) {
                if (isOverridden(assignment.getKey(), byConfig.keySet(), ancestors)) {
                    continue;
                }
                if (impl == null) {
                    impl = assignment.getValue();
                } else if (!impl.equals(assignment.getValue())) {
                    impl = CONFLICT;
                }
            }
            // Every interface assigned anywhere in the involved hierarchy gets an entry.
            result.put(e.getKey(), impl);
        }
        return result;
    }

    private static void collectAncestors(final SysConfigProvider provider, final String uuid,
            final Map<String, Set<String>> ancestors) {
        // A configuration already in the map is not walked again, so an ancestor shared by two
        // branches is expanded once.
        if (ancestors.containsKey(uuid)) {
            return;
        }
        final Set<String> own = new LinkedHashSet<>();
        // The set is registered before the parents are walked, so reaching this configuration
        // again during its own walk stops at the check above.
        ancestors.put(uuid, own);
        final List<String> parents = provider.getParentSysConfigs(uuid);
        // A null parent list, which the provider may return, is treated like an empty one: the set
        // stays empty.
        if (parents == null) {
            return;
        }
        for (final String parent : parents) {
            // The parent's walk finishes before its set is read, so own gets the parent plus all
            // of its ancestors. Example: C with parent B, and B with parent A, gives C the set {B,
            // A}.
            collectAncestors(provider, parent, ancestors);
            own.add(parent);
            own.addAll(ancestors.get(parent));
        }
    }

    /**
     * @return true if another of the assigning configurations inherits from this one
     */
    private static boolean isOverridden(final String uuid, final Set<String> assigning,
            final Map<String, Set<String>> ancestors) {
        // uuid counts as overridden when any other configuration assigning the same interface
        // lists it among its transitive ancestors. Every entry of assigning has a set in
        // ancestors, because assignments were read only for its keys.
        for (final String other : assigning) {
            if (!other.equals(uuid) && ancestors.get(other).contains(uuid)) {
                return true;
            }
        }
        return false;
    }
}
