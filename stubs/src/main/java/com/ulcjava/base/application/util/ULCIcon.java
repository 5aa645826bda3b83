// Stand-in for the host platform's com.ulcjava.base.application.util.ULCIcon: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.util;

public class ULCIcon {
}
