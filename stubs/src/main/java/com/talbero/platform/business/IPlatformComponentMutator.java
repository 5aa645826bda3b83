// Stand-in for the host platform's com.talbero.platform.business.IPlatformComponentMutator: a plain shell holding only the members the module calls.
package com.talbero.platform.business;

public interface IPlatformComponentMutator extends com.talbero.platform.business.IPlatformComponent {

    default void setBusinessName(java.lang.String a0) {}

    default void setComponentContent(java.lang.String a0) {}

    default void setComponentDesc(java.lang.String a0) {}

    default void setComponentSubType(java.lang.String a0) {}

    default void setEnabled(java.lang.Boolean a0) {}
}
