// Stand-in for the host platform's com.talbero.framework.portal.QuartzClusterUtil: a plain shell holding only the members the module calls.
package com.talbero.framework.portal;

public class QuartzClusterUtil {

    public static java.lang.String getClusterExecutionNode(com.talbero.framework.portal.BizRequest a0) { return null; }
}
