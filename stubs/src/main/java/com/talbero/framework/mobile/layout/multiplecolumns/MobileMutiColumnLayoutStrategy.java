// Stand-in for the host platform's com.talbero.framework.mobile.layout.multiplecolumns.MobileMutiColumnLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.layout.multiplecolumns;

public class MobileMutiColumnLayoutStrategy {
}
