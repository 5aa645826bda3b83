/*
 * Imports printer elements by their id attribute. It looks the id up among all hardware devices
 * and creates a Printer when none is found. An existing obsolete printer is made active, then the
 * optional life-cycle-state, location and host-address attributes are applied in that order.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.reference.HardwareDevice;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

public class SnxPrinterImporter extends AbstractSnxEntityImporter implements SnxPrinterBase {

	public void parseElement(Element inElement) throws BizViolation {
		recordIdentifier(inElement, "id");
		String id = getRequiredAttributeStringValue(inElement, "id");

		// The lookup spans all hardware devices, and the result is cast to Printer.
		Printer prtr = (Printer) HardwareDevice.findHardwareDeviceById(id);
		boolean isCreating = prtr == null;
		if (isCreating) {
			prtr = Printer.createPrinter(id);
		} else {
			// Reactivation comes before setOptionalProperty, so an explicit life-cycle-state
			// attribute is applied after it.
			if (LifeCycleStateEnum.OBSOLETE.equals(prtr.getLifeCycleState())) {
				prtr.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
			}
		}
		setOptionalProperty(inElement, "life-cycle-state", prtr, ArgoField.HW_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
		setOptionalStringProperty(inElement, "location", prtr, ArgoField.HW_LOCATION);
		setOptionalStringProperty(inElement, "host-address", prtr, ArgoField.HW_HOST_ADDRESS);
	}

}
