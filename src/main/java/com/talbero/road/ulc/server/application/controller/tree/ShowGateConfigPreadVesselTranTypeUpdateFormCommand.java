/*
 * Shows the update form for a vessel preadvise transaction type entry. The base update command
 * keeps the form id, modal flag, LOV id and stage id passed at construction. createFormViewFactory
 * reads the LOV id and stage id back through getLovId and getStageTypeId.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;

/**
 * Update command for vessel preadvise transaction type entries.
 */
class ShowGateConfigPreadVesselTranTypeUpdateFormCommand extends ShowConfigurationUpdateFormCommand {

	final GateConfigPreadVesselTranTypeTreeViewNodeController nodeController;

    /**
     * The caller picks the list and stage here, whereas the vessel create command fixes both
     * itself.
     */
    ShowGateConfigPreadVesselTranTypeUpdateFormCommand(GateConfigPreadVesselTranTypeTreeViewNodeController nodeController, String inFormId, boolean inIsModal, String inLov, String inStage) {
        super( inFormId, inIsModal, inLov, inStage);
        this.nodeController = nodeController;
    }

    @Override
	protected IMetafieldFormViewFactory createFormViewFactory(final Form inForm, final FormAction inFormAction) {
		// Passes on the LOV id and stage id given to the constructor, so the form starts from the
		// list the node controller chose.
		return new GateConfigPreadVesselTranTypeUpdateFormViewFactory(this, inForm, inFormAction, getLovId(), getStageTypeId());

	}
}
