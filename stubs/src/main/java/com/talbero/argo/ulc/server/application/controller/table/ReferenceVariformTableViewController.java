// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

/** A variform table of reference entities. */
public class ReferenceVariformTableViewController extends ArgoDefaultVariformTableViewController {

    public ReferenceVariformTableViewController(String inTableVariformId, String inFormId) {
        super(inTableVariformId, inFormId);
    }
}
