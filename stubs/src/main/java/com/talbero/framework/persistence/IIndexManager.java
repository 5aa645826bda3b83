// Stand-in for the host platform's com.talbero.framework.persistence.IIndexManager: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence;

public interface IIndexManager {

    default void addIndex(java.lang.String a0, java.lang.String a1, java.lang.String[] a2) {}
}
