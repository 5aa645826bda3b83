/*
 * Builds the form used to associate a truck visit appointment, narrowing its gate appointment
 * drop-down to the gate of the given truck visit appointment. The gkey passed in is stored and
 * read only in configureView. That method looks up the appointment's gate and sets a gate-specific
 * list key on the drop-down widget.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.road.RoadApptsField;
import com.talbero.road.presentation.preadvise.GateAppointmentLovKey;
import com.talbero.road.web.RoadApptsGuiMetafield;

import java.io.Serializable;

public class TruckVisitAssociateAppointmentFormViewFactory extends DefaultMetafieldFormViewFactory {

    public TruckVisitAssociateAppointmentFormViewFactory(Form inForm, FormAction inFormAction, Serializable inTruckVisitApptGkey) {
        super(inForm, inFormAction);
        _truckVisitApptGkey = inTruckVisitApptGkey;
    }

    @Override
    protected void configureView(IMetafieldFormView inFormView) {

        // The gate gkey is read from the stored appointment before the widget check, so this
        // lookup runs even when the form has no appointment drop-down.
        Serializable gateGkey = (Serializable)ViewHelper.getEntityFieldValue("TruckVisitAppointment", _truckVisitApptGkey, RoadApptsField.TVAPPT_GATE);

        // Appointment drop down should show only appointments related to that gate
        IMetafieldForm form = inFormView.getForm();
        AbstractLovFormWidget gateApptWidget= (AbstractLovFormWidget) form.getFormWidget(RoadApptsGuiMetafield.TVAPPT_GATE_APPOINTMENT);
        // When the form has no such widget, nothing is changed and the fetched gate gkey goes
        // unused.
        if(gateApptWidget!=null){
            GateAppointmentLovKey gateAppointmentLovKey = new GateAppointmentLovKey(gateGkey);
            gateApptWidget.setLovKey(gateAppointmentLovKey);
        }
    }

    private Serializable _truckVisitApptGkey;
}
