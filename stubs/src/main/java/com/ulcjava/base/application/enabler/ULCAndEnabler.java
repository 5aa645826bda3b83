// Stand-in for the host platform's com.ulcjava.base.application.enabler.ULCAndEnabler: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.enabler;

public class ULCAndEnabler {

    public void add(com.ulcjava.base.application.enabler.IEnabler a0) {}
}
