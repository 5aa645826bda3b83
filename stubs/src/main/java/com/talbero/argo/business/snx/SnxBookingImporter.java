// Stand-in for the host platform's booking SNX importer: stores the booking of a <booking> element (number, line, vessel visit, load and discharge points, trucking company, items).
package com.talbero.argo.business.snx;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;

import org.jdom.Element;

/**
 * The element is {@code <booking nbr="BKG1" line="LINE1" vessel-visit="VV1" pol="POL" pod="POD"/>}: a booking of that
 * number for the stored line, on the vessel visit of that id at this facility (created when new), with those points.
 * One number may be booked for several lines. An optional trucking-co="TRKC1" names the stored trucking company that
 * handles it, and each child {@code <item qty="2" length="NOM40" iso-group="GP" height="NOM86"/>} is one of its items.
 */
public class SnxBookingImporter extends AbstractSnxEntityImporter {

    @Override
    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "nbr");
        String nbr = getRequiredAttributeStringValue(inElement, "nbr");
        String lineId = getRequiredAttributeStringValue(inElement, "line");
        LineOperator line = LineOperator.findLineOperatorById(lineId);
        if (line == null) {
            throw badReference("line", lineId);
        }
        CarrierVisit vv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), getRequiredAttributeStringValue(inElement, "vessel-visit"));
        Booking bkg = Booking.create(nbr, line, vv, FreightKindEnum.FCL, RoutingPoint.findOrCreateRoutingPoint(getRequiredAttributeStringValue(inElement, "pol"), null),
                RoutingPoint.findOrCreateRoutingPoint(getRequiredAttributeStringValue(inElement, "pod"), null), null);
        String trkcId = inElement.getAttributeValue("trucking-co");
        if (trkcId != null) {
            ScopedBizUnit trkc = ScopedBizUnit.findScopedBizUnit(trkcId, BizRoleEnum.HAULIER);
            if (trkc == null) {
                throw badReference("trucking-co", trkcId);
            }
            bkg.setEqoTruckCo(trkc);
        }
        for (Object o : inElement.getChildren("item")) {
            Element eItem = (Element) o;
            EquipmentOrderItem.create(bkg, Long.valueOf(getRequiredAttributeStringValue(eItem, "qty")),
                    EquipNominalLengthEnum.getEnum(getRequiredAttributeStringValue(eItem, "length")),
                    EquipIsoGroupEnum.getEnum(eItem.getAttributeValue("iso-group")), EquipNominalHeightEnum.getEnum(eItem.getAttributeValue("height")));
        }
    }
}
