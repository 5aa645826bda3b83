/*
 * Shows the create form for an appointment transaction type entry in the gate configuration tree.
 * The base create command holds the form id, parent primary key and field id, and gets its view
 * through createFormViewFactory.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;

import java.io.Serializable;

/**
 * Create command for appointment transaction type entries.
 */
class ShowGateConfigApptTranTypeCreateFormCommand extends ShowConfigurationCreateEntityNodeFormCommand {

	final GateConfigApptTranTypeTreeViewNodeController nodeController;

    /**
     * Passes the three form arguments unchanged to the base command, then stores the node
     * controller.
     */
    ShowGateConfigApptTranTypeCreateFormCommand(GateConfigApptTranTypeTreeViewNodeController nodeController, String inFormId, Serializable inParentPrimaryKey, MetafieldId inMfId) {
        super( inFormId, inParentPrimaryKey, inMfId);
        this.nodeController = nodeController;
    }

    /**
     * A new factory is built on each call, and this command is not passed to it, unlike the
     * preadvise create factories.
     */
    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        // Appointment entries use the appointment field id LOV and stage appt, with no subtype
        // listener.
        return new GateConfigStageTypeFormViewFactory(inForm, inFormAction, "appointmentsLov.appointmentFieldIds", "appt");
    }

}
