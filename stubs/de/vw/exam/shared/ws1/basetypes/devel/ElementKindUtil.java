package de.vw.exam.shared.ws1.basetypes.devel;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the model server's element kind helper (see ExamServer).
 */
public final class ElementKindUtil {

    private ElementKindUtil() {
        // utility class
    }

    /**
     * The kinds a model tree shows to reach the given kinds: the kinds themselves and the kinds
     * that contain them (packages contain everything, test suites contain test groups).
     *
     * @param kinds the kinds to be shown
     * @return the kinds with their containers
     */
    public static Set<ElementKind> getShownTypesTO(final ElementKind... kinds) {
        final Set<ElementKind> shown = EnumSet.of(ElementKind.PACKAGE);
        for (final ElementKind kind : kinds) {
            shown.add(kind);
            if (kind == ElementKind.TEST_GROUP) {
                shown.add(ElementKind.TEST_SUITE);
            }
        }
        return shown;
    }
}
