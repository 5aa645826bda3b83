// Stand-in for the host platform's com.talbero.framework.presentation.ui.ICarinaLovWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface ICarinaLovWidget {

    default com.talbero.framework.presentation.lovs.Lov getLov() { return null; }

    default void setLovKey(com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey a0) {}

    default void setLovKey(com.talbero.framework.presentation.lovs.key.DynamicLovKey a0) {}

    default void setLovKey(com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey a0) {}

    default void setLovKey(java.lang.Object a0) {}
}
