// Stand-in for the host platform's com.ulcjava.base.application.event.FocusEvent: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.event;

public class FocusEvent {
}
