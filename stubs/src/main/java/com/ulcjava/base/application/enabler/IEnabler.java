// Stand-in for the host platform's com.ulcjava.base.application.enabler.IEnabler: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.enabler;

public interface IEnabler {
}
