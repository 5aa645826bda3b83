// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

/** A variform table of the argo module. */
public class ArgoDefaultVariformTableViewController extends com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController {

    public ArgoDefaultVariformTableViewController(String inTableVariformId) {
        super(inTableVariformId);
    }

    public ArgoDefaultVariformTableViewController(String inTableVariformId, String inFormId) {
        super(inTableVariformId, inFormId);
    }
}
