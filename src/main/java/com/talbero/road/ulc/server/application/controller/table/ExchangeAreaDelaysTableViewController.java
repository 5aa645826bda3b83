/*
 * Exchange area delays table that adds nothing to the default Argo variform table controller,
 * passing its table and form variform ids straight through.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;

/*
    ExchangeAreaDelaysTableViewController
    A controller class for ExchangeAreaDelays Tab Table View.
 */
public class ExchangeAreaDelaysTableViewController extends ArgoDefaultVariformTableViewController {

    public ExchangeAreaDelaysTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }
}
