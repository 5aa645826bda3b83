/*
 * Configures the form from the command that opened it. Only when the parent attribute is a
 * VariformUiCommand with a non-empty source list does anything happen: the first key becomes
 * entityGkey, the whole list becomes entityPrimaryKeys, and the form is populated from that first
 * key.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

public class GateAppointmentRoutingInspectorFormController extends FormController {

  @SuppressWarnings("unchecked")
  @Override
  protected void configure() {
    super.configure();

    final Object parent = this.getAttribute("parent");
    if (parent != null && parent instanceof VariformUiCommand) {
      final VariformUiCommand command = (VariformUiCommand)parent;
      final List<Serializable> gapptGkeys = (List<Serializable>)command.getAttribute("source");
      if (gapptGkeys != null && !gapptGkeys.isEmpty()) {
        setAttribute("entityGkey", gapptGkeys.get(0));
        setAttribute("entityPrimaryKeys", gapptGkeys);
        try {
          populateData(gapptGkeys.get(0));
        } catch (BizViolation inBizViolation) {
          // A BizViolation from populateData is only logged, so configure still returns normally.
          LOGGER.error(inBizViolation.getLocalizedMessage());
        }
      }
    }
  }

  private static final Logger LOGGER = Logger.getLogger(GateAppointmentRoutingInspectorFormController.class);
}
