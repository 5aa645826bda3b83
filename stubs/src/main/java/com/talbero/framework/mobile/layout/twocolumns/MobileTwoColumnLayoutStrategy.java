// Stand-in for the host platform's com.talbero.framework.mobile.layout.twocolumns.MobileTwoColumnLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.layout.twocolumns;

/** Two fields a row. */
public class MobileTwoColumnLayoutStrategy extends com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy {

    protected int getColumnCount() { return 2; }
}
