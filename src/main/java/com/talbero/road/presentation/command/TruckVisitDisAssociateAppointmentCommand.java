/*
 * Asks the user to confirm disassociating truck visit appointments. On YES it runs a
 * submit-without-form for rodDisassociateTruckVisitAppointment, passing the selected rows as
 * entityPrimaryKeys. execute itself returns null straight after showing the dialog, and the work
 * is done in the option callback.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitWithoutFormCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.road.RoadApptsPropertyKeys;

import java.util.Map;

public class TruckVisitDisAssociateAppointmentCommand extends AbstractBaseCommand {
  @Override
  public Object execute(final Map<String, Object> inAttributes) {
    OptionDialog.showQuestion(RoadApptsPropertyKeys.PROMPT__DISASSOCIATE_APPOINTMENTS
            , RoadApptsPropertyKeys.DISASSOCIATE_TRUCK_VISIT_APPOINTMENT
            , ButtonTypes.YES_NO
            , new AbstractCarinaOptionCommand() {
      @Override
      protected void safeExecute(ButtonType inOption) {
        // Any answer other than YES, including NO, ends here with nothing submitted.
        if (!ButtonType.YES.equals(inOption)) {
          return;
        }
        ISubmitFormCommand innerCommand = new SubmitWithoutFormCommand("rodDisassociateTruckVisitAppointment");
        // Writes into the caller's attribute map, which the anonymous class can reach because
        // inAttributes is final. The outer-class qualifier reads this command's selection at the
        // moment the user answers.
        inAttributes.put("entityPrimaryKeys", TruckVisitDisAssociateAppointmentCommand.this.getSourceAsArray());
        innerCommand.execute(inAttributes);
      }
    });
    return null;
  }
}
