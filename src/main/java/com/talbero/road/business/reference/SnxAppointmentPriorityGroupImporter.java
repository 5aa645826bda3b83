/*
 * Imports appointment-priority-group elements, matching each one to an existing group by its id
 * attribute or creating a new group when none is found. Each remaining attribute is then copied
 * onto the group as a long through setOptionalLongProperty, using the same attribute names the
 * exporter writes.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.AppointmentPriorityGroup;

import org.jdom.Element;

/**
 * SNX class to import appointment priority groups.
 *
 */
public class SnxAppointmentPriorityGroupImporter extends AbstractSnxEntityImporter implements SnxAppointmentPriorityGroupBase {

	public void parseElement(Element inElement) throws BizViolation {
		// The identifier is recorded from the same id attribute that the next line reads as
		// required.
		recordIdentifier(inElement, "id");
		String id = getRequiredAttributeStringValue(inElement, "id");
		
		AppointmentPriorityGroup apptPriorityGroup  = AppointmentPriorityGroup.findPriorityGroup(id);
		boolean isCreating = (apptPriorityGroup == null);
		if (isCreating) {
			// A new group is created with 0 for each of the three numeric arguments. Those
			// starting values stay on the group unless the matching attributes below set them.
			apptPriorityGroup  = AppointmentPriorityGroup.createPriorityGroup(id, 0L, 0L, 0L);
		}
		// Only the id is read with a required getter, so an element carrying just an id still
		// reaches these optional setters for both new and existing groups.
		setOptionalLongProperty(inElement, "start-time-tolerance", apptPriorityGroup, RoadApptsField.APGRP_EARLY_TOLERANCE);
		setOptionalLongProperty(inElement, "end-time-tolerance", apptPriorityGroup, RoadApptsField.APGRP_LATE_TOLERANCE);
		setOptionalLongProperty(inElement, "appointment-window-open", apptPriorityGroup, RoadApptsField.APGRP_APPT_WINDOW_OPEN_HOUR);
		setOptionalLongProperty(inElement, "appointment-window-close", apptPriorityGroup, RoadApptsField.APGRP_APPT_WINDOW_CLOSE_HOUR);
		setOptionalLongProperty(inElement, "guarantee", apptPriorityGroup, RoadApptsField.APGRP_GUARANTEE);
        setOptionalLongProperty(inElement, "guarantee-expiration",apptPriorityGroup, RoadApptsField.APGRP_GUARANTEE_EXPIRATION);
	}
}
