package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

/**
 * Child table of the transactions under one truck visit; it adds cancel and close transaction
 * actions to the inherited ones.
 */
public class TruckVisitTransactionChildTableViewController extends ArgoVariformUiCommandChildTableViewController {
    /**
     * Creates child table view to be used on Details tab for TruckVisitDetails.
     *
     * @param inTableVariformId the variform id to get variform where table is defined
     * @param inFormVariformId  the variform id to get variform which is used for editing view
     * @param inMasterRefFieldId metafield id which is used for table filtering (eg. filter records which have same TV_GKEY)
     */
    public TruckVisitTransactionChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
        super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
    }

    protected void configureTableView(IMetafieldTableView inTableView) {
        super.configureTableView(inTableView);
        // Both actions go only on the context menu and the drop-down pane. They are added after
        // super so the inherited actions stay.
        TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
        this.addRegisteredActionElement(ArgoUserActions.ROD_CANCEL_TRANSACTION, tableLocations);
        this.addRegisteredActionElement(ArgoUserActions.ROD_CLOSE_TRANSACTION, tableLocations);
    }

}
