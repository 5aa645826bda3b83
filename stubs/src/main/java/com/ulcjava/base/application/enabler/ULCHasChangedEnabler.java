// Stand-in for the host platform's com.ulcjava.base.application.enabler.ULCHasChangedEnabler: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.enabler;

public class ULCHasChangedEnabler {
}
