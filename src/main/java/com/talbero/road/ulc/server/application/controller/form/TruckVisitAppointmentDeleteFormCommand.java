/*
 * Delete form command for truck visit appointments that only passes the form id on to
 * ShowDeleteFormCommand.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.presentation.command.ShowDeleteFormCommand;

public class TruckVisitAppointmentDeleteFormCommand extends ShowDeleteFormCommand {
  public TruckVisitAppointmentDeleteFormCommand(String inFormId) {
    super(inFormId);
  }
}
