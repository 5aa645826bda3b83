// Stand-in for the host platform's com.talbero.framework.presentation.context.PresentationContextUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.context;

/**
 * The thread's request context; switchToChildContext puts a context of another user in front until
 * resetToOriginalContext.
 */
public class PresentationContextUtils {

    public static com.talbero.framework.presentation.context.RequestContext getRequestContext() {
        java.util.Deque<RequestContext> stack = CONTEXTS.get();
        if (stack.isEmpty()) {
            stack.push(new RequestContext());
        }
        return stack.peek();
    }

    /** Makes the context the thread's current one (in place of the current one). */
    public static void setRequestContext(com.talbero.framework.presentation.context.RequestContext inRequestContext) {
        java.util.Deque<RequestContext> stack = CONTEXTS.get();
        if (!stack.isEmpty()) {
            stack.pop();
        }
        stack.push(inRequestContext);
    }

    public static void resetToOriginalContext() {
        java.util.Deque<RequestContext> stack = CONTEXTS.get();
        while (stack.size() > 1) {
            stack.pop();
        }
    }

    public static void switchToChildContext(com.talbero.framework.portal.UserContext a0) {
        getRequestContext();
        CONTEXTS.get().push(new RequestContext(a0));
    }

    private static final ThreadLocal<java.util.Deque<RequestContext>> CONTEXTS = new ThreadLocal<java.util.Deque<RequestContext>>() {
        @Override
        protected java.util.Deque<RequestContext> initialValue() {
            return new java.util.ArrayDeque<RequestContext>();
        }
    };
}
