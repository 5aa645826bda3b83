/*
 * Shows the create form for a rail preadvise transaction type entry. The base create command keeps
 * the form id, parent key and field id, and asks createFormViewFactory for its view. The rail
 * create factory built there also receives this command.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.road.presentation.preadvise.PreadviseLovFactory;

import java.io.Serializable;

/**
 * Create command for rail preadvise transaction type entries.
 */
class ShowGateConfigPreadRailTranTypeCreateFormCommand extends ShowConfigurationCreateEntityNodeFormCommand {

	final GateConfigPreadRailTranTypeTreeViewNodeController nodeController;

    ShowGateConfigPreadRailTranTypeCreateFormCommand(GateConfigPreadRailTranTypeTreeViewNodeController nodeController, String inFormId, Serializable inParentPrimaryKey, MetafieldId inMfId) {
        super( inFormId, inParentPrimaryKey, inMfId);
        this.nodeController = nodeController;
    }

    /**
     * The list key is read from PreadviseLovFactory rather than written as a literal string, as it
     * is in the appointment create command.
     */
    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        // The form opens with the rail export field list and stage id padv_rail. The listener
        // replaces the list once an RM or RE subtype is picked.
        return new GateConfigPreadRailTranTypeCreateFormViewFactory(this, inForm, inFormAction, PreadviseLovFactory.PREADV_EXPORT_FIELDS_RAIL.getKey(), "padv_rail");
    }
}
