// Stand-in for the host platform's com.talbero.framework.presentation.metafields.OverriddenFieldUsage: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.metafields;

public class OverriddenFieldUsage extends com.talbero.framework.presentation.metafields.FieldUsage {

    public OverriddenFieldUsage(com.talbero.framework.presentation.metafields.FieldUsage a0) {
        }

    public void setLovKey(java.lang.Object a0) {}
}
