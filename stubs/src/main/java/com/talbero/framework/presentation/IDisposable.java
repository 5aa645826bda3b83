// Stand-in for the host platform's com.talbero.framework.presentation.IDisposable: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation;

public interface IDisposable {

    default void dispose() {}
}
