/*
 * Warns the user when the appointment rule set picked on a gate form is already used by other
 * gates. A listener is added during configure. It compares the widget's new value with the stored
 * one, asks the appointment delegate which other gates use that rule set, and shows a warning
 * dialog that lists their ids. The dialog only informs and does not block the choice.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.portal.appointment.AppointmentDelegate;

import java.io.Serializable;

/**
 * Controller for Form of Gate entity.
 */
public class GateReferenceFormController extends FormController {

    @Override
    public void configure() {
        super.configure();
        addListenerForAppointmentRuleSetField();
    }

    /**
     * Returns without a listener when the form layout has no rule set field.
     */
    private void addListenerForAppointmentRuleSetField() {
        final ICarinaWidget apptRuleWidget = getFormWidget(RoadField.GATE_APPT_RULE_SET);
        if (null == apptRuleWidget) {
            return;
        }
        apptRuleWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

            protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                ValueHolder values = getValues();
                // The value held in the form's value holder is used as the baseline, so choosing
                // the current rule set again raises no warning.
                Object persistedRuleSet = values.getFieldValue(RoadField.GATE_APPT_RULE_SET);
                Serializable apptRuleGkey = (Serializable)apptRuleWidget.getValue();

                // Clearing the field (null) is never checked.
                if (apptRuleGkey  != null && !apptRuleGkey.equals(persistedRuleSet)) {
                    Serializable gateGkey = getValues().getEntityPrimaryKey();
                    UserContext uc = FrameworkPresentationUtils.getUserContext();
                    // The current gate's key is passed along, and the result is taken as the gates
                    // other than this one.
                    String[] gateIds = AppointmentDelegate.getAdditionalGateIdsUsingAppointmentRuleSet(uc,
                        apptRuleGkey, gateGkey);
                    if (gateIds != null && gateIds.length > 0) {
                        StringBuilder ids = new StringBuilder();
                        // Joins the ids with ", ", so the ids G1 and G2 become "G1, G2"; a single
                        // id gets no separator.
                        for (int i = 0; i < gateIds.length; i++) {
                            if (i != 0) {
                                ids.append(", ");
                            }
                            ids.append(gateIds[i]);
                        }
                        // The message gets the rule set's display text and the joined gate ids as
                        // its parameters.
                        BizViolation warning =
                            BizWarning.create(RoadApptsPropertyKeys.WARNING_GATE_USES_SHARED_APPOINTMENT_RULE,
                                null, apptRuleWidget.getUiValue(), ids.toString());
                        MessageDialog.showMessageDialog(warning, null,
                            RoadApptsPropertyKeys.LABEL_DUPLICATE_APPT_RULE_SET_USE);
                    }
                }
            }
        });
    }
}
