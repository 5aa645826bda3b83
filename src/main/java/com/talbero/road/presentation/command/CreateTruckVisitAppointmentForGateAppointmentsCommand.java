/*
 * Opens the truck visit appointment form in create mode for the selected gate appointments. It
 * does this only when AppointmentHelper allows those gate appointments to be associated; otherwise
 * it does nothing and returns null.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.road.presentation.AppointmentHelper;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * CreateTruckVisitAppointmentForGateAppointmentsCommand is used to Create Truck Visit Appointments for the selected gate appointments
 */
public class CreateTruckVisitAppointmentForGateAppointmentsCommand extends AbstractBaseCommand {


    @Override
    public Object execute(Map<String, Object> inArgs) {
        // The same selected keys checked here are the ones handed to the form below as
        // gateApptGkeys.
        if (AppointmentHelper.isTranAllowedToAssociate("GateAppointment", getSourceAsArray())) {

            VariformUiCommand variformUiCommand;
            variformUiCommand = new VariformUiCommand("APT_FORM_TRUCK_VISIT_APPOINTMENT");

            // No existing record is being edited, so entityPrimaryKeys is cleared; the selection
            // travels under gateApptGkeys instead.
            inArgs.put("entityPrimaryKeys", null);
            inArgs.put("formAction", FormAction.CREATE);
            inArgs.put("gateApptGkeys", getSourceAsArray());
            try {
                variformUiCommand.execute(inArgs);
            } catch (Exception e) {
                // A failure is only logged; the user sees no message and execute still returns
                // null.
                LOGGER.error(("Exception while executing CreateTruckVisitAppointmentForGateAppointmentsCommand ") + e.getMessage());
            }
        }
        return null;
    }

    private static final Logger LOGGER = Logger.getLogger(CreateTruckVisitAppointmentForGateAppointmentsCommand.class);
}
