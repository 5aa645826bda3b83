package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.presentation.preadvise.TruckVisitAppointmentLovKey;

import java.io.Serializable;

/**
 * Controller for form responsible for associating a truck visit appointment
 * with a gate appointment.
 * </p>
 */
public class AssociateTruckVisitAppointmentWithGateAppointmentFormController extends FormController {

    /**
     * Sets a {@link TruckVisitAppointmentLovKey} built from the appointment's gate
     * on the truck visit appointment LOV widget.
     */
    @Override
    protected void configure() {
        super.configure();

        // The gate is read from the appointment being edited, so the form needs an entity gkey.
        // The truck visit appointment LOV key is built from that gate gkey.
        final Serializable gateGkey = (Serializable)
            FrameworkPresentationUtils.getEntityFieldValue(getEntityName(), getEntityGkey(), RoadApptsField.GAPPT_GATE);

        final ICarinaLovWidget tvApptWidget =
            (ICarinaLovWidget) getFormWidget(RoadApptsBizMetafield.GAPPT_VISIT_APPOINTMENT);

        if (tvApptWidget != null) {
            tvApptWidget.setLovKey(new TruckVisitAppointmentLovKey(gateGkey));
        }
    }
}
