/*
 * Reacts to value changes on the transaction form id widget of the vessel preadvise create form by
 * reloading the list of the dynamic field widget. It reads the current value from the stored
 * widget rather than from the event and compares it with the RM and RE subtype keys. For the
 * matching key it refreshes the field widget with the vessel LOV for that subtype. The vessel
 * create view factory builds it and supplies both widgets.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.argo.ulc.server.application.view.component.DynaFieldWidget;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.preadvise.PreadviseLovFactory;

/**
 * Listener on the transaction form id widget of the vessel preadvise create form. It swaps the
 * dynamic field list when the transaction subtype changes.
 */
class GateConfigPreadVesselCreateTranTypeFormIdListener extends AbstractCarinaFormValueListener {

    final IFormWidget formIdWidget;
	/**
	 * Supplied by the vessel create view factory. This is the widget whose field list this
	 * listener refreshes.
	 */
	final IFormWidget fieldWidget;
	final GateConfigPreadVesselTranTypeCreateFormViewFactory viewFactory;


	GateConfigPreadVesselCreateTranTypeFormIdListener(GateConfigPreadVesselTranTypeCreateFormViewFactory viewFactory, IFormWidget formIdWidget, IFormWidget fieldWidget) {
		this.viewFactory = viewFactory;
    	this.formIdWidget = formIdWidget;
		this.fieldWidget = fieldWidget;
    }

    /**
     * The event argument is not read. The value comes from formIdWidget at the time of the call,
     * so for example an RE key there selects the vessel export list.
     */
    protected void safeValueChanged(FormValueEvent inEvent) {

		// A null or unmatched value fits neither branch, so the field list keeps whatever it last
		// showed.
		String fieldId = (String) formIdWidget.getValue();

		// Show the field list that belongs to the selected transaction subtype
		if (TranSubTypeEnum.RM.getKey().equals(fieldId)) {
			// Assumes the field widget is a DynaFieldWidget. RM gets the vessel empty field list
			// and RE the vessel export list.
			DynaFieldWidget dynaFieldWidget = (DynaFieldWidget) fieldWidget;
			dynaFieldWidget.refreshFieldLov(PreadviseLovFactory.PREADV_EMPTY_FIELDS_VESSEL);

		} else if (TranSubTypeEnum.RE.getKey().equals(fieldId)) {
			DynaFieldWidget dynaFieldWidget = (DynaFieldWidget) fieldWidget;
			dynaFieldWidget.refreshFieldLov(PreadviseLovFactory.PREADV_EXPORT_FIELDS_VESSEL);
		}
    }
}
