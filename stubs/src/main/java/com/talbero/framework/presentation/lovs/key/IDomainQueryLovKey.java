// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

public interface IDomainQueryLovKey {

    default void setStyle(java.lang.Object a0) {}
}
