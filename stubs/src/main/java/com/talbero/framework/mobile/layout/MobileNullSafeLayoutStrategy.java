// Stand-in for the host platform's com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.layout;

public class MobileNullSafeLayoutStrategy {
}
