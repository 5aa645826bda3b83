// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.IInspectorPanel: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

/** A panel shown below an inspector's panes. */
public interface IInspectorPanel {

    String getInspectorName();

    com.ulcjava.base.application.ULCComponent getComponent();

    void setPrimaryKey(java.io.Serializable inPrimaryKey);

    void refresh();

    void dispose();
}
