package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.road.RoadApptsField;
import com.talbero.road.presentation.preadvise.GateAppointmentLovKey;
import com.talbero.road.web.RoadApptsGuiMetafield;

import java.io.Serializable;
import java.util.List;

/**
 * This controller is used to set context for the form. For
 * Assigning an appointment, it injects the Gate Field for which the appointment must be assigned to the controller's meta field controller
 *
 */
public class TruckVisitAssociateAppointmentFormController extends FormController {

    /**
     * Resolved once in initForm(). If it is still null there, the form does not open.
     */
    private Serializable _tvapptGkey;

    /**
     * this method picks the truck visit appointment gkey which is passed in attribute map<br>
     * The form is initialized only when this gkey is found.
     */
    @Override
    public boolean initForm() {
        // Lookup order: masterRefFieldValue, then this form's own "source", then the grandparent
        // command's "source". Only the first gkey of a list is used, and a null or empty list
        // counts as not found.
        _tvapptGkey = (Serializable) getAttribute("masterRefFieldValue");
        if (_tvapptGkey == null) {
            List<Serializable> tvApptGkeys = (List<Serializable>) getAttribute("source");
            _tvapptGkey = (tvApptGkeys != null && !tvApptGkeys.isEmpty()) ? tvApptGkeys.get(0) : null;
        }
        if (_tvapptGkey == null) {
            Object parent = getAttribute("parent");
            if (parent instanceof IAttributeHolder) {
                parent = ((IAttributeHolder) parent).getAttribute("parent");
                if (parent instanceof VariformUiCommand) {
                    VariformUiCommand parentCmd = (VariformUiCommand) parent;
                    List<Serializable> tvApptGkeys = (List<Serializable>) parentCmd.getAttribute("source");
                    _tvapptGkey = (tvApptGkeys != null && !tvApptGkeys.isEmpty()) ? tvApptGkeys.get(0) : null;
                }
            }
        }
        // super.initForm() runs only when a gkey was found. Without a gkey the form is refused
        // before the base is initialised.
        return (_tvapptGkey != null && super.initForm());
    }

    /**
     * Sets the gate appointment lov key for the truck visit appointment gate appointment field.
     */
    public FieldUsage configureField(FieldUsage inFieldUsage) {
        MetafieldId fieldId = inFieldUsage.getMetafieldId();
        OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);

        // Only the gate appointment field gets a new lov key. Every other field is returned
        // wrapped in an OverriddenFieldUsage with nothing overridden.
        if (RoadApptsGuiMetafield.TVAPPT_GATE_APPOINTMENT.equals(fieldId)) {
            // Reads the gate of the current truck visit appointment, so the lov key is built from
            // that gate. This needs initForm() to have resolved the gkey first.
            Serializable gateGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(
                    "TruckVisitAppointment", getTvapptGkey(), RoadApptsField.TVAPPT_GATE);
            GateAppointmentLovKey gateAppointmentLovKey = new GateAppointmentLovKey(gateGkey);
            override.setLovKey(gateAppointmentLovKey);
        }

        return override;
    }

    /**
     * The truck visit appointment gkey to which the appointment must be assigned or associated.<br>
     * This gkey will be retrieved from the attribute map.
     *
     * @return the truck visit appointment gkey
     */
    public Serializable getTvapptGkey() {
        return _tvapptGkey;
    }
}
