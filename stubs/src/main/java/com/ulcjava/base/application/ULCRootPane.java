// Stand-in for the host platform's com.ulcjava.base.application.ULCRootPane: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCRootPane extends com.ulcjava.base.application.ULCWindow {
}
