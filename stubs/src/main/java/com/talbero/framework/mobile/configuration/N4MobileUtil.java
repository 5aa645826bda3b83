// Stand-in for the host platform's com.talbero.framework.mobile.configuration.N4MobileUtil: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.configuration;

public class N4MobileUtil {
}
