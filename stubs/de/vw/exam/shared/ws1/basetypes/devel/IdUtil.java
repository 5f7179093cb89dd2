package de.vw.exam.shared.ws1.basetypes.devel;

/**
 * Stand-in for the model server's id helper (see ExamServer).
 */
public final class IdUtil {

    private IdUtil() {
        // utility class
    }

    /**
     * @param id an element id
     * @return true when the id names no element (null or empty)
     */
    public static boolean isNull(final String id) {
        return id == null || id.isEmpty();
    }
}
