/*
 * Walks a context's parent chain through the context service, then activates the chain from the
 * root down.
 */
package de.vw.exam.client.utilities.util.util;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.commands.contexts.Context;
import org.eclipse.ui.contexts.IContextService;

/**
 * Helpers for key-binding contexts.
 */
public final class ContextUtil {

    private ContextUtil() {
    }

    /**
     * Activates a context together with all its parent contexts, the outermost first, so that
     * the key bindings of the whole branch apply.
     * @param service the context service of the part or window
     * @param contextId the innermost context
     */
    public static void activateBranch(final IContextService service, final String contextId) {
        // push puts each id at the head, so the later iteration yields the outermost parent first.
        // Example: "x.editor" with parent "x.window" and no further parent gives the order
        // "x.window", then "x.editor".
        final Deque<String> branch = new ArrayDeque<>();
        String id = contextId;
        while (id != null) {
            branch.push(id);
            final Context context = service.getContext(id);
            try {
                // For an undefined id, getParentId throws NotDefinedException, which ends the
                // walk. That id has already been pushed, so it is still activated.
                id = context.getParentId();
            } catch (final NotDefinedException e) {
                id = null;
            }
        }
        for (final String contextToActivate : branch) {
            service.activateContext(contextToActivate);
        }
    }
}
