// Stand-in for the host platform's com.talbero.framework.mobile.converters.MobileLov: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.converters;

public class MobileLov {
}
