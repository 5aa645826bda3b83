/*
 * Imports one truck per parseElement call. It reads the required license number and the optional
 * id, BAT number, tag id and trucking company, then uses them to look up an active or obsolete
 * truck. When no truck matches, a new one is created from the license number alone. The element's
 * attributes are then written onto the truck through the setOptional helpers in a fixed order, and
 * custom flex fields are handled last.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;

import org.jdom.Element;

public class SnxTruckImporter extends AbstractSnxEntityImporter implements SnxTruckBase {

	public SnxTruckImporter() {
	}

	@Override
	public void parseElement(Element inElement) throws BizViolation {

		recordIdentifier(inElement, "license-nbr");
		// The license number is required and is the only value passed to Truck.create when the
		// truck is new.
		String licenseNbr = getRequiredAttributeStringValue(inElement, "license-nbr");
		String truckId = (String) getOptionalAttributeValue(inElement, "id", String.class, null);
		String batNbr = (String) getOptionalAttributeValue(inElement, "bat-nbr", String.class, null);
		String tagId = (String) getOptionalAttributeValue(inElement, "tag-id", String.class, null);
		// The trucking company attribute is resolved to a TruckingCompany entity so it can be used
		// as a lookup key.
		TruckingCompany truckCo = (TruckingCompany) getOptionalAttributeValue(inElement, "trucking-co-id", TruckingCompany.class, null);

		// Obsolete trucks are included in the lookup so that a re-imported truck can be reused
		// instead of duplicated.
		Truck truck = Truck.findActiveOrObsoleteTruck(licenseNbr, truckId, truckCo, tagId, batNbr);
		boolean isCreating = truck == null;
		if (isCreating) {
			truck = Truck.create(licenseNbr, null, null, null, null, null);
		} else {
			// An existing truck may have been matched by a key other than its license number, so
			// the license number from the element is written back onto it.
			setOptionalStringProperty(inElement, "license-nbr", truck, RoadField.TRUCK_LICENSE_NBR);
			if (LifeCycleStateEnum.OBSOLETE.equals(truck.getTruckLifeCycleState())) {
				// This reactivation runs before the "life-cycle-state" attribute is applied below,
				// so an explicit state on the element still overrides it.
				truck.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
			}
		}
		setOptionalStringProperty(inElement, "license-state", truck, RoadField.TRUCK_LICENSE_STATE);
		setOptionalDateProperty(inElement, "license-expiration", truck, RoadField.TRUCK_LICENSE_EXPIRATION);
		setOptionalProperty(inElement, "life-cycle-state", truck, RoadField.TRUCK_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
		setOptionalStringProperty(inElement, "id", truck, RoadField.TRUCK_ID);
		setOptionalDoubleProperty(inElement, "tare-weight", truck, RoadField.TRUCK_TARE_WEIGHT);
		setOptionalDoubleProperty(inElement, "safe-weight", truck, RoadField.TRUCK_SAFE_WEIGHT);
		setOptionalProperty(inElement, "trucking-co-id", truck, RoadField.TRUCK_TRK_CO);
		setOptionalProperty(inElement, "driver-id", truck, RoadField.TRUCK_DRIVER);
		setOptionalStringProperty(inElement, "bat-nbr", truck, RoadField.TRUCK_BAT_NBR);
		setOptionalStringProperty(inElement, "aei-tag-id", truck, RoadField.TRUCK_AEI_TAG_ID);
		// Both "aei-tag-id" and "tag-id" write the same field; if both are present, "tag-id" wins
		// because it is applied second.
		setOptionalStringProperty(inElement, "tag-id", truck, RoadField.TRUCK_AEI_TAG_ID);
		setOptionalStringProperty(inElement, "status", truck, RoadField.TRUCK_STATUS);
		setOptionalStringProperty(inElement, "notes", truck, RoadField.TRUCK_NOTES);
		setOptionalBooleanProperty(inElement, "is-internal", truck, RoadField.TRUCK_IS_INTERNAL);

		// Flex fields are applied after all the standard properties, once the truck exists.
		parseCustomDynamicFlexFields(truck, inElement);
	}
}
