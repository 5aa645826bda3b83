// Stand-in for the host platform's unit SNX importer: sets the routing of the active unit of a <unit> element's equipment (its group only).
package com.talbero.argo.business.snx;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;

import org.jdom.Element;

/**
 * The element is {@code <unit id="TCLU1000001"><routing group="DLV1"/></unit>}: the active unit of the complex whose
 * primary equipment has that id is routed with the stored group of that id.
 */
public class SnxUnitImporter extends AbstractSnxEntityImporter {

    @Override
    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "id");
        String id = getRequiredAttributeStringValue(inElement, "id");
        Equipment eq = Equipment.findEquipment(id);
        Unit unit = eq == null ? null : new UnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), eq);
        if (unit == null) {
            throw badReference("id", id);
        }
        Element eRouting = inElement.getChild("routing");
        if (eRouting != null && eRouting.getAttributeValue("group") != null) {
            String groupId = eRouting.getAttributeValue("group");
            Group group = Group.findGroup(groupId);
            if (group == null) {
                throw badReference("group", groupId);
            }
            if (unit.getUnitRouting() == null) {
                unit.setUnitRouting(new Routing());
            }
            unit.getUnitRouting().setRtgGroup(group);
        }
    }
}
