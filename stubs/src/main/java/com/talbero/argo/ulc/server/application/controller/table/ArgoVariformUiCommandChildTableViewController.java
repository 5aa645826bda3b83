// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandChildTableViewController: written by hand from the module's calls; plain, in memory.
package com.talbero.argo.ulc.server.application.controller.table;

/** A variform UI command child table of the argo module; the parent field is given by its id. */
public class ArgoVariformUiCommandChildTableViewController
        extends com.talbero.framework.ulc.server.application.controller.form.widget.VariformUiCommandChildTableViewController {

    public ArgoVariformUiCommandChildTableViewController() {
        this(null, null, null);
    }

    public ArgoVariformUiCommandChildTableViewController(java.lang.String a0, java.lang.String a1, java.lang.String a2) {
        super(a0, a1, a2 == null ? null : com.talbero.framework.metafields.MetafieldIdFactory.valueOf(a2));
    }
}
