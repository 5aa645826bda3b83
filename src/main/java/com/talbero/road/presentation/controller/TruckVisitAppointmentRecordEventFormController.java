package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.services.presentation.controller.RecordEventFormController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * To override Record Event form and set the Truck Visit Appointment GKey.
 */
public class TruckVisitAppointmentRecordEventFormController extends RecordEventFormController {

	/**
	 * Overriding the super class method to add Truck Visit Appointment GKey into attribute map which will be used while
	 * creating record event.
	 */
	@Override
	public void configure() {
		// Starts as an empty list, so when no grandparent command is found, baseEntityGkey becomes
		// an empty array.
		List<Serializable> tvapptGkeys = new ArrayList<Serializable>();
		Object parent = getAttribute("parent");
		if (parent != null && parent instanceof IAttributeHolder) {
			// The gkeys come from the grandparent: this form's parent holds a command, and that
			// command's "source" attribute holds the gkey list.
			Object parentParent = ((IAttributeHolder) parent).getAttribute("parent");
			if (parentParent instanceof VariformUiCommand) {
				VariformUiCommand eventsCommand = (VariformUiCommand) parentParent;
				List<Serializable> source = (List<Serializable>) eventsCommand.getAttribute("source");
				if (source != null) {
					tvapptGkeys = source;
				}
			}
		}
		setAttribute("baseEntityName", "TruckVisitAppointment");
		setAttribute("baseEntityGkey", tvapptGkeys.toArray(new Serializable[tvapptGkeys.size()]));
		// Both attributes are set before super.configure(), so they are already in the map when
		// the base configuration runs.
		super.configure();
	}
}
