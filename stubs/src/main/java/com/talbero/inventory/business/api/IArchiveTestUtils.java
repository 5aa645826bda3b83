// Stand-in for the host platform's com.talbero.inventory.business.api.IArchiveTestUtils: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public interface IArchiveTestUtils {

    default void invokePurgeBean(java.lang.Object a0, java.lang.String a1) {}
}
