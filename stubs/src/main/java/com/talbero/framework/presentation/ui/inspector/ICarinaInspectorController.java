// Stand-in for the host platform's com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.inspector;

public interface ICarinaInspectorController {

    default java.io.Serializable getPrimaryKeyBelongingToEntity(java.lang.String a0) { return null; }
}
