// Stand-in for the host platform's com.talbero.framework.mobile.configuration.N4Mobile: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.configuration;

public class N4Mobile {
}
