/*
 * On inspector forms, when the truck visit appointment number widget is flagged as a link, a click
 * on it opens the truck visit appointment inspector as a non-modal dialog. The linked key is read
 * at click time from the hard-coded "GateAppointment" entity, using this form's entity gkey.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.RoadCompoundField;

import java.io.Serializable;

public class GateAppointmentInspectorIconFormController extends FormController {
    
    @Override
    protected void configure() {
        super.configure();
        Boolean isInspectorForm = AttributeUtils.getAttributeAsBooleanOrDefault(getAttribute("inspectorForm"), false);
        if (isInspectorForm) {
            ICarinaWidget tvaWidget = getFormWidget(RoadCompoundField.GAPPT_APPT_TVA_NBR);
            if (tvaWidget != null) {
                Object linkLabelAttribute = tvaWidget.getFieldUsage().getAttribute("appearAsALinkInInspectorView");
                if (AttributeUtils.getAttributeAsBooleanOrDefault(linkLabelAttribute, false)) {
                    tvaWidget.addEventListener(new AbstractCarinaEventListener() {
                        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                            // Nothing opens if the form has no entity gkey, or if the appointment
                            // has no linked truck visit appointment.
                            if (GateAppointmentInspectorIconFormController.this.getEntityGkey() != null) {
                                Serializable tvapptPrimaryKey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("GateAppointment",
                                        GateAppointmentInspectorIconFormController.this.getEntityGkey(), RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT);
                                if (tvapptPrimaryKey != null) {
                                    VariformUiCommand tvaInspectorCommand = new VariformUiCommand("INSPECTOR_TRUCK_VISIT_APPOINTMENT");
                                    tvaInspectorCommand.setAttribute("destination", DestinationEnum.DIALOG);
                                    tvaInspectorCommand.setAttribute("modalDialog", false);
                                    // The inspector command runs on the "TruckVisitAppointment"
                                    // entity, with the linked primary key as its only key.
                                    tvaInspectorCommand.execute("TruckVisitAppointment", new Serializable[]{tvapptPrimaryKey});
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
