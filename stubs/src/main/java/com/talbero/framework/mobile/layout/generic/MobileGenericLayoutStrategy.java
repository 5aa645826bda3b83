// Stand-in for the host platform's com.talbero.framework.mobile.layout.generic.MobileGenericLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.layout.generic;

/** One field a row. */
public class MobileGenericLayoutStrategy extends com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy {

    protected int getColumnCount() { return 1; }
}
