// Stand-in for the host platform's com.talbero.framework.zk.util.ZFrameworkUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.util;

import org.zkoss.zk.ui.Component;

public class ZFrameworkUtils {

    /** @return the first component under that one (depth first) whose id is that name, or null */
    public static Component getFirstChildByName(Component a0, String a1) {
        for (Component child : a0.getChildren()) {
            if (a1 != null && a1.equals(child.getId())) {
                return child;
            }
            Component found = getFirstChildByName(child, a1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
