// Stand-in for the host platform's com.ulcjava.base.application.event.IActionListener: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.event;

public interface IActionListener {
}
