// Stand-in for the host platform's com.talbero.framework.presentation.IDisposable: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation;

/** Releases what it holds (listeners, timers). */
public interface IDisposable {

    void dispose();
}
