// Stand-in for the host platform's com.talbero.framework.mobile.layout.generic.MobileGenericLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.layout.generic;

public class MobileGenericLayoutStrategy {
}
