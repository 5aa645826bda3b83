/*
 * Shows the create form for a truck transaction type entry. The base create command holds the form
 * id, parent primary key and field id, and gets its view from createFormViewFactory. That method
 * builds the same factory class the appointment create command uses.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.road.presentation.RoadFieldsLovFactory;

import java.io.Serializable;

/**
 * Create command for truck transaction type entries.
 */
class ShowGateConfigTranTypeCreateFormCommand extends ShowConfigurationCreateEntityNodeFormCommand {

	final GateConfigTranTypeTreeViewNodeController nodeController;

    ShowGateConfigTranTypeCreateFormCommand(GateConfigTranTypeTreeViewNodeController nodeController, String inFormId, Serializable inParentPrimaryKey, MetafieldId inMfId) {
        super( inFormId, inParentPrimaryKey, inMfId);
        this.nodeController = nodeController;
    }

    /**
     * A new factory is made on each call, and this command is not passed to it, unlike the
     * preadvise create factories.
     */
    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        // Uses the plain stage type factory with the truck transaction field LOV and stage
        // trucktran. No subtype listener is attached here.
        return new GateConfigStageTypeFormViewFactory(inForm, inFormAction, RoadFieldsLovFactory.LOV_KEY_TRUCK_TRANSACTION_FIELD.getKey(), "trucktran");
    }

}
