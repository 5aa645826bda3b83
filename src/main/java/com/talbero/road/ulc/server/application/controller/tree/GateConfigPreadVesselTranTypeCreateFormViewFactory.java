/*
 * Builds the form for creating a vessel preadvise transaction type and, after the base factory has
 * set up the view, makes the form react to changes of the transaction form id. The constructor's
 * form, action, LOV key and stage go unchanged to GateConfigStageTypeFormViewFactory.
 * configureView then looks up two widgets. It hands this factory, the form id widget to watch and
 * the dynamic field widget whose list changes to a new
 * GateConfigPreadVesselCreateTranTypeFormIdListener.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.road.business.api.RoadCompoundField;

/**
 * Form view factory for creating a vessel preadvise entry. It hooks the subtype listener onto the
 * built form.
 */
class GateConfigPreadVesselTranTypeCreateFormViewFactory extends GateConfigStageTypeFormViewFactory {

	/**
	 * Kept for the command that built this factory; configureView itself does not read it.
	 */
	final ShowGateConfigPreadVesselTranTypeCreateFormCommand createCommand;

    GateConfigPreadVesselTranTypeCreateFormViewFactory(ShowGateConfigPreadVesselTranTypeCreateFormCommand createCommand, Form inForm, FormAction inFormAction, String inLovKey, String inStage) {
        super(inForm, inFormAction, inLovKey, inStage);
        this.createCommand = createCommand;
    }

    @Override
    protected void configureView(IMetafieldFormView inView) {

		// The base configuration runs first, and the widgets are looked up only after it.
		super.configureView(inView);
		final IMetafieldForm form = inView.getForm();

		final IFormWidget formIdWidget = form.getFormWidget(RoadCompoundField.TRAN_TYPE_FORM_ID);
		// May be null. It is passed to the listener as found, without any check.
		final IFormWidget fieldWidget = form.getFormWidget(ArgoBizMetafield.DYNA_FIELD_VAO);
		// Without a transaction form id widget no listener is added, and the field list stays on
		// the LOV key given to the constructor.
		if (formIdWidget != null) {
			// One listener is added per configureView call, so configuring the same view twice
			// would register two.
			formIdWidget.addFormValueListener(new GateConfigPreadVesselCreateTranTypeFormIdListener(this, formIdWidget, fieldWidget));
		}
    }
}
